/*
 * Tests adding and removing shopping-list ingredients from the recipe screen, checking three
 * places each time: the icons and labels on screen, the rows in shoppinglist.db, and the requests
 * the test server logged. stored and logged read those two stores, while confirm drives the
 * add-all or remove-all dialog. The database keeps its rows across screens within a test, so
 * reopening a recipe checks that the screen rebuilds its state from them.
 */
package com.garrivia.chickenfree;

import static com.garrivia.chickenfree.RecipeViewTest.icon;
import static com.garrivia.chickenfree.RecipeViewTest.text;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import app.recipedetail.RecipeDetailAdapter;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.MainFragments.GridFragment;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.MainFragments.ShoppingList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import air.fryer.oven.recipes.R;

/** The shopping list from the recipe screen: one ingredient, add all and remove all. */
public class ShoppingListTest extends AppTestBase {

    private static final String SALMON = "Air Fryer Salmon Rice Bowl";
    private static final String NUTS = "Air Fryer Spiced Nuts";

    @Test
    public void ingredientTapTogglesItAndViewOpensTheList() {
        MainActivity activity = start(true);
        RecipeFragment fragment = openRecipe(activity, SALMON);
        View screen = activity.getWindow().getDecorView();
        // Shared start of the server request for ingredient 0; true or false is appended for the
        // add and the removal.
        String request = "shoppinglist&code=air-fryer-salmon-rice-bowl&ingredient=1%20lb%20salmon%20fillet,%20cubed&added=";

        tapIngredient(fragment, 0);
        assertEquals(R.drawable.mt_shoppingadded, icon(row(fragment, "ingredients", 0), R.id.imagePlus));
        assertTrue(texts(screen).contains(app.getString(R.string.shoppinglist_added)));
        waitFor("the server told of the add", () -> logged(request + "true"));
        assertEquals(List.of("1 lb salmon fillet, cubed"), stored(SALMON));

        readMessages();
        tapIngredient(fragment, 0);
        assertEquals(R.drawable.mt_shoppingadd, icon(row(fragment, "ingredients", 0), R.id.imagePlus));
        assertTrue(texts(screen).contains(app.getString(R.string.shoppinglist_removed)));
        waitFor("the server told of the removal", () -> logged(request + "false"));
        assertEquals(List.of(), stored(SALMON));

        readMessages();
        tapIngredient(fragment, 0);
        ArrayList<View> action = new ArrayList<>();
        // findViewsWithText can match several views, and the last match is clicked.
        screen.findViewsWithText(action, app.getString(R.string.view_shop_list), View.FIND_VIEWS_WITH_TEXT);
        action.get(action.size() - 1).performClick();
        waitFor("the shopping list", () -> shown(activity) instanceof ShoppingList);
        ListView list = (ListView) shown(activity).getView();
        assertEquals(1, list.getAdapter().getCount());
        // Each list item is the ingredient followed by its recipe's name in parentheses.
        assertEquals("1 lb salmon fillet, cubed (" + SALMON + ")", list.getAdapter().getItem(0));
    }

    @Test
    public void addAllStoresTheRestWithoutApostrophesAndRemoveAllUndoesIt() {
        MainActivity activity = start(true);
        RecipeFragment fragment = openRecipe(activity, NUTS);
        tapIngredient(fragment, 0);

        // No leaves only the ingredient added by hand; yes then adds the other two.
        confirm(fragment, false);
        assertEquals(List.of("2 cups mixed nuts"), stored(NUTS));
        confirm(fragment, true);
        // One ingredient is stored with its apostrophe removed, as the test name states.
        assertEquals(List.of("2 cups mixed nuts", "1 tsp Lawrys seasoned salt", "1 tbsp maple syrup"), stored(NUTS));
        assertAll(fragment, true);
        // Add-all is logged with ingredient=1 instead of an ingredient's text.
        waitFor("the server told of add-all", () -> logged("shoppinglist&code=air-fryer-spiced-nuts&ingredient=1&added=true"));

        // Reopened, the recipe finds every ingredient, the one stored without its apostrophe too.
        activity.onBackPressed();
        waitFor("the grid", () -> shown(activity) instanceof GridFragment);
        fragment = openRecipe(activity, NUTS);
        assertAll(fragment, true);

        // With every ingredient added, the same button removes all of them on yes.
        confirm(fragment, true);
        assertEquals(List.of(), stored(NUTS));
        assertAll(fragment, false);
        waitFor("the server told of remove-all", () -> logged("shoppinglist&code=air-fryer-spiced-nuts&ingredient=1&added=false"));
    }

    @Test
    public void saveIngredientCommentsAddsEachMissingIngredientOnce() {
        MainActivity activity = start(true);
        RecipeFragment fragment = openRecipe(activity, NUTS);
        tapIngredient(fragment, 1);
        RecipeDetailAdapter adapter = (RecipeDetailAdapter) ((RecyclerView) fragment.getView()).getAdapter();
        adapter.saveIngredientComments();
        // Called twice: the second call must add nothing, so each ingredient is stored once.
        adapter.saveIngredientComments();
        idle();
        // The hand-tapped ingredient 1 comes first by _id, followed by the other two.
        assertEquals(List.of("1 tsp Lawrys seasoned salt", "2 cups mixed nuts", "1 tbsp maple syrup"), stored(NUTS));
        assertAll(fragment, true);
    }

    /** The options row's button label and every ingredient icon show all added (or none). */
    private void assertAll(RecipeFragment fragment, boolean added) {
        // The label's text depends on added; each of the three ingredient rows is then checked,
        // three being the count in both recipes used here.
        assertEquals(app.getString(added ? R.string.remove_ingredients_from_shoppinglist : R.string.new_add_all_shopping),
                text(row(fragment, "optionsMealPlan"), R.id.recipe_count_label));
        for (int i = 0; i < 3; i++) {
            assertEquals(added ? R.drawable.mt_shoppingadded : R.drawable.mt_shoppingadd, icon(row(fragment, "ingredients", i), R.id.imagePlus));
        }
    }

    /** Taps add-all or remove-all (two steps) and answers its confirm dialog. */
    private void confirm(RecipeFragment fragment, boolean yes) {
        // Waiting for a dialog other than this one ensures the answer goes to the dialog the tap
        // opened.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        row(fragment, "optionsMealPlan").findViewById(R.id.favourite_button_layout).performClick();
        waitFor("the confirm dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        ShadowAlertDialog.getLatestAlertDialog().getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    private static void tapIngredient(RecipeFragment fragment, int n) {
        row(fragment, "ingredients", n).findViewById(R.id.rel_ingretext).performClick();
        idle();
    }

    private boolean logged(String query) {
        // Matches by prefix, so a logged request with more after the given query still counts.
        for (String request : server.requestLog()) if (request.startsWith(query)) return true;
        return false;
    }

    private static List<String> stored(String recipeName) {
        // Rows come back in _id order, which the tests assert as list order.
        return RecipeViewTest.query("shoppinglist.db", "SELECT ingredient FROM shopping WHERE recipe_name = ? ORDER BY _id", recipeName);
    }
}
