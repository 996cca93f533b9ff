/*
 * Drives the recipe screen under Robolectric. Each test starts MainActivity, opens a recipe by
 * name, taps one control, and checks either the arguments of the fragment shown next or the intent
 * the activity started. The args and back helpers wait for a fragment type to be on top before
 * reading it, so one test can chain tap, check, pop back and tap again on the same activity.
 * BaseValues.newTransition is a static flag shared by every test: one test clears it to take the
 * fragment-manager path, and the After hook sets it back.
 */
package com.garrivia.chickenfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Activities.ImportActivity;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.MainFragments.GridFragment;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.OtherFragments.AddToMealPlannerFragment;
import com.garrivia.chickenfree.OtherFragments.Tutorial_Slider;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import air.fryer.oven.recipes.R;

/** Jobs 11 to 14: taps on the recipe screen that open another screen. */
public class RecipeNavigationTest extends AppTestBase {

    /**
     * Most tests open this recipe; its code, air-fryer-chicken-thighs, is what the asserted URLs
     * and extras carry.
     */
    private static final String THIGHS = "Crispy Air Fryer Chicken Thighs";

    @After
    public void resetTransition() {
        // newTransition is static, so without this reset the false set in
        // theFragmentPathRecordsTheRelatedPosition would carry into whichever test runs next.
        BaseValues.newTransition = true;
    }

    /**
     * Waits until the shown fragment is an instance of type, then returns its arguments. Reading
     * before the wait passes would return the bundle of the screen that was shown before the tap.
     */
    private static Bundle args(MainActivity activity, Class<?> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(shown(activity)));
        return shown(activity).getArguments();
    }

    /**
     * Pops the nav controller's back stack and returns the recipe screen once it is on top again,
     * so callers can find rows on it for the next tap.
     */
    private static RecipeFragment back(MainActivity activity) {
        activity.navController.popBackStack();
        waitFor("the recipe screen", () -> shown(activity) instanceof RecipeFragment);
        return (RecipeFragment) shown(activity);
    }

    /**
     * Clicks the child with the given id inside the first card of a strip whose texts include
     * text. Each position is scrolled to and idled before its holder is requested, because
     * RecyclerView binds only views near the visible range. A null holder is skipped, and an
     * AssertionError is thrown if no card matches.
     */
    private static void tapCard(View strip, String text, int id) {
        RecyclerView list = strip.findViewById(R.id.catlist_recycleView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && texts(holder.itemView).contains(text)) {
                holder.itemView.findViewById(id).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no card " + text);
    }

    /**
     * Returns the latest dialog Robolectric recorded; it is the dialog this tap opened only if the
     * tap opened one.
     */
    private static AlertDialog forkDialog(RecipeFragment fragment) {
        row(fragment, "optionsStartCooking").findViewById(R.id.fork_button_layout).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void startCookingAndReportOpenTheirPagesForTheRecipe() {
        MainActivity activity = start(true);
        RecipeFragment fragment = openRecipe(activity, THIGHS);
        // In the start-cooking row, the view under favourite_button_layout opens the cooking page:
        // a web view whose url hides its toolbar and which has cookingmode set, while the
        // activity's top bar is hidden.
        row(fragment, "optionsStartCooking").findViewById(R.id.favourite_button_layout).performClick();
        Bundle cooking = args(activity, WebViewFragment.class);
        assertTrue(cooking.getString("url").contains("?code=air-fryer-chicken-thighs&hidetoolbar=true&lang=en&country="));
        assertEquals(THIGHS, cooking.getString("title"));
        assertTrue(cooking.getBoolean("cookingmode"));
        assertEquals(View.GONE, activity.topBar.getVisibility());

        // The report link in the dmca row opens the same recipe code, but without hidetoolbar, so
        // that page keeps its toolbar.
        row(back(activity), "dmca").findViewById(R.id.report_rel).performClick();
        String report = args(activity, WebViewFragment.class).getString("url");
        assertTrue(report.contains("?code=air-fryer-chicken-thighs&lang=en&country="));
        assertFalse(report.contains("hidetoolbar"));
    }

    @Test
    public void forkAsksOnceThenConfirmsAndOpensTheRecipeForEditing() {
        MainActivity activity = start(true);
        RecipeFragment fragment = openRecipe(activity, THIGHS);
        // On the first fork the question dialog shows; even its negative button leads to
        // ImportActivity. It clears first_fork both in BaseValues and in preferences, so the
        // question is not asked again.
        forkDialog(fragment).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        Intent first = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImportActivity.class.getName(), first.getComponent().getClassName());
        assertFalse(BaseValues.first_fork);
        assertFalse(prefs.getBoolean("first_fork", true));

        // With first_fork now false, the same tap shows the plain confirm dialog instead.
        AlertDialog confirm = forkDialog(fragment);
        assertEquals("A copy of this recipe will open for editing.", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent fork = shadowOf(activity).getNextStartedActivity();
        assertEquals("Edit your recipe", fork.getStringExtra("title"));
        assertEquals("nativeImport", fork.getStringExtra("source"));
        // The url extra is the recipe code with isnative=1 appended, not a full address.
        assertEquals("air-fryer-chicken-thighs&isnative=1", fork.getStringExtra("url"));

        // Building ImportActivity from the captured intent gives it the extras the fork started it
        // with. The name is awaited because it fills only after setup, and the other fields are
        // read after it.
        ImportActivity editor = Robolectric.buildActivity(ImportActivity.class, fork).setup().get();
        TextView name = editor.findViewById(R.id.importName);
        waitFor("the recipe to edit", () -> name.getText().length() > 0);
        assertEquals(THIGHS, name.getText().toString());
        assertTrue(((TextView) editor.findViewById(R.id.importIngredients)).getText().toString().startsWith("8 chicken thighs, skin on\n1 1/2 tbsp olive oil"));
        assertTrue(((TextView) editor.findViewById(R.id.importDirections)).getText().toString().startsWith("Pat the thighs dry"));
        assertEquals("Edit your recipe", ((TextView) editor.findViewById(R.id.importStatus)).getText().toString());
    }

    @Test
    public void yesToTheFirstForkOpensTheTutorial() {
        MainActivity activity = start(true);
        forkDialog(openRecipe(activity, THIGHS)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Tutorial_Slider.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(BaseValues.first_fork);
        assertFalse(prefs.getBoolean("first_fork", true));
    }

    @Test
    public void relatedRecipesOpenInTheRecipeScreenAndPartnerOnesLoadFromTheServer() {
        MainActivity activity = start(true);
        RecipeFragment fragment = openRecipe(activity, THIGHS);
        // Both screens are RecipeFragment, so the wait checks the shown instance differs from the
        // original to tell the new screen from the old.
        tapCard(row(fragment, "related"), "Air Fryer Salmon Rice Bowl", R.id.grid_card);
        waitFor("the related recipe", () -> shown(activity) != fragment && shown(activity) instanceof RecipeFragment);
        assertEquals("Air Fryer Salmon Rice Bowl", ((Recipe) shown(activity).getArguments().getSerializable("recipe")).getRecipeName());

        RecipeFragment salmon = (RecipeFragment) shown(activity);
        // Partner cards load their recipe from the test server before opening. The request log
        // must hold a query for partner-wings, and it is passed as the failure message so a miss
        // shows what was requested.
        tapCard(row(salmon, "related"), "Partner's Honey Garlic Wings", R.id.grid_card);
        waitFor("the partner recipe", () -> shown(activity) != salmon && shown(activity) instanceof RecipeFragment);
        assertTrue(server.requestLog().toString(), server.requestLog().stream().anyMatch(q -> q.contains("partner-wings&type=recipe&lang=en")));
        assertEquals("Partner's Honey Garlic Wings", ((Recipe) shown(activity).getArguments().getSerializable("recipe")).getRecipeName());
    }

    @Test
    public void theFragmentPathRecordsTheRelatedPosition() {
        MainActivity activity = start(true);
        RecipeFragment fragment = openRecipe(activity, THIGHS);
        // With newTransition false, the tap opens the recipe in the child fragment manager of the
        // host fragment in frame_container rather than through the nav controller. For that
        // reason, the opened fragment is looked up there.
        BaseValues.newTransition = false;
        tapCard(row(fragment, "related"), "Air Fryer Grilled Peach Spritz", R.id.grid_card);
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        waitFor("the related recipe", () -> host.getChildFragmentManager().findFragmentById(R.id.frame_container) != fragment);
        Fragment opened = host.getChildFragmentManager().findFragmentById(R.id.frame_container);
        assertEquals("Air Fryer Grilled Peach Spritz", ((Recipe) opened.getArguments().getSerializable("recipe")).getRecipeName());
        // The peach spritz card is at adapter position 3 in the related strip, and the activity
        // records that position.
        assertEquals(3, activity.lastRelatedRecipePosition);
    }

    @Test
    public void exploreCategoriesAndTheDockedAdOpenTheirTargets() {
        MainActivity activity = start(true);
        RecipeFragment fragment = openRecipe(activity, THIGHS);
        // Chicken opens the category grid with the chicken category, whereas Desserts opens a web
        // page, so both kinds of explore target are checked.
        tapCard(row(fragment, "explore"), "Chicken", R.id.favourite_button_layout);
        Bundle grid = args(activity, GridFragment.class);
        assertEquals("chicken", ((Category) grid.getSerializable("category")).getDbname());

        tapCard(row(back(activity), "explore"), "Desserts", R.id.favourite_button_layout);
        Bundle site = args(activity, WebViewFragment.class);
        assertEquals("https://recipesite.example/c/desserts", site.getString("url"));
        assertEquals("Desserts", site.getString("title"));

        // With no deeplink set, the docked ad opens the cooking-mode address with ?code= and the
        // recipe code.
        row(back(activity), "nativead").findViewById(R.id.relTapNativeAd).performClick();
        assertEquals("https://recipes.example/cookingmode?code=air-fryer-chicken-thighs", args(activity, WebViewFragment.class).getString("url"));

        RecipeFragment again = back(activity);
        View ad = row(again, "nativead");
        // nativeDeeplink is set after the row is bound but before the tap, so the address is read
        // at tap time. The https scheme is prefixed, and the code is joined with & because the
        // deeplink already has a query.
        again.nativeDeeplink = "recipes.example/cookingmode?from=dock";
        ad.findViewById(R.id.relTapNativeAd).performClick();
        assertEquals("https://recipes.example/cookingmode?from=dock&code=air-fryer-chicken-thighs", args(activity, WebViewFragment.class).getString("url"));
    }

    @Test
    public void theMealPlannerOpensWithTheRecipeWhenLoggedIn() {
        // Committed before start, so the logged-in flag is already stored when the app reads it.
        prefs.edit().putBoolean("google_logged_in", true).commit();
        MainActivity activity = start(true);
        RecipeFragment fragment = openRecipe(activity, THIGHS);
        row(fragment, "mainImg").findViewById(R.id.mealplan_button_layout).performClick();
        Recipe planned = (Recipe) args(activity, AddToMealPlannerFragment.class).getSerializable("recipe");
        // assertSame: the planner receives the very Recipe object held in the recipe screen's
        // arguments, not an equal copy.
        assertSame(fragment.getArguments().getSerializable("recipe"), planned);
    }
}
