/*
 * Exercises two buttons on the recipe screen's mainImg row for one recipe served by the test
 * server. The converter button opens a dialog listing the ingredients, and a tapped ingredient
 * opens a WebViewFragment with that ingredient in its URL. The servings button opens a
 * NumberPicker dialog whose choice sends an adjust request. The reply rescales the shown
 * ingredients, the serves label, the saved favourite and the shopping-list entries. Rows are
 * reached through row(), which scrolls the recycler so the holder exists. pickServings and message
 * are the shared steps.
 */
package com.garrivia.chickenfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import air.fryer.oven.recipes.R;

/** Jobs 9 and 10: the ingredient converter and the servings scaler of the recipe screen's main row. */
public class ConverterServingsTest extends AppTestBase {

    /**
     * Every test uses this recipe; its server code is air-fryer-chicken-thighs and it starts at 4
     * servings.
     */
    private static final String THIGHS = "Crispy Air Fryer Chicken Thighs";

    @Test
    public void converterListsTheIngredientsAndOpensTheConverterForOne() {
        MainActivity activity = start(true);
        RecipeFragment fragment = openRecipe(activity, THIGHS);
        row(fragment, "mainImg").findViewById(R.id.converter_button_layout).performClick();
        // The dialog appears asynchronously, so the wait needs both a dialog and that it is
        // showing.
        waitFor("the ingredient list", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listView_ingredients);
        // Idling lets the ListView lay out its children before they are counted.
        idle();
        // Expected lines come from the recipe in the fragment's arguments, so each list item must
        // show exactly that one ingredient text.
        List<String> ingredients = ((Recipe) fragment.getArguments().getSerializable("recipe")).getIngredientsArrayList();
        assertEquals(6, list.getChildCount());
        for (int i = 0; i < 6; i++) {
            View item = list.getChildAt(i);
            assertEquals(List.of(ingredients.get(i)), texts(item));
            // Rows alternate: even positions have a ColorDrawable of this colour, odd ones no
            // background.
            if (i % 2 == 0) assertEquals(0xfff7f7f7, ((ColorDrawable) item.getBackground()).getColor());
            else assertNull(item.getBackground());
        }

        // Position 1 is the olive oil line, which appears URL-encoded in the converter query.
        list.getChildAt(1).performClick();
        waitFor("the converter page", () -> shown(activity) instanceof WebViewFragment);
        // Opening the page also dismisses the ingredient dialog.
        assertFalse(dialog.isShowing());
        String url = shown(activity).getArguments().getString("url");
        assertTrue(url, url.contains("&ing=1+1%2F2+tbsp+olive+oil&code=air-fryer-chicken-thighs&lang=en"));
        assertEquals("Converter", shown(activity).getArguments().getString("title"));
    }

    private static void pickServings(RecipeFragment fragment, int servings) {
        // The previous latest dialog is kept so the wait can tell a freshly opened picker from one
        // left by an earlier call.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        row(fragment, "mainImg").findViewById(R.id.servings_button_layout).performClick();
        waitFor("the servings picker", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) shadowOf(dialog).getView()).setValue(servings);
        // Confirming with the positive button is what sends the change.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String message(MainActivity activity) {
        // Joins every visible text under the snackbar container with '|', so an extra label would
        // show in the result.
        return String.join("|", texts(activity.snackbarContainer));
    }

    @Test
    public void newServingsRescaleTheRecipeItsFavouriteAndItsShoppingList() {
        MainActivity activity = start(true);
        RecipeFragment fragment = openRecipe(activity, THIGHS);
        Recipe recipe = (Recipe) fragment.getArguments().getSerializable("recipe");
        // Storing the recipe as a favourite first lets the test see the favourites row rewritten.
        new DB_Sqlite_Operations(app).insertFavourite(recipe, 1, 1);
        // Tapping the first two ingredient rows puts them on the shopping list, whose entries end
        // with the recipe name in brackets.
        row(fragment, "ingredients", 0).findViewById(R.id.rel_ingretext).performClick();
        row(fragment, "ingredients", 1).findViewById(R.id.rel_ingretext).performClick();

        // Going from 4 to 8 servings doubles each quantity: 8 thighs become 16 and 1 1/2 tbsp oil
        // becomes 3 tbsp.
        pickServings(fragment, 8);
        waitFor("the servings message", () -> message(activity).startsWith("Servings changed"));
        assertEquals("Servings changed , shopping list updated", message(activity));
        assertTrue(server.requestLog().stream().anyMatch(q -> q.contains("adjust=8&code=air-fryer-chicken-thighs")));
        assertEquals(List.of("16 chicken thighs, skin on"), texts(row(fragment, "ingredients", 0)));
        assertEquals(List.of("3 tbsp olive oil"), texts(row(fragment, "ingredients", 1)));
        assertTrue(texts(row(fragment, "mainImg")).contains("25 min | Serves 8"));
        assertEquals(List.of("16 chicken thighs, skin on (" + THIGHS + ")", "3 tbsp olive oil (" + THIGHS + ")"), new CommentsDataSource(app).getAllComments());
        // The database is read directly and read-only; try-with-resources closes both the cursor
        // and the connection.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("recipes.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor row = db.rawQuery("SELECT ingredients, servings FROM favourites WHERE code = ?", new String[]{"air-fryer-chicken-thighs"})) {
            assertTrue(row.moveToFirst());
            assertTrue(row.getString(0).startsWith("16 chicken thighs, skin on\n3 tbsp olive oil\n2 tsp smoked paprika"));
            assertEquals("8", row.getString(1));
        }
    }

    @Test
    public void theSameNumberSendsNothingAndAFailedRequestSaysSo() {
        MainActivity activity = start(true);
        RecipeFragment fragment = openRecipe(activity, THIGHS);
        // 4 is already the count, so picking it again must send no adjust request.
        pickServings(fragment, 4);
        assertFalse(server.requestLog().stream().anyMatch(q -> q.contains("adjust=")));

        // With the server stopped, the change to 2 fails and the shown quantities and serves label
        // stay at 4.
        server.stop();
        pickServings(fragment, 2);
        waitFor("the failure message", () -> message(activity).equals("Sorry, Failed to update servings"));
        assertEquals(List.of("8 chicken thighs, skin on"), texts(row(fragment, "ingredients", 0)));
        assertTrue(texts(row(fragment, "mainImg")).contains("25 min | Serves 4"));
    }

    @Test
    public void servingsAreHiddenInOtherLanguagesAndForZero() {
        MainActivity activity = start(true);
        waitFor("the home grid", () -> !MainActivity.recipeList.isEmpty());
        // Setting 0 servings on the shared list object changes the recipe the screen will open, so
        // its servings button is hidden.
        Recipe spritz = MainActivity.recipeList.get(2);
        spritz.setNewIngredientsServing(spritz.getIngredients(), 0);
        assertEquals(View.INVISIBLE, row(openRecipe(activity, spritz.getRecipeName()), "mainImg").findViewById(R.id.servings_button_layout).getVisibility());
        activity.onBackPressed();
        // Servings "-": only the duration shows, and the servings aren't a whole number.
        View bread = row(openRecipe(activity, "Air Fryer Garlic Bread"), "mainImg");
        assertEquals("10 min", ((TextView) bread.findViewById(R.id.time_text_grid)).getText().toString());
        assertEquals(View.INVISIBLE, bread.findViewById(R.id.servings_button_layout).getVisibility());

        // The first activity is torn down before relaunching with lang set to de, so only one
        // MainActivity runs.
        controller.pause().stop().destroy();
        prefs.edit().putString("lang", "de").commit();
        MainActivity german = start(true);
        assertEquals(View.INVISIBLE, row(openRecipe(german, THIGHS), "mainImg").findViewById(R.id.servings_button_layout).getVisibility());
    }
}
