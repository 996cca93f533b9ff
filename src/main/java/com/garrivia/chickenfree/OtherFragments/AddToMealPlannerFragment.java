/*
 * Lets the user schedule a recipe, passed in the arguments under "recipe", as a named meal-plan
 * event. onViewCreated wires the name field, the date card and the save card. Picking a date in
 * onDateSet opens the time picker, and onTimeSet then completes the shared calendar and the
 * formatted eventDate and eventTime strings. The cover image follows keywords in the lower-cased
 * name, with the hour as a fallback. On save, after validation and a duplicate check, the plan is
 * stored in the meal-planner database and two alarm-driven reminders are scheduled from the same
 * calendar. Usage data and analytics are then sent, and the fragment is left through the back
 * dispatcher.
 */
package com.garrivia.chickenfree.OtherFragments;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import air.fryer.oven.recipes.R;
import com.google.android.material.snackbar.Snackbar;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.mealplanner_SqlOperations;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.NotificationPublisher;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class AddToMealPlannerFragment extends Fragment implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {

    ImageView coverImage;
    /**
     * Planned date and time. It is created in onViewCreated, filled in by onDateSet and onTimeSet,
     * and cloned by scheduleNotification, so both pickers and the reminders depend on it existing
     * first.
     */
    Calendar calendar;
    Recipe recipe;
    BaseValues baseValues;
    mealplanner_SqlOperations mealPlannerDb;

    /**
     * Set as HH:mm and dd/MM/yy by the picker callbacks; save refuses to proceed while either is
     * still empty.
     */
    String eventTime = "";
    String eventDate = "";
    /**
     * Lower-cased copy of the typed name, used only for keyword matching of the cover image.
     */
    String eventName = "";

    /**
     * Builds the reminder shown to the user. Tapping it opens MainActivity with a meal-plan
     * deeplink, the title as tag, and a message built from the title and the planned hour only,
     * such as "Brunch Time: 9".
     */
    private Notification buildNotification(String desc, String title) {

        Intent notificationIntent = new Intent(getActivity(), MainActivity.class);
        notificationIntent.putExtra("deeplinkURL", "mealapp.example/mealplan");
        notificationIntent.putExtra("message", title + " Time: " + calendar.get(Calendar.HOUR_OF_DAY));
        notificationIntent.putExtra("tag", title);
        notificationIntent.putExtra("notifyID", 192);

        // Request code 0 with the same target means both reminders built on save share one
        // PendingIntent. FLAG_UPDATE_CURRENT makes the later build overwrite its extras, which
        // here are identical. FLAG_IMMUTABLE only exists from API 23, hence the version split.
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pendingIntent = PendingIntent.getActivity(getActivity(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else
            pendingIntent = PendingIntent.getActivity(getActivity(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Posts on the "Others" channel id and is removed from the shade when tapped.
        NotificationCompat.Builder nbuilder =
                new NotificationCompat.Builder(getActivity(), "Others")
                        .setSmallIcon(R.drawable.ic_stat_notification_bar_icon_coobook)
                        .setContentTitle(title)
                        .setContentText(desc)
                        .setAutoCancel(true)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), com.foodsearchx.R.mipmap.ic_launcher))
                        .setContentIntent(pendingIntent);

        return nbuilder.build();
    }

    // Schedules the notification minus_hour hours relative to the planned date and time
    private void scheduleNotification(Notification notification, int delay, int minus_hour) {
        try {
            Intent notificationIntent = new Intent(getActivity(), NotificationPublisher.class);
            notificationIntent.putExtra("notification-id", 1);
            notificationIntent.putExtra("notification", notification);
            // The request code comes from the clock. Android keeps PendingIntents with different
            // request codes apart, while a matching one would be updated in place under
            // FLAG_UPDATE_CURRENT.
            int requestCode = (int) System.currentTimeMillis();
            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                pendingIntent = PendingIntent.getBroadcast(getActivity(), requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            else
                pendingIntent = PendingIntent.getBroadcast(getActivity(), requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            long futureInMillis = SystemClock.elapsedRealtime() + delay;
            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            // Cloning keeps the offset from altering the shared calendar. For example, a plan for
            // the 10th at 20:00 fires on the 9th at 20:00 with minus_hour -24, and on the 10th at
            // 19:00 with -1.
            Calendar alarmTime = (Calendar) calendar.clone();
            alarmTime.add(Calendar.HOUR_OF_DAY, minus_hour);
            Log.e("my_cal", alarmTime.getTimeInMillis() + "");
            // RTC_WAKEUP takes wall-clock milliseconds and wakes the device. When the alarm fires,
            // the broadcast goes to NotificationPublisher carrying the built notification.
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);
        } catch (Exception e) {e.printStackTrace();}
    }


    /**
     * Second picking step: stores hour and minute into the calendar that already holds the chosen
     * date, formats eventTime, then refreshes the cover image. Seconds and milliseconds stay as
     * they were when the calendar was created in onViewCreated.
     */
    @Override
    public void onTimeSet(TimePickerDialog dialog, int hourOfDay, int minute, int second) {
        try {
            SimpleDateFormat formatterday = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
            SimpleDateFormat formattertime = new SimpleDateFormat("HH:mm", Locale.US);

            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);

            eventTime = formattertime.format(calendar.getTime());

            // Keyword groups are tested in order on substrings, and the first hit wins: "birthday
            // dinner" gets the birthday image, and "update" matches "date". If no keyword matches,
            // the chosen hour decides: 13 gives lunch, 18 dinner, 9 morning.
            if (eventName.contains("birthday") || eventName.contains("anniversary") || eventName.contains("wedding") || eventName.contains("get together")) {
                coverImage.setImageResource(R.drawable.planner_bday_shadow);
            } else if (eventName.contains("party") || eventName.contains("bbq") || eventName.contains("barbecue") || eventName.contains("barbeque") || eventName.contains("fun")) {
                coverImage.setImageResource(R.drawable.planner_bbq_party);
            } else if (eventName.contains("morning") || eventName.contains("wake up") || eventName.contains("early") || eventName.contains("breakfast") || eventName.contains("starter")) {
                coverImage.setImageResource(R.drawable.planner_morning);
            } else if (eventName.contains("dinner") || eventName.contains("supper") || eventName.contains("date")) {
                coverImage.setImageResource(R.drawable.planner_dinner);
            } else if (eventName.contains("lunch") || eventName.contains("meal") || eventName.contains("family")) {
                coverImage.setImageResource(R.drawable.planner_lunch);
            } else if (hourOfDay >= 11 && hourOfDay < 16) {
                coverImage.setImageResource(R.drawable.planner_lunch);
            } else if (hourOfDay >= 16) {
                coverImage.setImageResource(R.drawable.planner_dinner);
            } else {
                coverImage.setImageResource(R.drawable.planner_morning);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * First picking step: writes year, month (in Calendar's zero-based form, matching what the
     * date card passes in) and day into the calendar and formats eventDate as dd/MM/yy. It then
     * opens the time picker, so a time can only be chosen after a date.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        try {
            SimpleDateFormat formatterday = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
            SimpleDateFormat formattertime = new SimpleDateFormat("HH:mm", Locale.US);

            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);


            eventDate = formatterday.format(calendar.getTime());

            Calendar now = Calendar.getInstance();
            // The time picker opens at the current clock time, not at any earlier choice, and in
            // 12-hour mode (false).
            TimePickerDialog tpd = TimePickerDialog.newInstance(AddToMealPlannerFragment.this,
                    now.get(Calendar.HOUR_OF_DAY),
                    now.get(Calendar.MINUTE),
                    false
            );


            tpd.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");

            // Same keyword order as onTimeSet, but no hour is known yet, so unmatched names fall
            // back to the morning image until the time is set.
            if (eventName.contains("birthday") || eventName.contains("anniversary") || eventName.contains("wedding") || eventName.contains("get together")) {
                coverImage.setImageResource(R.drawable.planner_bday_shadow);
            } else if (eventName.contains("party") || eventName.contains("bbq") || eventName.contains("barbecue") || eventName.contains("barbeque") || eventName.contains("fun")) {
                coverImage.setImageResource(R.drawable.planner_bbq_party);
            } else if (eventName.contains("morning") || eventName.contains("wake up") || eventName.contains("early") || eventName.contains("breakfast") || eventName.contains("starter")) {
                coverImage.setImageResource(R.drawable.planner_morning);
            } else if (eventName.contains("dinner") || eventName.contains("supper") || eventName.contains("date")) {
                coverImage.setImageResource(R.drawable.planner_dinner);
            } else if (eventName.contains("lunch") || eventName.contains("meal") || eventName.contains("family")) {
                coverImage.setImageResource(R.drawable.planner_lunch);
            } else {
                coverImage.setImageResource(R.drawable.planner_morning);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Registers a back handler tied to this fragment's lifecycle. While the fragment is started,
     * back presses, including the one issued after saving, are routed to
     * MainActivity.handleBackPressed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            OnBackPressedCallback callback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        ((MainActivity) getActivity()).handleBackPressed();
                    }catch (Exception e){e.printStackTrace();}
                }
            };
            try {
                requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
            }catch (Exception e){e.printStackTrace();}
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching, since the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.mealplanner_popup, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reapplies the title, the expanded app bar (without animation) and the toolbar state each
     * time the fragment returns to the foreground. Each step is caught separately, so one failure
     * does not skip the others.
     */
    @Override
    public void onResume() {
        try{
            getActivity().setTitle(getString(R.string.schedule_meal_plan));
        }catch (Exception e){e.printStackTrace();}

        try{
            ((MainActivity) getActivity()).appBarLayout.setExpanded(true, false);
        }catch (Exception e){e.printStackTrace();}

        try{
            ((MainActivity) getActivity()).updateToolbar(true, false, true);
        }catch (Exception e){e.printStackTrace();}

        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If the title cannot be set, for instance without an attached activity, the method
        // returns before any view or listener is wired.
        try {
            getActivity().setTitle(getString(R.string.schedule_meal_plan));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            // The recipe supplied by the caller. Its name, short code and image URL are what the
            // saved plan and the usage data carry.
            recipe = (Recipe) getArguments().getSerializable("recipe");

            // Prefers the activity's shared BaseValues; if the cast to MainActivity fails, a local
            // instance is built instead.
            try {
                baseValues = ((MainActivity) getActivity()).baseValues;
            } catch (Exception e) {
                baseValues = new BaseValues(getActivity(), null, null);
            }

            mealPlannerDb = new mealplanner_SqlOperations(getActivity());

            EditText et = view.findViewById(R.id.event_name_edittext);
            final TextView tv = view.findViewById(R.id.event_name_text);
            coverImage = view.findViewById(R.id.planner_cover_image);
            final CardView saveCard = view.findViewById(R.id.card_view);
            final CardView dateCard = view.findViewById(R.id.card_view2);

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            SimpleDateFormat formatterday = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
            SimpleDateFormat formattertime = new SimpleDateFormat("HH:mm", Locale.US);
            // The single calendar that the pickers fill in; it starts at the current moment.
            calendar = Calendar.getInstance();

            // Initial cover from the current hour: before 11 gives morning, 11 to 15 gives lunch,
            // 16 and later gives dinner. The three ranges cover every hour.
            int timeOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            if (timeOfDay < 11) {
                coverImage.setImageResource(R.drawable.planner_morning);
            } else if (timeOfDay >= 11 && timeOfDay < 16) {
                coverImage.setImageResource(R.drawable.planner_lunch);
            } else if (timeOfDay >= 16) {
                coverImage.setImageResource(R.drawable.planner_dinner);
            }



            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The preview shows the text as typed, while eventName is lower-cased so the
                    // keyword checks ignore case.
                    tv.setText(et.getText().toString());
                    eventName = et.getText().toString().toLowerCase();

                    // Unlike the picker callbacks, there is no fallback branch here, so a name
                    // without keywords leaves the current image in place.
                    if (eventName.contains("birthday") || eventName.contains("anniversary") || eventName.contains("wedding") || eventName.contains("get together")) {
                        coverImage.setImageResource(R.drawable.planner_bday_shadow);
                    } else if (eventName.contains("party") || eventName.contains("bbq") || eventName.contains("barbecue") || eventName.contains("barbeque") || eventName.contains("fun")) {
                        coverImage.setImageResource(R.drawable.planner_bbq_party);
                    } else if (eventName.contains("morning") || eventName.contains("wake up") || eventName.contains("early") || eventName.contains("breakfast") || eventName.contains("starter")) {
                        coverImage.setImageResource(R.drawable.planner_morning);
                    } else if (eventName.contains("dinner") || eventName.contains("supper") || eventName.contains("date")) {
                        coverImage.setImageResource(R.drawable.planner_dinner);
                    } else if (eventName.contains("lunch") || eventName.contains("meal") || eventName.contains("family")) {
                        coverImage.setImageResource(R.drawable.planner_lunch);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // The date picker opens on today's date and reports back to onDateSet.
            dateCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final Calendar c = Calendar.getInstance();
                        int mYear = c.get(Calendar.YEAR);
                        int mMonth = c.get(Calendar.MONTH);
                        int mDay = c.get(Calendar.DAY_OF_MONTH);

                        DatePickerDialog dpd = DatePickerDialog.newInstance(
                                AddToMealPlannerFragment.this,
                                mYear,
                                mMonth,
                                mDay
                        );

                        dpd.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
                    }catch (Exception e){e.printStackTrace();}
                }
            });

            saveCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Apostrophes and commas are removed only for the emptiness and duplicate
                    // checks, so a name made only of commas counts as empty. The insert and the
                    // reminders use the raw text.
                    String event = et.getText().toString().replace("'", "").replace(",", "");
                    // Validation order is date, then time, then name; a missing date and a missing
                    // time give the same toast.
                    if (eventDate != null && !eventDate.isEmpty()) {
                        if (eventTime != null && !eventTime.isEmpty()) {
                            if (!event.equals("")) {
                                // The database is opened before the duplicate lookup and closed on
                                // both the insert branch and the duplicate branch.
                                mealPlannerDb.open();
                                if (!mealPlannerDb.checkPlannerExist(event)) {
                                    try {
                                        Log.e("meal plan times", eventDate +eventTime);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    mealPlannerDb.insert_mealplan(et.getText().toString(), recipe.getRecipeName(), recipe.getShortCode(), eventDate, eventTime, recipe.getImgUrl());
                                    mealPlannerDb.close();

                                    try {
                                        // Reminders are scheduled only when notification
                                        // permission is granted and the push_toggle preference is
                                        // true. That preference lives in the package-named
                                        // preferences and defaults to true.
                                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                                            if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getBoolean("push_toggle", true)) {
                                                // Two reminders from the same calendar: one 24 hours
                                                // before and one 1 hour before the planned time.
                                                scheduleNotification(buildNotification("Prepare for your planned meal", et.getText().toString()), 5000, -24);
                                                scheduleNotification(buildNotification("Your planned meal is coming up.", et.getText().toString()), 5000, -1);
                                            }
                                        }
                                    } catch (Exception e) {e.printStackTrace();}

                                    // Static flag on BaseValues, set after each successful insert.
                                    BaseValues.mealPlanCreated = true;

                                    HashMap<String, String> eventMap = new HashMap<>();
                                    eventMap.put("planner title", et.getText().toString());


                                    try {
                                        // The base address is kept Base64-encoded and decoded
                                        // here. Event name and time are URL-encoded, and the query
                                        // ends with the common parameters from
                                        // baseValues.append_UrlParameters().
                                        String mealPlannerUrl = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va3JlY2lwZXMuaW4vc2VjdXJlLnBocD9zcmNsb2M9dXNhZ2VfZGF0YV91cmw=", Base64.DEFAULT)) + "&mealplanner&event=" + URLEncoder.encode(et.getText().toString())
                                                + "&eventdate=" + eventDate + "&eventtime=" + URLEncoder.encode(eventTime) + "&code=" + recipe.getShortCode() + "&ingredients=1" + baseValues.append_UrlParameters();

                                        baseValues.sendMealPlannerData(mealPlannerUrl);
                                    }catch (Exception e){e.printStackTrace();}

                                    try {
                                        // Records the creation with the event name and the recipe
                                        // short code.
                                        BaseValues.logAnalytics("MealPlanner", "New mealplan created", et.getText().toString() + " #" + recipe.getShortCode(), false);
                                    } catch (Exception e) {e.printStackTrace();}

                                    try {
                                        // Leaves the screen through the back dispatcher, which
                                        // reaches the callback registered in onCreate.
                                        getActivity().onBackPressed();
                                    }catch (Exception e){e.printStackTrace();}
                                } else {
                                    mealPlannerDb.close();
                                    // Reached when checkPlannerExist reports the cleaned name as
                                    // present, so nothing is inserted.
                                    Snackbar.make(v, getString(R.string.planner_exists), Snackbar.LENGTH_LONG).show();
                                }
                            } else
                                Snackbar.make(v, getString(R.string.planner_name_empty), Snackbar.LENGTH_LONG).show();
                        } else
                            Toast.makeText(getActivity(), "Please select a date and time", Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(getActivity(), "Please select a date and time", Toast.LENGTH_LONG).show();
                }
            });

        } catch (Exception e) {e.printStackTrace();}

        // Runs even if the wiring above failed; a missing recipe only causes an exception that is
        // caught here.
        try {
            BaseValues.logAnalytics("MealPlanner", "Mealplanner page loaded", recipe.getRecipeName() + " #" + recipe.getShortCode(), true);
        }catch (Exception e){e.printStackTrace();}
    }
}
