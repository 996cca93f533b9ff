/*
 * Tests AddToMealPlannerFragment, which openPlanner reaches by marking the user signed in,
 * launching, opening the chicken thighs recipe and tapping its meal-plan button. save types the
 * name and opens the date picker. It then feeds the date and time straight to the fragment's
 * onDateSet and onTimeSet callbacks, dismissing each picker, and taps the save card. The tests
 * then check mealplanner.db through plans, the server's request log, the scheduled alarms and the
 * notifications they post. Refusals are shown by a toast or on-screen text, with nothing stored or
 * sent.
 */
package com.garrivia.chickenfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ImageView;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.mealplanner_SqlOperations;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.OtherFragments.AddToMealPlannerFragment;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import air.fryer.oven.recipes.R;

/** Job D: the meal planner, opened from a recipe's meal-plan button by a signed-in user. */
public class MealPlannerTest extends AppTestBase {

    @Test
    public void plannedMealIsStoredRemindedSentAndClosed() throws Exception {
        // Reminders are only scheduled once notifications are permitted.
        shadowOf((Application) app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The flag is static and outlives earlier tests, so it is cleared first.
        BaseValues.mealPlanCreated = false;
        MainActivity activity = openPlanner();
        AddToMealPlannerFragment planner = (AddToMealPlannerFragment) shown(activity);
        assertEquals(app.getString(R.string.schedule_meal_plan), activity.getTitle().toString());
        Calendar when = Calendar.getInstance();
        // Three days ahead keeps both reminders, 24 hours and 1 hour before, in the future.
        when.add(Calendar.DAY_OF_MONTH, 3);
        when.set(Calendar.HOUR_OF_DAY, 19);
        when.set(Calendar.MINUTE, 30);
        save(activity, planner, "Sunday lunch", when);
        waitFor("the plan sent", () -> server.requestLog().stream().anyMatch(q -> q.contains("&mealplanner&")));
        // Dates are stored and sent as day/month/two-digit year; Calendar months start at 0, hence
        // the +1, and year % 100 keeps two digits.
        String date = String.format("%02d/%02d/%02d", when.get(Calendar.DAY_OF_MONTH), when.get(Calendar.MONTH) + 1, when.get(Calendar.YEAR) % 100);
        // The space in the event name is sent as %20 and the time as HH:mm.
        assertTrue(server.requestLog().stream().anyMatch(q -> q.contains("&mealplanner&event=Sunday%20lunch&eventdate=" + date + "&eventtime=19:30&code=air-fryer-chicken-thighs")));
        assertEquals(1, plans("event = 'Sunday lunch' AND recipe_name LIKE 'Crispy%' AND code = 'air-fryer-chicken-thighs' AND date = '" + date + "' AND time = '19:30'"));
        assertTrue(BaseValues.mealPlanCreated);
        // A successful save pops back to the recipe screen.
        assertTrue(shown(activity) instanceof RecipeFragment);

        List<ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        String[] texts = {"Prepare for your planned meal", "Your planned meal is coming up."};
        for (int i = 0; i < 2; i++) {
            ScheduledAlarm alarm = alarms.get(i);
            Calendar expected = (Calendar) when.clone();
            // The first alarm fires 24 hours before the meal and the second 1 hour before.
            expected.add(Calendar.HOUR_OF_DAY, i == 0 ? -24 : -1);
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            // Whole minutes are compared because when keeps the current seconds while the planner
            // receives only hour and minute.
            assertEquals(expected.getTimeInMillis() / 60000, alarm.triggerAtTime / 60000);
            // Sending the alarm's PendingIntent posts the reminder; both use notification id 1, so
            // each is read right after its own send.
            alarm.operation.send();
            idle();
            Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
            assertEquals("Sunday lunch", notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(texts[i], notification.extras.getString(Notification.EXTRA_TEXT));
            Intent open = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
            // Tapping the reminder reopens MainActivity with a deep link to the meal plan.
            assertEquals("mealapp.example/mealplan", open.getStringExtra("deeplinkURL"));
        }
    }

    /** The cover follows the hour, then the typed name's keywords in the code's order. */
    @Test
    public void coverImageFollowsTheHourThenKeywords() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        MainActivity activity = openPlanner();
        AddToMealPlannerFragment planner = (AddToMealPlannerFragment) shown(activity);
        ImageView cover = planner.getView().findViewById(R.id.planner_cover_image);
        // With no time chosen the cover follows the current hour: before 11 morning, before 16
        // lunch, otherwise dinner.
        assertEquals(hour < 11 ? R.drawable.planner_morning : hour < 16 ? R.drawable.planner_lunch : R.drawable.planner_dinner, image(cover));
        EditText name = planner.getView().findViewById(R.id.event_name_edittext);
        // Each name switches the cover as it is typed; the name is the assertion message, so a
        // failure shows which one.
        Object[][] typed = {{"Birthday dinner", R.drawable.planner_bday_shadow}, {"BBQ with friends", R.drawable.planner_bbq_party},
                {"Early start", R.drawable.planner_morning}, {"Family update", R.drawable.planner_dinner}, {"Family lunch", R.drawable.planner_lunch},
                {"Picnic", R.drawable.planner_lunch}};
        for (Object[] pair : typed) {
            name.setText((String) pair[0]);
            assertEquals((String) pair[0], pair[1], image(cover));
        }
        // After a date is set the cover shows morning even with "Picnic" still typed.
        planner.onDateSet(null, 2030, 0, 1);
        assertEquals(R.drawable.planner_morning, image(cover));
        // Hour 12 gives lunch, 18 dinner and 8 morning.
        int[][] byHour = {{12, R.drawable.planner_lunch}, {18, R.drawable.planner_dinner}, {8, R.drawable.planner_morning}};
        for (int[] pair : byHour) {
            planner.onTimeSet(null, pair[0], 0, 0);
            assertEquals(pair[1], image(cover));
        }
        // A name's keyword outranks the hour: "Wedding party" at 12 shows the birthday image, not
        // lunch.
        name.setText("Wedding party");
        planner.onTimeSet(null, 12, 0, 0);
        assertEquals(R.drawable.planner_bday_shadow, image(cover));
    }

    /** Save checks date and time, then the name, then an existing plan; nothing is stored on a refusal. */
    @Test
    public void saveRefusesIncompleteOrExistingPlans() {
        // An existing plan with this name makes the later save a duplicate.
        new mealplanner_SqlOperations(app).insert_mealplan("Sunday lunch", "Air Fryer Salmon Rice Bowl", "air-fryer-salmon-rice-bowl", "01/01/30", "12:00", "");
        MainActivity activity = openPlanner();
        AddToMealPlannerFragment planner = (AddToMealPlannerFragment) shown(activity);
        EditText name = planner.getView().findViewById(R.id.event_name_edittext);
        name.setText("Sunday lunch");
        // Saving with neither date nor time set is refused by a toast.
        tap(planner, R.id.card_view);
        assertEquals("Please select a date and time", ShadowToast.getTextOfLatestToast());
        tap(planner, R.id.card_view2);
        DatePickerDialog date = (DatePickerDialog) picker(activity);
        planner.onDateSet(date, 2030, 0, 1);
        // Dismissing the date picker brings up the time picker; dismissing that too leaves no time
        // set, so the next save gives a second toast.
        date.dismiss();
        idle();
        TimePickerDialog time = (TimePickerDialog) picker(activity);
        time.dismiss();
        idle();
        tap(planner, R.id.card_view);
        assertEquals(2, ShadowToast.shownToastCount());
        // Only now is a time set, so the later refusals come from the name checks.
        planner.onTimeSet(time, 12, 0, 0);
        // A name of only an apostrophe and a comma is refused with the empty-name message.
        name.setText("',");
        tap(planner, R.id.card_view);
        assertTrue(texts(activity.getWindow().getDecorView()).contains(app.getString(R.string.planner_name_empty)));
        name.setText("Sunday, lunch");
        // Letting the earlier message go lets the next one show at once.
        readMessages();
        tap(planner, R.id.card_view);
        // "Sunday, lunch" is refused as matching the stored "Sunday lunch" plan.
        assertTrue(texts(activity.getWindow().getDecorView()).contains(app.getString(R.string.planner_exists)));
        // The condition "1" counts every row, so only the plan inserted above exists.
        assertEquals(1, plans("1"));
        assertTrue(shown(activity) instanceof AddToMealPlannerFragment);
        assertFalse(server.requestLog().stream().anyMatch(q -> q.contains("&mealplanner&")));
    }

    /** Reminders need the notification permission and the push_toggle setting. */
    @Test
    public void remindersNeedPermissionAndPushToggle() {
        MainActivity activity = openPlanner();
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 2);
        // Without the permission the plan is still saved.
        save(activity, (AddToMealPlannerFragment) shown(activity), "Without permission", when);
        assertEquals(1, plans("event = 'Without permission'"));
        shadowOf((Application) app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // With push_toggle off, even a permitted save schedules nothing.
        prefs.edit().putBoolean("push_toggle", false).commit();
        row((RecipeFragment) shown(activity), "mainImg").findViewById(R.id.mealplan_button_layout).performClick();
        waitFor("the meal planner", () -> shown(activity) instanceof AddToMealPlannerFragment);
        save(activity, (AddToMealPlannerFragment) shown(activity), "Pushes off", when);
        assertEquals(1, plans("event = 'Pushes off'"));
        // Neither save scheduled an alarm.
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }

    private MainActivity openPlanner() {
        // The planner opens only for a signed-in user.
        prefs.edit().putBoolean("google_logged_in", true).commit();
        MainActivity activity = start(true);
        RecipeFragment recipe = openRecipe(activity, "Crispy Air Fryer Chicken Thighs");
        row(recipe, "mainImg").findViewById(R.id.mealplan_button_layout).performClick();
        waitFor("the meal planner", () -> shown(activity) instanceof AddToMealPlannerFragment);
        return activity;
    }

    private static void tap(AddToMealPlannerFragment planner, int id) {
        planner.getView().findViewById(id).performClick();
        idle();
    }

    private static Object picker(MainActivity activity) {
        // The time picker is looked up under the same tag, found once the date picker is gone.
        return activity.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
    }

    private static void save(MainActivity activity, AddToMealPlannerFragment planner, String name, Calendar when) {
        ((EditText) planner.getView().findViewById(R.id.event_name_edittext)).setText(name);
        tap(planner, R.id.card_view2);
        DatePickerDialog date = (DatePickerDialog) picker(activity);
        // The date is passed to the callback directly instead of being tapped on the calendar.
        planner.onDateSet(date, when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.dismiss();
        idle();
        TimePickerDialog time = (TimePickerDialog) picker(activity);
        planner.onTimeSet(time, when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE), 0);
        time.dismiss();
        idle();
        tap(planner, R.id.card_view);
    }

    private long plans(String where) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("mealplanner.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // The count runs against a read-only connection, closed right after.
        long count = DatabaseUtils.queryNumEntries(db, "mealplans", where);
        db.close();
        return count;
    }

    private static int image(ImageView view) {
        // The drawable's source resource id identifies which cover is shown.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
