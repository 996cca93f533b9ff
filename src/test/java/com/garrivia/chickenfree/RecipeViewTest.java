/*
 * Checks what the recipe screen binds from the test server's data, and what its share and watch
 * buttons do. Rows are found by name through the base class, and the small static helpers here
 * read texts, drawable resource ids, RecyclerView cards and database rows. text, icon and query
 * are package-visible so other tests in this package reuse them. Parts that fill after the screen
 * opens, such as comments and attributes, are awaited before they are asserted. The watch test
 * relies on preference and BaseValues flags that each step changes, so its steps must run in the
 * order written.
 */
package com.garrivia.chickenfree;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import app.recipedetail.RecipeDetailAdapter;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.MainFragments.GridFragment;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.ModelClasses.UserComments;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import air.fryer.oven.recipes.R;

/** The recipe screen as shown, its share buttons and its watch button. */
public class RecipeViewTest extends AppTestBase {

    private static final String SALMON = "Air Fryer Salmon Rice Bowl";

    @Test
    public void viewRecipeShowsEveryPartFromTheServer() {
        MainActivity activity = start(true);
        RecipeFragment fragment = openRecipe(activity, SALMON);
        View main = row(fragment, "mainImg");
        assertEquals(SALMON, text(main, R.id.category_name));
        assertEquals("20 min | Serves 4", text(main, R.id.time_text_grid));
        assertEquals(4.5f, ((RatingBar) main.findViewById(R.id.ratingBar)).getRating(), 0.01);
        assertEquals(R.drawable.mt_favoutline, icon(main, R.id.recipe_img));

        // Ingredient rows alternate backgrounds: row 0 gets new_even_color, and row 1 has no
        // background drawable at all.
        View first = row(fragment, "ingredients", 0);
        View second = row(fragment, "ingredients", 1);
        assertEquals("2 tbsp soy sauce", text(second, R.id.ingretextPOP));
        assertEquals(R.drawable.mt_shoppingadd, icon(first, R.id.imagePlus));
        assertEquals(app.getColor(R.color.new_even_color), ((ColorDrawable) first.findViewById(R.id.rel_ingretextBG).getBackground()).getColor());
        assertNull(second.findViewById(R.id.rel_ingretextBG).getBackground());
        ViewGroup steps = row(fragment, "directions").findViewById(R.id.lindir);
        // The directions row holds one child view per step, three for this recipe, each numbered
        // from 1.
        assertEquals(3, steps.getChildCount());
        assertEquals(List.of("1", "Toss the salmon with soy sauce and honey."), texts(steps.getChildAt(0), R.id.ingreCount, R.id.ingretextPOP1212));
        assertEquals("3", text(steps.getChildAt(2), R.id.ingreCount));

        assertEquals(List.of("41%", "27%", "32%"), texts(row(fragment, "composition"), R.id.carbs_perentage, R.id.protein_perentage, R.id.fat_perentage));
        assertEquals(List.of("290", "10", "20", "30"), texts(row(fragment, "calorie"), R.id.val_cal, R.id.val_fat, R.id.val_protien, R.id.val_carbs));
        View cocktail = row(fragment, "cocktailItem");
        // A recipe with no strength, origin or pot size hides those three cards, while its
        // equipment list still shows one item.
        for (int empty : new int[]{R.id.strength_card, R.id.origin_card, R.id.pot_size_card}) {
            assertEquals(View.GONE, cocktail.findViewById(empty).getVisibility());
        }
        assertEquals(List.of("Air fryer"), equipment(cocktail));

        // The comment total arrives later than the screen opens, so it is read by reflection until
        // it becomes "1".
        waitFor("the comments", () -> "1".equals(commentCount(fragment)));
        waitFor("the attributes", () -> "A light 290-calorie bowl with 20 g of protein.".equals(text(row(fragment, "info"), R.id.infoTitleDesc)));
        assertEquals(List.of(SALMON, "air-fryer-salmon-rice-bowl"), texts(row(fragment, "info"), R.id.commentsTitle, R.id.commentsWriteNew));

        // Salmon is the second recipe browsed and more than three follow: the strip starts at it.
        RecyclerView related = row(fragment, "related").findViewById(R.id.catlist_recycleView);
        assertEquals(MainActivity.recipeList.size() - 1, related.getAdapter().getItemCount());
        assertEquals(SALMON, text(card(related, 0), R.id.dishname));
        RecyclerView explore = row(fragment, "explore").findViewById(R.id.catlist_recycleView);
        // The explore strip shows one card for each category the activity holds.
        assertEquals(activity.exploreCategories.size(), explore.getAdapter().getItemCount());

        // Tapping comment_rel in the info row opens the recipe's page at the recipes.example
        // recipe path for its code.
        row(fragment, "info").findViewById(R.id.comment_rel).performClick();
        waitFor("the attribute's page", () -> shown(activity) instanceof WebViewFragment);
        assertEquals("https://recipes.example/recipe/air-fryer-salmon-rice-bowl", shown(activity).getArguments().getString("url"));
    }

    @Test
    public void fallbacksAndTheCocktailReachedThroughExplore() {
        // German is stored before start so that the share text is the plain, non-English form.
        prefs.edit().putString("lang", "de").commit();
        MainActivity activity = start(true);
        // One share target is registered so that the chooser has an app to offer.
        addShareTargets(activity, "com.whatsapp");
        // Neither duration nor servings: the app's name.
        RecipeFragment fragment = openRecipe(activity, "Air Fryer Spiced Nuts");
        assertEquals(app.getString(R.string.app_name), text(row(fragment, "mainImg"), R.id.time_text_grid));
        // Not English: the plain share text.
        row(fragment, "share").findViewById(R.id.shareView).performClick();
        Intent only = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Air Fryer Spiced Nuts \n" + app.getString(R.string.share_recipe_message) + " Air Fryer Recipes \n"
                + "http://recipeshare.example/recipe/air-fryer-spiced-nuts \n #recipeshare", only.getStringExtra(Intent.EXTRA_TEXT));
        // The last recipe browsed has fewer than four from it on: the whole list is shown.
        RecyclerView related = row(fragment, "related").findViewById(R.id.catlist_recycleView);
        assertEquals(MainActivity.recipeList.size(), related.getAdapter().getItemCount());
        assertEquals("Crispy Air Fryer Chicken Thighs", text(card(related, 0), R.id.dishname));

        // Explore position 0 is Desserts, which opens a web page. Back then returns to the recipe
        // so that position 3 can be tapped.
        exploreCard(fragment, 0).performClick();
        waitFor("the desserts page", () -> shown(activity) instanceof WebViewFragment);
        assertEquals("https://recipesite.example/c/desserts", shown(activity).getArguments().getString("url"));
        activity.onBackPressed();
        waitFor("the recipe", () -> shown(activity) instanceof RecipeFragment);
        exploreCard((RecipeFragment) shown(activity), 3).performClick();
        // Position 3 opens the cocktails grid, and MainActivity.recipeList ends up holding one
        // recipe. The wait checks both, so the peach spritz is opened from that one-recipe list.
        waitFor("the cocktails grid", () -> shown(activity) instanceof GridFragment && MainActivity.recipeList.size() == 1);
        // One recipe browsed: no related strip.
        fragment = openRecipe(activity, "Air Fryer Grilled Peach Spritz");
        assertEquals(View.GONE, row(fragment, "related").findViewById(R.id.catRelLayout).getVisibility());
        View cocktail = row(fragment, "cocktailItem");
        assertEquals(List.of("12% \nABV", "Italy", "Wine glass", "2"), texts(cocktail, R.id.strength__cock_Val, R.id.val_cock_origin, R.id.pot_size_Val, R.id.val_cock_Serves));
        assertEquals("Peaches caramelised in the air fryer, shaken into a bubbly spritz.", text(cocktail, R.id.descCocktailsText));
        // The items after the first are expected with a leading space.
        assertEquals(List.of("Shaker", " Jigger", " Strainer"), equipment(cocktail));
    }

    @Test
    public void bothShareButtonsOfferTheInstalledAppsInOrder() {
        MainActivity activity = start(true);
        // Six targets are registered. The asserted order shows com.garrivia.x and com.android.nfc
        // left out, and bluetooth placed first, then whatsapp, facebook and gmail.
        addShareTargets(activity, "com.garrivia.x", "com.facebook.katana", "com.google.android.gm", "com.whatsapp", "com.android.nfc", "com.android.bluetooth");
        RecipeFragment fragment = openRecipe(activity, SALMON);
        row(fragment, "share").findViewById(R.id.shareView).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(app.getString(R.string.share_Recipe), chooser.getStringExtra(Intent.EXTRA_TITLE));
        List<Intent> offered = new ArrayList<>();
        // The chooser's main intent is the first app offered and EXTRA_INITIAL_INTENTS holds the
        // rest, so collecting them in this order gives the order of the list.
        offered.add(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
        for (Object extra : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) offered.add((Intent) extra);
        List<String> packages = new ArrayList<>();
        for (Intent intent : offered) {
            packages.add(intent.getComponent().getPackageName());
            assertEquals("Enjoy '" + SALMON + "' from Air Fryer Recipes.  #recipeshare \nhttp://recipeshare.example/recipe/air-fryer-salmon-rice-bowl", intent.getStringExtra(Intent.EXTRA_TEXT));
        }
        assertEquals(List.of("com.android.bluetooth", "com.whatsapp", "com.facebook.katana", "com.google.android.gm"), packages);
        // The fourth app, gmail, gets an email type and its own subject line.
        assertEquals("message/rfc822", offered.get(3).getType());
        assertEquals(SALMON + " Air Fryer Recipes #recipeshare", offered.get(3).getStringExtra(Intent.EXTRA_SUBJECT));

        // The second share button sits in the optionsMealPlan row. Its chooser is awaited because
        // it may start after the click returns; its main intent names the same first app.
        row(fragment, "optionsMealPlan").findViewById(R.id.converter_button_layout).performClick();
        waitFor("the second chooser", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(offered.get(0).getComponent(), ((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getComponent());
    }

    @Test
    public void watchExplainsOnceThenNeedsPermissionAndPushToggle() {
        MainActivity activity = start(true);
        RecipeFragment fragment = openRecipe(activity, SALMON);
        // The first tap only explains; answering it clears firstWearNotification and posts
        // nothing.
        AlertDialog explanation = tapWatch(fragment);
        assertEquals(app.getString(R.string.watch_tutorial), shadowOf(explanation).getMessage().toString());
        explanation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(prefs.getBoolean("firstWearNotification", true));
        assertFalse(BaseValues.firstWearNotification);
        assertEquals(0, notifications().size());

        // With the permission granted but push_toggle off, the tap shows no dialog and posts
        // nothing. The same tap with the toggle on posts notification 1.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        prefs.edit().putBoolean("push_toggle", false).commit();
        assertNull(tapWatch(fragment));
        assertEquals(0, notifications().size());
        prefs.edit().putBoolean("push_toggle", true).commit();
        tapWatch(fragment);
        Notification notification = notifications().getNotification(1);
        assertEquals("Others", notification.getChannelId());
        // For this three-step recipe the wearable pages are the three steps plus a fourth page
        // whose first action is share, four in all.
        List<Notification> pages = new NotificationCompat.WearableExtender(notification).getPages();
        assertEquals(4, pages.size());
        assertEquals("Step 2 of 3", pages.get(1).extras.getString(Notification.EXTRA_TITLE_BIG));
        assertEquals("share", pages.get(3).actions[0].title.toString());
        assertTrue(texts(activity.getWindow().getDecorView()).contains(app.getString(R.string.available_on_watch)));
    }

    /** Taps the watch button (two steps); returns the dialog it opened, if any. */
    private AlertDialog tapWatch(RecipeFragment fragment) {
        // Compared after the tap, so an older dialog left from an earlier tap is not taken as new;
        // null means the tap opened none.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        row(fragment, "optionsMealPlan").findViewById(R.id.follow_button_layout).performClick();
        // 25 idle calls let both steps of the watch handling finish before the dialog and
        // notifications are checked.
        for (int i = 0; i < 25; i++) idle();
        return ShadowAlertDialog.getLatestAlertDialog() == before ? null : ShadowAlertDialog.getLatestAlertDialog();
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class));
    }

    /**
     * Registers one activity per package that answers ACTION_SEND for text/plain, so these apps
     * appear as share targets to the package manager. addActivityIfNotPresent keeps a package from
     * being added twice.
     */
    private static void addShareTargets(MainActivity activity, String... packages) {
        for (String pkg : packages) {
            ComponentName component = new ComponentName(pkg, pkg + ".Share");
            shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, IntentFilter.create(Intent.ACTION_SEND, "text/plain"));
        }
    }

    private static View exploreCard(RecipeFragment fragment, int position) {
        // Returns the clickable part of the explore card at position.
        return card(row(fragment, "explore").findViewById(R.id.catlist_recycleView), position).findViewById(R.id.favourite_button_layout);
    }

    /**
     * Reads the text of every equipment card in adapter order, scrolling each one into view
     * through card.
     */
    private static List<String> equipment(View cocktail) {
        RecyclerView list = cocktail.findViewById(R.id.cocktailEquips);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) items.add(text(card(list, i), R.id.cocktailEquipText));
        return items;
    }

    /**
     * Scrolls to the position and idles so the holder is bound; if it is still unbound, the null
     * holder fails the test with an exception.
     */
    private static View card(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Overloads texts(View) from the base class: given ids, it returns those views' texts in the
     * order asked.
     */
    private static List<String> texts(View parent, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) texts.add(text(parent, id));
        return texts;
    }

    static int icon(View parent, int id) {
        // Returns the resource id the ImageView's drawable was created from, so icons can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The first column of the rows found in one of the app's databases. */
    static List<String> query(String database, String sql, String... args) {
        // Opened read-only on each call, so checks cannot change the rows they read.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ApplicationProvider.getApplicationContext().getDatabasePath(database).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) rows.add(cursor.getString(0));
        }
        db.close();
        return rows;
    }

    /** The comment total in the adapter's private field. */
    private static String commentCount(RecipeFragment fragment) {
        try {
            // The adapter's comments field is private, so reflection reads it. null means the
            // comments have not arrived yet, and the caller's wait keeps going.
            java.lang.reflect.Field field = RecipeDetailAdapter.class.getDeclaredField("comments");
            field.setAccessible(true);
            UserComments comments = (UserComments) field.get(((RecyclerView) fragment.getView()).getAdapter());
            return comments == null ? null : comments.getTotal_count();
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test as an AssertionError carrying the
            // reflective cause.
            throw new AssertionError(e);
        }
    }
}
