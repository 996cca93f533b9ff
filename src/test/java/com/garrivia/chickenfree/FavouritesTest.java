/*
 * Covers the heart button on the recipe screen's mainImg row and the collections sheet it opens on
 * MainActivity. The first test checks that a first favourite raises three preference counters, is
 * stored and synced, and offers only the create-collection card. The second checks that, once
 * favRecipeCount is 1 and purchased is unset, the heart shows a PremiumDialog and stores nothing.
 * The third walks a signed-in user through creating, toggling and removing a collection and then
 * unfavouriting. tapHeart, card, heading, type and editorButton wrap the sheet's views, and query
 * reads recipes.db through RecipeViewTest.
 */
package com.garrivia.chickenfree;

import static com.garrivia.chickenfree.RecipeViewTest.icon;
import static com.garrivia.chickenfree.RecipeViewTest.text;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.MainFragments.GridFragment;
import com.garrivia.chickenfree.MainFragments.OnboardingSlideFragment;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import air.fryer.oven.recipes.R;
import premium.PremiumDialog;

/** Favourites and collections from the recipe screen's heart. */
public class FavouritesTest extends AppTestBase {

    /**
     * The name tapped on the grid and the code the server and tables key this recipe by.
     */
    private static final String SALMON = "Air Fryer Salmon Rice Bowl";
    private static final String SALMON_CODE = "air-fryer-salmon-rice-bowl";

    @Test
    public void firstFavouriteIsStoredSyncedAndOffersCollections() {
        MainActivity activity = start(true);
        RecipeFragment fragment = openRecipe(activity, SALMON);
        tapHeart(activity, fragment);
        assertEquals(R.drawable.favred, icon(row(fragment, "mainImg"), R.id.recipe_img));
        assertEquals(1, prefs.getInt("favRecipeCount", 0));
        assertEquals(1, prefs.getInt("favcount", 0));
        assertEquals(1, prefs.getInt("recipeFavCount", 0));
        // The status||'|'||synced expression gives one string per row; '1|1' means favourited and
        // uploaded, awaited because the upload runs in the background.
        waitFor("the favourite synced", () -> List.of("1|1").equals(query("SELECT status || '|' || synced FROM favourites WHERE code = ?", SALMON_CODE)));
        assertTrue(server.requestLog().stream().anyMatch(r -> r.startsWith("type=setFavourite&page=" + SALMON_CODE + "&favstatus=1")));

        // While no collection holds the recipe, the heading reads Cancel and the sheet has only
        // the create card.
        assertEquals(app.getString(R.string.cancel), heading(activity));
        assertEquals(1, ((ViewGroup) card(activity, 0).getParent()).getChildCount());
        assertEquals(app.getString(R.string.createNewCollection), text(card(activity, 0), R.id.dishname));

        // Back closes the sheet first; reopened, the heart comes from the favourites table.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.collectionsSheet.getVisibility());
        assertTrue(shown(activity) instanceof RecipeFragment);
        activity.onBackPressed();
        waitFor("the grid", () -> shown(activity) instanceof GridFragment);
        // Reopening builds a new fragment, so its red heart must come from the stored favourite.
        assertEquals(R.drawable.favred, icon(row(openRecipe(activity, SALMON), "mainImg"), R.id.recipe_img));
    }

    @Test
    public void furtherFavouritesNeedAPurchaseAndReviewCountStopsAtTen() {
        // A favRecipeCount of 1 means the free favourite is used; recipeFavCount at 4 becomes 5
        // with this tap.
        prefs.edit().putInt("favRecipeCount", 1).putInt("recipeFavCount", 4).commit();
        MainActivity activity = start(true);
        RecipeFragment fragment = openRecipe(activity, SALMON);
        row(fragment, "mainImg").findViewById(R.id.favourite_button_layout).performClick();
        waitFor("the premium offer", () -> ShadowDialog.getLatestDialog() instanceof PremiumDialog && ShadowDialog.getLatestDialog().isShowing());
        // The refused tap leaves the outline heart and an empty favourites table.
        assertEquals(R.drawable.mt_favoutline, icon(row(fragment, "mainImg"), R.id.recipe_img));
        assertEquals(List.of(), query("SELECT code FROM favourites"));
        assertEquals(View.GONE, activity.collectionsSheet.getVisibility());
        // The fifth counted tap asks for a review again (no store answers here).
        assertEquals(5, prefs.getInt("recipeFavCount", 0));
        // Upgrade opens the premium page.
        ShadowDialog.getLatestDialog().findViewById(R.id.upgradeButton).performClick();
        waitFor("the premium page", () -> shown(activity) instanceof WebViewFragment);
        // Upgrade opens this URL in the web view, and back returns to the very same fragment
        // instance.
        assertEquals("https://recipes.example/premium", shown(activity).getArguments().getString("url"));
        activity.onBackPressed();
        waitFor("back on the recipe", () -> shown(activity) == fragment);

        // With purchased set the heart works again, and recipeFavCount stays at 10 instead of
        // rising.
        prefs.edit().putBoolean("purchased", true).putInt("recipeFavCount", 10).commit();
        tapHeart(activity, fragment);
        assertEquals(List.of(SALMON_CODE), query("SELECT code FROM favourites WHERE status = 1"));
        // The stored favourite moves favRecipeCount from 1 to 2.
        assertEquals(2, prefs.getInt("favRecipeCount", 0));
        assertEquals(10, prefs.getInt("recipeFavCount", 0));
    }

    @Test
    public void collectionsToggleCreateAndRemoveTheFavourite() {
        MainActivity activity = start(true);
        RecipeFragment fragment = openRecipe(activity, SALMON);
        tapHeart(activity, fragment);
        // Not yet signed in, the create card leads to the sign-up page with signUp set to "true".
        card(activity, 0).performClick();
        waitFor("the sign-up page", () -> shown(activity) instanceof OnboardingSlideFragment);
        assertEquals("true", shown(activity).getArguments().getString("signUp"));
        shown(activity).getView().findViewById(R.id.cardGoogle).performClick();
        waitFor("back on the recipe", () -> shown(activity) instanceof RecipeFragment);
        // The Google card brings back a new RecipeFragment, so the reference is refreshed.
        fragment = (RecipeFragment) shown(activity);

        // Signed in: the heart of a favourite opens the sheet at Remove, and create opens the editor.
        tapHeart(activity, fragment);
        assertEquals(app.getString(R.string.remove), heading(activity));
        card(activity, 0).performClick();
        assertEquals(View.VISIBLE, activity.collectionsView.getVisibility());
        // The editor's button reads Cancel while the name is empty and Done once a new name is
        // typed.
        assertEquals(app.getString(R.string.cancel), type(activity, ""));
        assertEquals(app.getString(R.string.done_label), type(activity, "Weeknight"));
        editorButton(activity).performClick();
        assertEquals(View.GONE, activity.collectionsView.getVisibility());
        // Creating the collection adds the recipe to it, and the row's synced flag turns 1 once
        // the upload succeeds.
        waitFor("the collection synced", () -> List.of("1").equals(query("SELECT synced FROM collection_recipes WHERE name = 'Weeknight' AND code = ?", SALMON_CODE)));
        assertTrue(server.requestLog().stream().anyMatch(r -> r.startsWith("code=" + SALMON_CODE + "&added_time=") && r.endsWith("&collections=Weeknight")));

        tapHeart(activity, fragment);
        // The sheet now holds the create card followed by the Weeknight card.
        assertEquals(2, ((ViewGroup) card(activity, 0).getParent()).getChildCount());
        View weeknight = card(activity, 1);
        assertEquals("Weeknight", text(weeknight, R.id.dishname));
        // plusimg is visible while the recipe is in that collection.
        assertEquals(View.VISIBLE, weeknight.findViewById(R.id.plusimg).getVisibility());
        // The log size before the toggle marks where to look, so earlier requests can't satisfy
        // the removal wait.
        int requests = server.requestLog().size();
        // Tapping the thumbnail takes the recipe out at once, and the heading goes back to Remove.
        weeknight.findViewById(R.id.thumb1_card).performClick();
        assertEquals(View.INVISIBLE, weeknight.findViewById(R.id.plusimg).getVisibility());
        assertEquals(List.of(), query("SELECT name FROM collection_recipes WHERE code = ?", SALMON_CODE));
        assertEquals(app.getString(R.string.remove), heading(activity));
        // The removal is sent as an empty collections parameter.
        waitFor("the removal synced", () -> server.requestLog().subList(requests, server.requestLog().size()).stream().anyMatch(r -> r.endsWith("&collections=")));
        // Tapping again puts the recipe back and turns the heading to Done.
        weeknight.findViewById(R.id.thumb1_card).performClick();
        assertEquals(List.of("Weeknight"), query("SELECT name FROM collection_recipes WHERE code = ?", SALMON_CODE));
        assertEquals(app.getString(R.string.done_label), heading(activity));
        // Done while the recipe is in a collection only closes the sheet.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.collectionsSheet.findViewById(R.id.cat_rel22).performClick();
        assertEquals(View.GONE, activity.collectionsSheet.getVisibility());
        // assertSame proves no confirmation dialog opened.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        // An existing name keeps the editor at Cancel.
        tapHeart(activity, fragment);
        card(activity, 0).performClick();
        // A name that already exists keeps the button at Cancel, so no second collection is made.
        assertEquals(app.getString(R.string.cancel), type(activity, "Weeknight"));
        editorButton(activity).performClick();
        assertEquals(List.of("Weeknight"), query("SELECT name FROM collections"));

        // Remove on a favourite's sheet, confirmed, unfavourites it everywhere.
        tapHeart(activity, fragment);
        // With the heading at Remove, the same view opens a confirmation whose positive button
        // unfavourites.
        activity.collectionsSheet.findViewById(R.id.cat_rel22).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.GONE, activity.collectionsSheet.getVisibility());
        assertEquals(R.drawable.mt_favoutline, icon(row(fragment, "mainImg"), R.id.recipe_img));
        // The -1 default tells a reset counter of 0 from a missing key.
        assertEquals(0, prefs.getInt("favRecipeCount", -1));
        assertEquals(List.of(), query("SELECT name FROM collection_recipes"));
        // Synced again once the server took favstatus=0.
        waitFor("the removal synced", () -> List.of("0|1").equals(query("SELECT status || '|' || synced FROM favourites WHERE code = ?", SALMON_CODE)));
    }

    /** Taps the heart (two steps) and waits for the collections sheet. */
    private static void tapHeart(MainActivity activity, RecipeFragment fragment) {
        row(fragment, "mainImg").findViewById(R.id.favourite_button_layout).performClick();
        waitFor("the collections sheet", () -> activity.collectionsSheet.getVisibility() == View.VISIBLE);
    }

    private static View card(MainActivity activity, int n) {
        // Cards are the children of linCollections in order; index 0 is the create card in these
        // tests.
        return ((ViewGroup) activity.collectionsSheet.findViewById(R.id.linCollections)).getChildAt(n);
    }

    private static String heading(MainActivity activity) {
        return text(activity.collectionsSheet, R.id.catHeading2);
    }

    /** Types a name in the new-collection editor; returns its button's label. */
    private static String type(MainActivity activity, String name) {
        ((EditText) activity.collectionsView.findViewById(R.id.newCollectionEdittext)).setText(name);
        // The label is read straight after setText, so the button must update as the text changes.
        return text(activity.collectionsView, R.id.moreButton);
    }

    private static View editorButton(MainActivity activity) {
        return activity.collectionsView.findViewById(R.id.moreCardView);
    }

    private static List<String> query(String sql, String... args) {
        // All favourite and collection tables live in recipes.db.
        return RecipeViewTest.query("recipes.db", sql, args);
    }
}
