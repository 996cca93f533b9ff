/*
 * Runs a first-run onboarding flow and a standalone sign-in page from one fragment. In normal mode
 * a three-page pager shows a welcome page, a page of topic chips and a sign-in page, all built by
 * OnboardingPagerAdapter, while LoadChipsTask fetches the chip groups into catLists. The welcome
 * button waits on loadState through advanceAfterDelay before moving on. Chip taps update
 * selectedChips, send follow changes through followCategory, and let the user continue only once
 * requiredCount is met. When the "signUp" argument is "true", a one-page SignUpPagerAdapter shows
 * only login options, and finishOnboarding either marks onboarding done and restarts MainActivity
 * or goes back.
 */
package com.garrivia.chickenfree.MainFragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import air.fryer.oven.recipes.R;

import com.facebook.login.widget.LoginButton;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.snackbar.Snackbar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.ModelClasses.CatList;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.util.CustomViewPager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

public class OnboardingSlideFragment extends Fragment {

    /**
     * The pager that holds the pages. It is public, and the code moves it between pages with
     * setCurrentItem rather than leaving that to user swipes.
     */
    public CustomViewPager viewPager;
    /**
     * Adapter for the three-page onboarding flow. It is created on every onViewCreated, even in
     * sign-up mode, so it can serve as a fallback if the sign-up adapter cannot be set.
     */
    OnboardingPagerAdapter pagerAdapter;
    /**
     * Adapter for the one-page sign-in screen. It is only assigned in sign-up mode, and
     * updateSignUpPage checks signUpMode before it touches this field.
     */
    SignUpPagerAdapter signUpAdapter;
    /**
     * True only when the fragment arguments carry "signUp" equal to the string "true". It chooses
     * which adapter the pager gets, whether chips are loaded, and how finishOnboarding leaves the
     * screen.
     */
    public boolean signUpMode = false;
    /**
     * Shared app state and helpers, taken from MainActivity when it has one, otherwise created
     * locally. Its URL parameters, HTTP clients, login flags and local database are used
     * throughout the fragment.
     */
    BaseValues baseValues;
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    // 0 = chips still loading, 1 = chips loaded, 2 = loading failed
    int loadState = 0;
    /**
     * Makes sure the login prompt opens at most once per fragment instance. Both the onboarding
     * pager listener and the sign-up page read and set this flag.
     */
    boolean loginPromptShown = false;
    /**
     * Indefinite "please wait" bar. advanceAfterDelay shows it while chips are still loading and
     * dismisses it once loading ends.
     */
    Snackbar snackbar;
    /**
     * Total number of chips across all loaded groups. LoadChipsTask resets it to 0 and then sums
     * the group sizes, and that total decides requiredCount.
     */
    int chipCount = 10;
    /**
     * How many chips must be selected before the next button moves on. It starts at 5 and drops to
     * 3 when fewer than 16 chips are loaded.
     */
    int requiredCount = 5;
    /**
     * Chip groups from the last successful load. While this is null or empty, page 1 shows its
     * progress wheel and no chips. LoadChipsTask replaces the whole list on each load.
     */
    ArrayList<CatList> catLists = null;
    /**
     * Category db names the user has selected. It lives on the fragment, not the page, so
     * selections survive when page 1 is rebuilt, and a contains check keeps entries from
     * repeating.
     */
    ArrayList<String> selectedChips = new ArrayList<>();
    ArrayList<String> selectedChips2 = new ArrayList<>();

    /**
     * Builds the three onboarding pages by position: 0 welcome, 1 topic chips, 2 sign-in. Each
     * page is inflated and added to the container, and each block of wiring is wrapped in its own
     * try so that one failure leaves the rest of the page usable.
     */
    private class OnboardingPagerAdapter extends PagerAdapter {
        private Context context;

        /**
         * Stores the context used to inflate each page's layout.
         */
        public OnboardingPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem returned and added. The view itself
            // serves as the page key.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting POSITION_NONE for every page makes notifyDataSetChanged destroy and
            // re-create all live pages. This is how page 1 gets redrawn with chips after
            // LoadChipsTask finishes.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Stays null for any position outside 0 to 2, or if inflation throws before the
            // assignment.
            ViewGroup view = null;

            switch (position) {
                case 0:
                    try {
                        view = (ViewGroup) LayoutInflater.from(context)
                                .inflate(R.layout.onbarding_layout0, container, false);
                        container.addView(view);

                        try {
                            ImageLoader imageLoader = OnboardingSlideFragment.this.imageLoader;
                            // The base API address is decoded from Base64 at run time. The query
                            // marks the home slide, and the shared URL parameters are appended
                            // before the image loads into largeImg with the fade-in options.
                            String decoded_img_link = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", Base64.DEFAULT));
                            decoded_img_link = decoded_img_link + "?onboarding=home" + OnboardingSlideFragment.this.baseValues.append_UrlParameters();
                            imageLoader.displayImage(decoded_img_link, (ImageView) view.findViewById(R.id.largeImg), OnboardingSlideFragment.this.displayOptions);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            TextView our_newText = (TextView) view.findViewById(R.id.our_newTxt);
                            TextView cookbook = (TextView) view.findViewById(R.id.cookbooktxt);
                            TextView textSmall1 = (TextView) view.findViewById(R.id.textSmall1);
                            TextView textSmall11 = (TextView) view.findViewById(R.id.textSmall11);
                            TextView textSmall12 = (TextView) view.findViewById(R.id.textSmall12);
                            TextView textSmall2 = (TextView) view.findViewById(R.id.textSmall2);

                            // Only the package "com.garrivia.cookbook" keeps the layout's own text;
                            // any other package shows its app_name.
                            if (!getContext().getPackageName().equals("com.garrivia.cookbook")) {
                                cookbook.setText(getContext().getString(com.foodsearchx.R.string.app_name));
                            }

                            // Underlines the terms and privacy links by adding the underline flag
                            // to the existing paint flags, so other flags are kept.
                            textSmall1.setPaintFlags(textSmall1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                            textSmall12.setPaintFlags(textSmall12.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                            textSmall1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        String s_title = getString(R.string.termsofuse);
                                        // The target page is wrapped in an openurl prefix and
                                        // given the URL parameters from getUrlParameters. It then
                                        // opens in MainActivity's web view through this fragment's
                                        // nav controller, without leaving the app.
                                        String link = "http://appsite.example/openurl/" + "http://appsite.example/terms.php" + OnboardingSlideFragment.this.baseValues.getUrlParameters();
                                        ((MainActivity) getActivity()).openWebPage(link, s_title, false, NavHostFragment.findNavController(OnboardingSlideFragment.this));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // Analytics runs in its own try, so a logging failure
                                        // never stops the page from opening.
                                        String firebase_event = "terms of use clicked";
                                        BaseValues.logAnalytics("On boarding", firebase_event, BaseValues.selected_language, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            textSmall12.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        String s_title = getString(R.string.privacy_policy);
                                        String link = "http://appsite.example/openurl/" + "http://appsite.example/privacy.php" + OnboardingSlideFragment.this.baseValues.getUrlParameters();
                                        ((MainActivity) getActivity()).openWebPage(link, s_title, false, NavHostFragment.findNavController(OnboardingSlideFragment.this));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String firebase_event = "privacy policy clicked";
                                        BaseValues.logAnalytics("On boarding", firebase_event, BaseValues.selected_language, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            TextView cattitletext1 = (TextView) view.findViewById(R.id.cattitletext1);
                            FrameLayout cardSingleList = view.findViewById(R.id.cardSingleList);

                            // The welcome page's main button. It does not move directly; it hands
                            // off to advanceAfterDelay, which waits for the chip load to settle.
                            cardSingleList.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        advanceAfterDelay();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    try {
                        LayoutInflater inflater = LayoutInflater.from(context);
                        // The inflater is kept in a local variable because the chip groups and
                        // chips below are inflated with it as well.
                        view = (ViewGroup) inflater.inflate(R.layout.onbarding_layout1, container, false);
                        ScrollView scrollv = view.findViewById(R.id.scrollViewChips);
                        LinearLayout catListLayS = (LinearLayout) view.findViewById(R.id.linSingleList);
                        LinearLayout catListLay = (LinearLayout) view.findViewById(R.id.banner_rel_main);
                        container.addView(view);

                        try {
                            TextView our_newText = (TextView) view.findViewById(R.id.our_newTxt);
                            TextView cattitletext1 = (TextView) view.findViewById(R.id.cattitletext1);
                            TextView subheader1 = (TextView) view.findViewById(R.id.subheader1);
                            TextView subheadNew = (TextView) view.findViewById(R.id.subheadNew);
                            FrameLayout cardSingleList = view.findViewById(R.id.cardSingleList);

                            // Next button on the chip page. With the quota met, it waits 500 ms. A
                            // logged-out user then goes to the sign-in page, and a logged-in user
                            // finishes onboarding with signup set to true. Otherwise a toast names
                            // how many chips are still needed, for example 2 when requiredCount is
                            // 3 and 1 chip is chosen.
                            cardSingleList.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        int rem = requiredCount - selectedChips.size();
                                        if (rem <= 0) {
                                            new CountDownTimer(500, 500) {
                                                @Override
                                                public void onTick(long millisUntilFinished) {
                                                }

                                                @Override
                                                public void onFinish() {
                                                    if (!BaseValues.logged_in) {
                                                        try {
                                                            viewPager.setCurrentItem(2);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        try {
                                                            String firebase_event = "next clicked";
                                                            BaseValues.logAnalytics("On boarding", firebase_event, BaseValues.selected_language, false);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        try {
                                                            finishOnboarding(true, true);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }.start();
                                        } else {
                                            Toast.makeText(getContext(), getString(R.string.please_sel) + " " + (rem) + " " + getString(R.string.more_txt), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            // Chips are only drawn once catLists holds data. Before that the page
                            // shows the progress wheel, and it is rebuilt after the load through
                            // notifyDataSetChanged.
                            if (catLists != null && catLists.size() > 0) {
                                for (int catCount = 0; catCount < catLists.size(); catCount++) {
                                    try {
                                        // One banner per group, holding the group title and a
                                        // flexbox of chips. Each banner is inflated detached and
                                        // then appended to banner_rel_main.
                                        ViewGroup CatBanner = (ViewGroup) inflater.inflate(R.layout.onboard_topchip_wrap_view, view, false);
                                        final CatList item_catlist = catLists.get(catCount);
                                        try {
                                            TextView catTitle = (TextView) CatBanner.findViewById(R.id.our_newTxt);
                                            catTitle.setText(item_catlist.getName());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        FlexboxLayout centerLay = (FlexboxLayout) CatBanner.findViewById(R.id.flexibox);

                                        // One chip view per child category, labelled with its
                                        // display name. The chip's db name is the key used in
                                        // selectedChips and in follow requests.
                                        for (int j = 0; j < item_catlist.getChildCatArrayList().size(); j++) {
                                            final Category item_cat = item_catlist.getChildCatArrayList().get(j);
                                            ViewGroup CatChipView = (ViewGroup) inflater.inflate(R.layout.onboard_topchip_new_chips, centerLay, false);

                                            final TextView topchiptxt = (TextView) CatChipView.findViewById(R.id.topchiptext);
                                            topchiptxt.setText(item_cat.getName());

                                            try {
                                                // Pre-selects categories the local database already
                                                // marks as followed. The contains check stops a
                                                // rebuild of this page from adding the same name
                                                // twice.
                                                if (!selectedChips.contains(item_cat.getDbname()) && baseValues.db_sqlite_operations_clearables.isFollowing(item_cat.getDbname())) {
                                                    selectedChips.add(item_cat.getDbname());
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // Selected chips use white text on the accent red.
                                            // Unselected chips keep the layout's own colours until
                                            // they are toggled off.
                                            if (selectedChips.contains(item_cat.getDbname())) {
                                                topchiptxt.setBackgroundColor(Color.parseColor("#FD525A"));
                                                topchiptxt.setTextColor(Color.parseColor("#FFFFFF"));
                                            }

                                            CardView chipCard = CatChipView.findViewById(R.id.topchipview);
                                            int chipCardColor = Color.parseColor("#e4e4e4");
                                            chipCard.setCardBackgroundColor(chipCardColor);

                                            // Toggles a chip. Selecting adds its db name,
                                            // recolours it and sends a follow request; deselecting
                                            // removes it, sets grey colours and sends an unfollow
                                            // request. The status text is refreshed either way.
                                            CatChipView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        if (!selectedChips.contains(item_cat.getDbname())) {
                                                            selectedChips.add(item_cat.getDbname());
                                                            topchiptxt.setBackgroundColor(Color.parseColor("#FD525A"));
                                                            topchiptxt.setTextColor(Color.parseColor("#FFFFFF"));
                                                            followCategory(true, item_cat.getDbname(), item_cat.getName());
                                                            try {
                                                                String firebase_event = "top chip selected";
                                                                BaseValues.logAnalytics("On boarding", firebase_event, BaseValues.selected_language, false);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }

                                                            try {
                                                                // On phones, the first selection scrolls the chip
                                                                // list down by the height of the linSingleList
                                                                // block, which brings the chips into view.
                                                                if (selectedChips.size() == 1) {
                                                                    if (BaseValues.isPhone) {
                                                                        scrollv.smoothScrollBy(0, catListLayS.getHeight());
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        } else {
                                                            selectedChips.remove(item_cat.getDbname());
                                                            topchiptxt.setBackgroundColor(Color.parseColor("#DDDDDD"));
                                                            topchiptxt.setTextColor(Color.parseColor("#5A5A5A"));
                                                            followCategory(false, item_cat.getDbname(), item_cat.getName());
                                                            try {
                                                                String firebase_event = "top chip removed";
                                                                BaseValues.logAnalytics("On boarding", firebase_event, BaseValues.selected_language, false);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                        // Same status rule as the block after the loop. For
                                                        // example, dropping from 5 selected to 4 with
                                                        // requiredCount 5 gives rem 1, so the text asks for
                                                        // 1 more and the title turns grey.
                                                        int rem = requiredCount - selectedChips.size();
                                                        int color = Color.parseColor("#FD525A");
                                                        if (selectedChips.size() == 0) {
                                                            subheader1.setText(getString(R.string.select_atleast) + " " + requiredCount + " " + getString(R.string.collections_from_above));
                                                            color = Color.parseColor("#999999");
                                                        } else if (selectedChips.size() > requiredCount - 1) {
                                                            subheader1.setText("");
                                                            color = Color.parseColor("#FD525A");
                                                        } else {
                                                            subheader1.setText(getString(R.string.please_sel) + " " + (rem) + " " + getString(R.string.more_txt));
                                                            color = Color.parseColor("#999999");
                                                        }
                                                        cattitletext1.setBackgroundColor(color);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });

                                            centerLay.addView(CatChipView);
                                        }

                                        catListLay.addView(CatBanner);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The wheel hides once groups are drawn and stays visible while
                                // catLists is still empty.
                                ProgressWheel pw = view.findViewById(R.id.progress_wheel);
                                pw.setVisibility(View.INVISIBLE);
                            } else {
                                ProgressWheel pw = view.findViewById(R.id.progress_wheel);
                                pw.setVisibility(View.VISIBLE);
                            }

                            // Worked example: with requiredCount 5 and 2 chips chosen, rem is 3
                            // and the text reads "please select 3 more". With none chosen it shows
                            // the "select at least 5" prompt. At 5 or more the text clears and the
                            // title turns red. Set after the chips are drawn, so followed categories
                            // pre-selected above are counted.
                            int rem = requiredCount - selectedChips.size();
                            int color = Color.parseColor("#FD525A");
                            if (selectedChips.size() == 0) {
                                subheader1.setText(getString(R.string.select_atleast) + " " + requiredCount + " " + getString(R.string.collections_from_above));
                                color = Color.parseColor("#999999");
                            } else if (selectedChips.size() > requiredCount - 1) {
                                subheader1.setText("");
                                color = Color.parseColor("#FD525A");
                            } else {
                                subheader1.setText(getString(R.string.please_sel) + " " + (rem) + " " + getString(R.string.more_txt));
                                color = Color.parseColor("#999999");
                            }
                            cattitletext1.setBackgroundColor(color);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        // The sign-in page of the onboarding flow. It shows the signup image and
                        // offers Facebook, Google and skip.
                        view = (ViewGroup) LayoutInflater.from(context)
                                .inflate(R.layout.onbarding_layout2, container, false);
                        container.addView(view);

                        try {
                            ImageLoader imageLoader = OnboardingSlideFragment.this.imageLoader;
                            String decoded_img_link = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", Base64.DEFAULT));
                            // Same decoded base address as the welcome image, but the query asks
                            // for the signup artwork.
                            decoded_img_link = decoded_img_link + "?onboarding=signup" + OnboardingSlideFragment.this.baseValues.append_UrlParameters();
                            imageLoader.displayImage(decoded_img_link, (ImageView) view.findViewById(R.id.largeImg), OnboardingSlideFragment.this.displayOptions);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            TextView our_newText = (TextView) view.findViewById(R.id.our_newTxt);
                            TextView cookbook = (TextView) view.findViewById(R.id.cookbooktxt);
                            TextView textSmall1 = (TextView) view.findViewById(R.id.textSmall1);
                            TextView textSmall11 = (TextView) view.findViewById(R.id.textSmall11);
                            TextView textSmall12 = (TextView) view.findViewById(R.id.textSmall12);
                            TextView textSmall2 = (TextView) view.findViewById(R.id.textSmall2);


                            // Skip calls finishOnboarding(false, true). Outside sign-up mode that
                            // shows a confirmation dialog rather than leaving at once.
                            textSmall2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        finishOnboarding(false, true);
                                        String firebase_event = "skip clicked";
                                        BaseValues.logAnalytics("On boarding", firebase_event, BaseValues.selected_language, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            TextView fbText = (TextView) view.findViewById(R.id.fbTxt);
                            FrameLayout cardFacebook = view.findViewById(R.id.cardFacebook);
                            LoginButton fb = view.findViewById(R.id.authButton);

                            try {
                                fb.setReadPermissions("email");
                                fb.setReadPermissions("user_friends");
                                fb.setReadPermissions("public_profile");
                                fb.setReadPermissions("user_birthday");
                                fb.setReadPermissions("user_location");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Requests the five Facebook read permissions together as a single
                            // list.
                            fb.setReadPermissions(Arrays.asList("public_profile", "user_friends", "email", "user_location", "user_birthday"));

                            // The card forwards its click to the SDK LoginButton, so the SDK runs
                            // the Facebook login, and then logs the click.
                            cardFacebook.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        fb.performClick();
                                        try {
                                            String firebase_event = "fb signin clicked";
                                            BaseValues.logAnalytics("On boarding", firebase_event, BaseValues.selected_language, false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        try {
                                            e.printStackTrace();
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            TextView googleText = (TextView) view.findViewById(R.id.googleTxt);
                            FrameLayout cardGoogle = view.findViewById(R.id.cardGoogle);
                            cardGoogle.performClick();
                            // Starts Google sign-in through MainActivity and then logs the click.
                            cardGoogle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        ((MainActivity) getActivity()).signInWithGoogle();
                                        try {
                                            String firebase_event = "google sign in clicked";
                                            BaseValues.logAnalytics("On boarding", firebase_event, BaseValues.selected_language, false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

            return view;
        }
    }

    /**
     * Tells the server to follow or unfollow a category, and records the change locally only when
     * the server agrees. When offline it shows a retry dialog that repeats this call with the same
     * arguments. The chip and selectedChips have already changed before this runs.
     */
    private void followCategory(boolean follow, String category, String name) {
        try {
            String additional = "&follow=true";
            if (!follow) {
                additional = "&follow=false";
            }
            String url;
            if (follow) {
                // Both branches put the same boolean into followCategory and follow. For example,
                // follow false gives "?followCat=false&category=<encoded>&follow=false" followed
                // by the shared parameters. The category is URL-encoded, so spaces and ampersands
                // in db names cannot break the query.
                url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", Base64.DEFAULT)) + "?followCat=true&category=" + URLEncoder.encode(category) + additional + baseValues.append_UrlParameters();
            } else {
                url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", Base64.DEFAULT)) + "?followCat=false&category=" + URLEncoder.encode(category) + additional + baseValues.append_UrlParameters();
            }

            // Checks connectivity before sending, so an offline tap gives a dialog instead of a
            // silent failed request.
            boolean isOnline = BaseValues.isOnline(getContext(), true);
            if (!isOnline) {
                AlertDialog ad = createRetryDialog(follow, category, name);
                ad.show();
            } else {
                // The request goes through the shared async client, and the handler runs when the
                // response arrives.
                baseValues.get_asyncObj().get(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            String s = new String(response);

                            // Any response body containing "true", in any letter case, counts as
                            // success. Only then is the local following row written, with the
                            // database opened writable just for the insert and closed after it.
                            if (s.toLowerCase().contains("true")) {
                                baseValues.db_sqlite_operations_clearables.openWritable();
                                baseValues.db_sqlite_operations_clearables.insertFollowing(category, name, follow);
                                baseValues.db_sqlite_operations_clearables.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {

                    }

                    @Override
                    public void onRetry(int retryNo) {
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the single page of the standalone sign-in screen. The page is rebuilt whenever
     * updateSignUpPage runs, and on each build its buttons match the current Facebook and Google
     * login state.
     */
    private class SignUpPagerAdapter extends PagerAdapter {
        private Context context;

        public SignUpPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE lets notifyDataSetChanged rebuild this page after a login state
            // change.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup view = null;

            switch (position) {
                case 0:
                    try {
                        try {
                            // Opens the login prompt the first time the page is built for a
                            // logged-out user. The shared loginPromptShown flag stops later
                            // rebuilds from opening it again.
                            if (!loginPromptShown) {
                                if (!BaseValues.logged_in) {
                                    ((MainActivity) Objects.requireNonNull(getActivity())).showLoginPrompt();
                                    loginPromptShown = true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        view = (ViewGroup) LayoutInflater.from(context)
                                .inflate(R.layout.new_onbarding_layout2, container, false);
                        container.addView(view);

                        try {
                            ImageLoader imageLoader = OnboardingSlideFragment.this.imageLoader;
                            String decoded_img_link = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", Base64.DEFAULT));
                            // Uses the same signup artwork request as page 2 of the onboarding
                            // flow.
                            decoded_img_link = decoded_img_link + "?onboarding=signup" + OnboardingSlideFragment.this.baseValues.append_UrlParameters();
                            imageLoader.displayImage(decoded_img_link, (ImageView) view.findViewById(R.id.largeImg), OnboardingSlideFragment.this.displayOptions);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            TextView our_newText = (TextView) view.findViewById(R.id.our_newTxt);
                            TextView cookbook = (TextView) view.findViewById(R.id.cookbooktxt);
                            TextView textSmall1 = (TextView) view.findViewById(R.id.textSmall1);
                            TextView textSmall11 = (TextView) view.findViewById(R.id.textSmall11);
                            TextView textSmall12 = (TextView) view.findViewById(R.id.textSmall12);
                            TextView textSmall2 = (TextView) view.findViewById(R.id.textSmall2);

                            // Skip goes through finishOnboarding(false, true). In sign-up mode
                            // that leaves by pressing back, and the click is logged under the
                            // sign-in page category.
                            textSmall2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        finishOnboarding(false, true);
                                        String firebase_event = "skip clicked";
                                        BaseValues.logAnalytics("Sign in page", firebase_event, BaseValues.selected_language, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            TextView fbText = (TextView) view.findViewById(R.id.fbTxt);
                            FrameLayout cardFacebook = view.findViewById(R.id.cardFacebook);
                            // The Facebook card is hidden here, and every branch of the state
                            // block below also leaves it GONE. Its login wiring is still set up.
                            cardFacebook.setVisibility(View.GONE);
                            try {
                                LoginButton fb = view.findViewById(R.id.authButton);

                                try {
                                    fb.setReadPermissions("email");
                                    fb.setReadPermissions("user_friends");
                                    fb.setReadPermissions("public_profile");
                                    fb.setReadPermissions("user_birthday");
                                    fb.setReadPermissions("user_location");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                fb.setReadPermissions(Arrays.asList("public_profile", "user_friends", "email", "user_location", "user_birthday"));

                                cardFacebook.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            fb.performClick();
                                            try {
                                                String firebase_event = "fb signin clicked";
                                                BaseValues.logAnalytics("Sign in page", firebase_event, BaseValues.selected_language, false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } catch (Exception e) {
                                            try {
                                                e.printStackTrace();
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            TextView googleText = (TextView) view.findViewById(R.id.googleTxt);
                            FrameLayout cardGoogle = view.findViewById(R.id.cardGoogle);
                            try {

                                // Once the listener below is attached, a tap signs in with Google
                                // when not logged in and signs out when already logged in.
                                cardGoogle.performClick();

                                cardGoogle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            if (!baseValues.google_logged_in) {
                                                ((MainActivity) getActivity()).signInWithGoogle();
                                            } else {
                                                ((MainActivity) getActivity()).signOutFromGoogle();
                                            }
                                            try {
                                                String firebase_event = "google sign in clicked";
                                                BaseValues.logAnalytics("Sign in page", firebase_event, BaseValues.selected_language, false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // After 2000 ms, leaves the page if Google login is
                                            // active by then and the page is still attached. A
                                            // sign-out does not close the page.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (baseValues.google_logged_in && getActivity() != null) {
                                                        getActivity().onBackPressed();
                                                    }
                                                }
                                            }, 2000);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Sets the buttons from the login flags, with Facebook checked first.
                            // A Facebook login hides the Google card but keeps its space
                            // (INVISIBLE). A Google login keeps the Google card visible and
                            // changes its text to the logout string.
                            if (baseValues.google_logged_in || baseValues.fb_logged_in) {
                                if (baseValues.fb_logged_in) {
                                    cardFacebook.setVisibility(View.GONE);
                                    cardGoogle.setVisibility(View.INVISIBLE);
                                    fbText.setText(R.string.logout_fb);
                                } else if (baseValues.google_logged_in) {
                                    cardFacebook.setVisibility(View.GONE);
                                    cardGoogle.setVisibility(View.VISIBLE);
                                    googleText.setText(R.string.logout_fb);
                                }
                            } else {
                                cardFacebook.setVisibility(View.GONE);
                                cardGoogle.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

            return view;
        }
    }

    /**
     * Sets up shared helpers, reads the mode argument, and in normal mode starts the chip load or
     * shows a no-connection dialog. It then attaches the adapter that fits the mode. Each step has
     * its own try, so a single failure does not stop the pager from being set up.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            try {
                // The image loader is a library singleton and is only fetched if this field is
                // still empty.
                if (imageLoader == null) {
                    imageLoader = ImageLoader.getInstance();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Built once here and shown or dismissed later by advanceAfterDelay. It sits in
                // MainActivity's snackbarContainer and stays up until it is dismissed.
                snackbar = Snackbar.make(((MainActivity) getActivity()).snackbarContainer, R.string.pls_wait_recomendations, Snackbar.LENGTH_INDEFINITE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Reuses the activity's BaseValues. If that is null, or the cast or lookup throws,
                // a local instance is made so later calls still have an object to use.
                baseValues = ((MainActivity) getActivity()).baseValues;
                if (baseValues == null) {
                    baseValues = new BaseValues(getActivity(), null, null);
                }
            } catch (Exception e) {
                baseValues = new BaseValues(getActivity(), null, null);
            }

            try {
                // Images are cached on disk and in memory, fade in over 800 ms, and the view is
                // cleared before each load so a rebuilt page does not flash an old bitmap.
                displayOptions = new DisplayImageOptions.Builder()
                        .cacheOnDisk(true)
                        .cacheInMemory(true)
                        .displayer(new FadeInBitmapDisplayer(800, true, false, false))
                        .resetViewBeforeLoading(true)
                        .build();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // If there are no arguments, or no "signUp" string, the exception or failed check
                // leaves signUpMode false. Only the exact value "true" switches modes.
                if (getArguments().containsKey("signUp") && getArguments().getString("signUp") != null) {
                    if (getArguments().getString("signUp").equals("true")) {
                        signUpMode = true;
                    }
                }
            } catch (Exception e) {

            }

            if (!signUpMode) {
                try {
                    // Chips are only needed by the onboarding flow, so sign-up mode skips both the
                    // connectivity check and the load.
                    boolean isOnline = BaseValues.isOnline(getContext(), true);
                    if (!isOnline) {
                        AlertDialog ad = createNoConnectionDialog();
                        ad.show();
                    } else {
                        final LoadChipsTask loadTopPicks = new OnboardingSlideFragment.LoadChipsTask();
                        // Runs on the thread pool executor so the load does not wait behind other
                        // AsyncTasks that use the serial default.
                        loadTopPicks.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                // Created in both modes, because the sign-up branch falls back to it if setting
                // the sign-up adapter throws.
                pagerAdapter = new OnboardingPagerAdapter(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String firebase_event = "On boarding page shown";
                BaseValues.logAnalytics("On boarding", firebase_event, BaseValues.selected_language, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            viewPager = (CustomViewPager) view.findViewById(R.id.viewpager);

            if (!signUpMode) {
                viewPager.setAdapter(pagerAdapter);

                // Only the scroll state callback does any work. It shows the one-time login prompt
                // after the first page change for a logged-out user.
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // When the pager settles, a logged-out user gets the login prompt, at most
                        // once per fragment.
                        if (state == ViewPager.SCROLL_STATE_SETTLING) {
                            try {
                                if (!loginPromptShown) {
                                    if (!BaseValues.logged_in) {
                                        ((MainActivity) getActivity()).showLoginPrompt();
                                        loginPromptShown = true;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                try {
                    signUpAdapter = new SignUpPagerAdapter(getContext());
                    viewPager.setAdapter(signUpAdapter);

                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {

                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the sign-up adapter could not be attached, the pager shows the onboarding
                    // pages instead.
                    viewPager.setAdapter(pagerAdapter);
                }
            }


            try {
                // Paging is turned off, so page changes come only from the setCurrentItem calls in
                // the buttons.
                viewPager.setPagingEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Registered with this fragment as its lifecycle owner, so the callback is active only
            // while the fragment is started. Back presses then go to
            // MainActivity.handleBackPressed.
            OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        ((MainActivity) getActivity()).handleBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            try {
                requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        try {
            // Reads the saved language from the preferences file named after the package,
            // defaulting to "en". A non-English locale is applied before the layout is inflated so
            // its strings use that language.
            SharedPreferences prefs = getActivity().getSharedPreferences(
                    getActivity().getPackageName(), Context.MODE_PRIVATE);
            String lang = prefs.getString("lang", "en");
            Locale myLocale = new Locale(lang);
            if (!lang.equals("en")) {
                MainActivity.setLocale(getActivity(), myLocale);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return inflater.inflate(R.layout.onboarding_viewpager, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        // Hides the activity's top and bottom bars, collapses the app bar without animation and
        // removes the up arrow, so the onboarding pager fills the screen. The layout state is then
        // updated in its own try.
        try {
            ((MainActivity) getActivity()).topBar.setVisibility(View.GONE);
            ((MainActivity) getActivity()).bottomBar.setVisibility(View.GONE);

            try {
                ((MainActivity) getActivity()).appBarLayout.setExpanded(false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ((MainActivity) getActivity()).updateLayoutState(true, true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits 500 ms and then acts on loadState. At 1 it dismisses the snackbar and moves to the
     * chip page. At 2 it dismisses the snackbar and finishes onboarding without the signup events.
     * At 0 it shows the snackbar and calls itself again. For example, if the load ends 1.2 s after
     * a tap, the checks at 0.5 s and 1.0 s wait and the check at 1.5 s moves on.
     */
    void advanceAfterDelay() {
        try {
            new CountDownTimer(500, 500) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    try {
                        if (loadState == 1) {
                            try {
                                snackbar.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                viewPager.setCurrentItem(1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                String firebase_event = "get started clicked";
                                BaseValues.logAnalytics("On boarding", firebase_event, BaseValues.selected_language, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (loadState == 2) {
                            try {
                                snackbar.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            finishOnboarding(true, false);
                        } else if (loadState == 0) {
                            try {
                                snackbar.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            advanceAfterDelay();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches the onboarding chip groups, fills catLists, chipCount, requiredCount and loadState,
     * and then asks the pager to rebuild. loadState ends at 1 when at least one group is parsed
     * and at 2 on an empty list, a parse error or a failed request.
     */
    public class LoadChipsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Grid endpoint decoded from Base64, asking for the home page's onboarding data.
                // If the shared parameters cannot be appended, the request is still sent without
                // them.
                String url1 = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT)) + "?page=home&type=onboard";
                try {
                    url1 += baseValues.append_UrlParameters();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Goes back to "loading" for each attempt, so a retry after a failure is awaited
                // again by advanceAfterDelay.
                loadState = 0;
                // Uses the sync client with the activity as context. The handler below parses the
                // body under home, then topChips.
                baseValues.get_syncObj().get(getActivity(), url1, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        JSONArray jsonArray;
                        try {
                            String s = new String(responseBody);
                            JSONObject jsonObj = new JSONObject(s);
                            JSONObject homeObj = jsonObj.getJSONObject("home");
                            jsonArray = homeObj.getJSONArray("topChips");

                            // A new list replaces any earlier result, so a retried load does not
                            // repeat groups.
                            catLists = new ArrayList<CatList>();

                            if (jsonArray != null) {
                                // The count is only reset once the array has been read, so the
                                // starting value of 10 remains if parsing fails before this line.
                                chipCount = 0;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    CatList catList = new CatList();
                                    JSONObject explrObject = jsonArray.getJSONObject(i);

                                    catList.setName(explrObject.getString("name"));
                                    // The group's db name is the same as its display name.
                                    catList.setDbName(explrObject.getString("name"));

                                    ArrayList<Category> catArrayList = new ArrayList<Category>();
                                    JSONArray jsonChildArray = explrObject.getJSONArray("children");
                                    // Each child becomes a Category with a display name and a db
                                    // name taken from "category". A child that is missing a field
                                    // is skipped without dropping its group.
                                    for (int j = 0; j < jsonChildArray.length(); j++) {
                                        try {
                                            Category cat = new Category();
                                            JSONObject childObject = jsonChildArray.getJSONObject(j);
                                            cat.setName(childObject.getString("name"));
                                            cat.setDbname(jsonChildArray.getJSONObject(j).getString("category"));
                                            catArrayList.add(cat);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    catList.setChildCatArrayList(catArrayList);

                                    try {
                                        chipCount += catArrayList.size();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    catLists.add(catList);
                                    // Set after each group is added, so a single parsed group is
                                    // enough to mark the load as loaded.
                                    loadState = 1;
                                }
                                // An empty array adds no group, so the load counts as failed.
                                if (catLists.isEmpty()) loadState = 2;
                            }
                            try {
                                // Smaller catalogues need fewer picks. For example, groups of 4, 5
                                // and 6 chips give 15, which is under 16, so requiredCount becomes
                                // 3; 16 or more keeps it at 5.
                                if (chipCount < 16) {
                                    requiredCount = 3;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            // A missing key or malformed JSON marks the load as failed.
                            // advanceAfterDelay then skips the chip page.
                            loadState = 2;
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        try {
                            loadState = 2;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
            } catch (Exception e) {
                // A request that throws before its handler runs also ends the wait.
                loadState = 2;
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread and rebuilds the pager pages through POSITION_NONE, so page 1
         * picks up the new catLists.
         */
        protected void onPostExecute(Void result) {
            try {
                pagerAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ends the flow. status false is a skip and true is a completion; signup decides whether
     * completion events are logged. In sign-up mode both press back. Otherwise a skip first asks
     * for confirmation, and a completion marks onboarding done and restarts MainActivity straight
     * away. The sign-up page is refreshed first in every case.
     */
    public void finishOnboarding(boolean status, boolean signup) {
        try {
            updateSignUpPage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (!status) {
                if (signUpMode) {
                    try {
                        getActivity().onBackPressed();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Confirming skip saves the onboarding flag, restarts MainActivity and logs
                    // "completed" and "signup skipped". The negative button only closes the
                    // dialog, which leaves the user on the sign-in page.
                    new AlertDialog.Builder(getContext())
                            .setMessage(R.string.skip_signup)
                            .setPositiveButton(R.string.skip, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        // Saving the "onboarding" flag before the restart records
                                        // the flow as done, so the restarted MainActivity can read
                                        // it.
                                        BaseValues.prefs.edit().putBoolean("onboarding", true).apply();

                                        Intent intent = new Intent(getActivity(), MainActivity.class);
                                        // NEW_TASK together with CLEAR_TOP and the "none" target
                                        // starts MainActivity fresh. The current activity is
                                        // finished just before the new one is started.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("target", "none");

                                        getActivity().finish();
                                        startActivity(intent);

                                        try {
                                            String firebase_event = "completed";
                                            BaseValues.logAnalytics("On boarding", firebase_event, BaseValues.selected_language, false);
                                            firebase_event = "signup skipped";
                                            BaseValues.logAnalytics("On boarding", firebase_event, BaseValues.selected_language, false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setNegativeButton(R.string.signup2, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                    return;
                }
            } else {
                if (signUpMode) {
                    try {
                        getActivity().onBackPressed();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        BaseValues.prefs.edit().putBoolean("onboarding", true).apply();

                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("target", "none");

                        getActivity().finish();
                        startActivity(intent);

                        // Completion events are logged only when signup is true. A completion
                        // after a failed chip load, from advanceAfterDelay, passes false and logs
                        // nothing.
                        if (signup) {
                            try {
                                String firebase_event = "completed";
                                BaseValues.logAnalytics("On boarding", firebase_event, BaseValues.selected_language, false);
                                firebase_event = "signup completed";
                                BaseValues.logAnalytics("On boarding", firebase_event, BaseValues.selected_language, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In sign-up mode, rebuilds the sign-in page so its buttons match the current login flags. In
     * normal mode it does nothing.
     */
    public void updateSignUpPage() {
        try {
            if (signUpMode) {
                signUpAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Offline dialog for a follow change. Retry checks connectivity again and repeats
     * followCategory with the same arguments when online; while still offline it shows the
     * no-connection dialog instead. Exit finishes the activity. Cancelling with back or a touch
     * outside presses back on the activity.
     */
    public AlertDialog createRetryDialog(boolean follow, String category, String name) {
        return new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(getString(R.string.no_connection))
                .setMessage(getString(R.string.no_internet))
                .setPositiveButton(getString(R.string.retry),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    boolean isOnline = BaseValues.isOnline(getActivity(), true);
                                    if (!isOnline) {
                                        AlertDialog ad = createNoConnectionDialog();
                                        ad.show();
                                    } else {
                                        followCategory(follow, category, name);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                .setNegativeButton(getString(com.foodsearchx.R.string.exit),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    getActivity().finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            getActivity().onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .create();
    }

    /**
     * Offline dialog for the chip load. Retry checks connectivity again and starts a fresh
     * LoadChipsTask when online, or shows another copy of this dialog if still offline. Exit
     * finishes the activity, and cancelling presses back.
     */
    public AlertDialog createNoConnectionDialog() {
        return new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(getString(R.string.no_connection))
                .setMessage(getString(R.string.no_internet))
                .setPositiveButton(getString(R.string.retry),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    boolean isOnline = BaseValues.isOnline(getActivity(), true);
                                    if (!isOnline) {
                                        AlertDialog ad = createNoConnectionDialog();
                                        ad.show();
                                    } else {
                                        final LoadChipsTask loadTopPicks = new LoadChipsTask();
                                        loadTopPicks.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                .setNegativeButton(getString(com.foodsearchx.R.string.exit),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    getActivity().finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            getActivity().onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .create();
    }

}
