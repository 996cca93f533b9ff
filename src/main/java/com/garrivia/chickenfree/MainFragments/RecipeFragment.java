/*
 * Shows one recipe as a vertical list. onCreateView returns a bare RecyclerView. onViewCreated
 * reads the serialized Recipe from the "recipe" argument, tries to parse its pop-in ad, then
 * builds two parallel lists, a row key and an ingredient index per row, and hands both to
 * RecipeDetailAdapter. onResume sets the host's title and bars from the same recipe field, which
 * the fragment lifecycle has onViewCreated fill first.
 */
package com.garrivia.chickenfree.MainFragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recipedetail.RecipeDetailAdapter;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The recipe screen: one list row per part of the "recipe" argument, bound by
 * RecipeDetailAdapter. The docked ad comes from the recipe's pop-in ad string.
 */
public class RecipeFragment extends Fragment {

    /**
     * Filled from the pop-in ad JSON in order; if parsing stops partway, the ones already read
     * keep their values while popInAdData becomes null.
     */
    public String nativeImageUrl;
    public String nativeDeeplink;
    public String nativeType;
    /**
     * Non-null only when the ad text parsed and held both "image" and "deeplink"; the nativead row
     * is added only then.
     */
    public JSONObject popInAdData;
    Recipe recipe;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recipe = (Recipe) getArguments().getSerializable("recipe");
        // Any failure here, such as null or non-JSON text or a missing "image" or "deeplink", ends
        // with no ad. A missing "type" only gives "".
        try {
            popInAdData = new JSONObject(recipe.getmPopInAdString());
            nativeImageUrl = popInAdData.getString("image");
            nativeDeeplink = popInAdData.getString("deeplink");
            nativeType = popInAdData.optString("type");
        } catch (Exception e) {
            popInAdData = null;
        }

        // One key per row; indexList holds the ingredient index of each ingredient row.
        ArrayList<String> displayItems = new ArrayList<>();
        // Example: three ingredients and only calories filled give mainImg, optionsMealPlan,
        // calorie, ingredientsTitle, ingredients ×3, directionsTitle… with indexes -1, -1, -1, -1,
        // 0, 1, 2, -1…. Each step adds to both lists at once, so they always stay the same length.
        ArrayList<Integer> indexList = new ArrayList<>();
        addRows(displayItems, indexList, "mainImg", "optionsMealPlan");
        // hasValue treats null and "" alike, so a field that fromJson read as "" hides its
        // section.
        if (hasValue(recipe.getCocktailStrength()) || hasValue(recipe.getCocktailOrigin()) || hasValue(recipe.getCocktailEquipment()) || hasValue(recipe.getCocktailDescription())) {
            addRows(displayItems, indexList, "cocktailItem");
        }
        if (hasValue(recipe.getCarbValue()) || hasValue(recipe.getProtValue()) || hasValue(recipe.getFatValue())) {
            addRows(displayItems, indexList, "composition");
        }
        if (hasValue(recipe.getCalValue())) {
            addRows(displayItems, indexList, "calorie");
        }
        addRows(displayItems, indexList, "ingredientsTitle");
        for (int i = 0; i < recipe.getIngredientsArrayList().size(); i++) {
            displayItems.add("ingredients");
            indexList.add(i);
        }
        addRows(displayItems, indexList, "directionsTitle", "directions", "optionsStartCooking");
        if (popInAdData != null) {
            addRows(displayItems, indexList, "nativead");
        }
        addRows(displayItems, indexList, "info", "share", "RelatedTitle", "related", "explore", "dmca");

        MainActivity activity = (MainActivity) getActivity();
        // The cast holds because onCreateView returns the RecyclerView itself as the fragment's
        // view.
        RecyclerView recyclerView = (RecyclerView) view;
        Typeface typeface = Typeface.DEFAULT;
        // A recipe opened from the server is not a fork, so it keeps its own short code.
        recyclerView.setAdapter(new RecipeDetailAdapter(activity, recipe, indexList, displayItems, activity.selectedPosition,
                activity.baseValues, false, view, typeface, typeface, typeface, typeface, typeface, getParentFragmentManager(),
                ImageLoader.getInstance(), view, this, false, recyclerView, activity, null, NavHostFragment.findNavController(this)));
    }

    /**
     * Adds each key as a row that is not an ingredient, marked with index -1 so the two lists stay
     * aligned.
     */
    private static void addRows(ArrayList<String> displayItems, ArrayList<Integer> indexList, String... keys) {
        for (String key : keys) {
            displayItems.add(key);
            indexList.add(-1);
        }
    }

    private static boolean hasValue(String value) {
        return value != null && !value.isEmpty();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Errors such as a host that is not MainActivity are printed and skipped, so the screen
        // stays up without the title or toolbar changes.
        try {
            MainActivity activity = (MainActivity) getActivity();
            activity.setTitle(recipe.getRecipeName());
            activity.updateLayoutState(false, false, false);
            activity.updateToolbar(true, false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
