/*
 * Drives MainActivity from launch through AppTestBase's helpers against the local test server.
 * Each test sets the onboarding flag, builds the activity, and runs the main looper until loading
 * or navigation settles before asserting. The tests check four things: the home grid fills from
 * the server's recipes; a deeplinkURL extra opens a WebViewFragment; a stopped server leaves the
 * grid empty with the loading_failed message; and bottom-bar tabs stack over the grid, so back
 * returns to it and, from the grid, finishes the activity.
 */
package com.garrivia.chickenfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.MainFragments.CollectionsFragment;
import com.garrivia.chickenfree.MainFragments.GridFragment;
import com.garrivia.chickenfree.MainFragments.ShoppingList;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import air.fryer.oven.recipes.R;

/** Job A: the app's start from MainActivity, its home grid, deep links, the bottom bar and back. */
public class AppStartTest extends AppTestBase {

    @Test
    public void onboardedStartListsTheServersRecipesOnTheHomeGrid() {
        MainActivity activity = start(true);
        RecyclerView grid = activity.findViewById(R.id.gridRecycler);
        // The grid fills only after the background request returns, so waitFor keeps idling the
        // main looper until the adapter has an item.
        waitFor("the home grid", () -> grid.getAdapter().getItemCount() > 0);
        assertTrue(shown(activity) instanceof GridFragment);
        assertTrue(texts(grid).contains("Air Fryer Salmon Rice Bowl"));
        // The adapter count must equal the static MainActivity.recipeList, which AppTestBase
        // resets before each test.
        assertEquals(grid.getAdapter().getItemCount(), MainActivity.recipeList.size());
        assertTrue(MainActivity.recipeList.stream().anyMatch(r -> r.getRecipeName().equals("Air Fryer Grilled Peach Spritz")));
        assertTrue(activity.exploreCategories.stream().anyMatch(c -> c.getDbname().equals("https://recipesite.example/c/desserts")));
        assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());
    }

    @Test
    public void deeplinkExtraOpensThatPage() {
        // This test builds the activity itself to pass an intent, so it writes the onboarding flag
        // that start() would otherwise write.
        prefs.edit().putBoolean("onboarding", true).commit();
        Intent intent = new Intent(app, MainActivity.class).putExtra("deeplinkURL", "recipes.example/cookingmode");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        assertTrue(shown(activity) instanceof WebViewFragment);
        // The extra carries no scheme, yet the page opens at its https form.
        assertEquals("https://recipes.example/cookingmode", shown(activity).getArguments().getString("url"));
    }

    @Test
    public void stoppedServerShowsTheFailureMessage() {
        // Stopping before launch makes the first grid request fail.
        server.stop();
        MainActivity activity = start(true);
        TextView message = activity.findViewById(R.id.gridMessage);
        waitFor("the failure message", () -> message.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.loading_failed), message.getText().toString());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.gridRecycler)).getAdapter().getItemCount());
    }

    @Test
    public void bottomBarTabsOpenOverTheHomeGridAndBackFromItFinishes() {
        MainActivity activity = start(true);
        // Each pair is a tab's view id and the fragment class it should show.
        Object[][] tabs = {{R.id.tab_collections, CollectionsFragment.class}, {R.id.tab_shopping, ShoppingList.class}};
        for (Object[] tab : tabs) {
            activity.findViewById((Integer) tab[0]).performClick();
            idle();
            assertEquals(tab[1], shown(activity).getClass());
            // Back from a tab pops to the grid rather than finishing.
            activity.onBackPressed();
            idle();
            assertEquals(GridFragment.class, shown(activity).getClass());
        }
        activity.findViewById(R.id.tab_shopping).performClick();
        activity.findViewById(R.id.tab_home).performClick();
        idle();
        assertEquals(GridFragment.class, shown(activity).getClass());
        assertFalse(activity.isFinishing());
        // With the grid shown there is nothing left to pop, so back finishes the activity.
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
    }
}
