/*
 * Recipe model built from a server JSON object by fromJson and passed between screens as a
 * Serializable. Ingredients live in two forms that setIngredients keeps in step: the joined text
 * and the list of its non-blank lines. setNewIngredientsServing replaces both together with the
 * servings count. The info block and pop-in ad text are plain strings set afterwards, and
 * getInfoJsonArray parses its string on each call.
 */
package com.garrivia.chickenfree.ModelClasses;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One recipe as the server sends it. Ingredients are kept both as one text, a line per
 * ingredient, and as the list of those lines.
 */
public class Recipe implements Serializable {

    static final long serialVersionUID = 1L;

    /**
     * fromJson never sets short_code_original, infoJsonArray or mPopInAdString, so they stay null
     * until their setters run.
     */
    private String shortCode;
    private String short_code_original;
    private String recipeName;
    private String imgUrl;
    private String thumb_url;
    private String duration;
    private String servings;
    /**
     * fromJson stores 0 when "rating" is missing or not a number.
     */
    private float rating;
    /**
     * Starts as "" and setIngredients only ever receives non-null text, so getIngredients never
     * returns null.
     */
    private String ingredients = "";
    private ArrayList<String> ingredientsArrayList = new ArrayList<>();
    private ArrayList<String> directionsArrayList = new ArrayList<>();
    /**
     * Filled by optString, so keys the server left out give "" rather than null.
     */
    private String calValue, carbValue, protValue, fatValue;
    private String cocktailStrength, cocktailOrigin, cocktailpot_size, cocktailbaking_methods, cocktaildiet_type,
            cocktailCooking_difficulty, cocktailcooking_temperature, cocktailDescription, cocktailEquipment;
    private String infoJsonArray;
    private String mPopInAdString;

    /**
     * Reads a recipe object of the server's answers; a missing value reads as "".
     */
    public static Recipe fromJson(JSONObject json) {
        Recipe recipe = new Recipe();
        recipe.shortCode = json.optString("code");
        recipe.recipeName = json.optString("name");
        recipe.imgUrl = json.optString("img");
        recipe.thumb_url = json.optString("thumb");
        recipe.duration = json.optString("duration");
        recipe.servings = json.optString("servings");
        recipe.rating = (float) json.optDouble("rating", 0);
        ArrayList<String> lines = new ArrayList<>();
        JSONArray ingredientsArray = json.optJSONArray("ingredients");
        // optJSONArray gives null for a missing or non-array "ingredients"; the null check in the
        // condition then ends the loop at once, leaving empty text.
        for (int i = 0; ingredientsArray != null && i < ingredientsArray.length(); i++) {
            lines.add(ingredientsArray.optString(i));
        }
        // Example: ["1 egg", "", "2 cups flour"] becomes "1 egg\n\n2 cups flour" and a two-line
        // list, since the blank line is kept in the text but dropped from the list.
        recipe.setIngredients(TextUtils.join("\n", lines));
        JSONArray directionsArray = json.optJSONArray("directions");
        for (int i = 0; directionsArray != null && i < directionsArray.length(); i++) {
            // Directions, unlike ingredients, are kept as sent, blank entries included.
            recipe.directionsArrayList.add(directionsArray.optString(i));
        }
        recipe.calValue = json.optString("calories");
        recipe.carbValue = json.optString("carbs");
        recipe.protValue = json.optString("protein");
        recipe.fatValue = json.optString("fat");
        recipe.cocktailStrength = json.optString("strength");
        recipe.cocktailOrigin = json.optString("origin");
        recipe.cocktailpot_size = json.optString("pot_size");
        recipe.cocktailbaking_methods = json.optString("baking_methods");
        recipe.cocktaildiet_type = json.optString("diet_type");
        recipe.cocktailCooking_difficulty = json.optString("difficulty");
        recipe.cocktailcooking_temperature = json.optString("temperature");
        recipe.cocktailDescription = json.optString("description");
        recipe.cocktailEquipment = json.optString("equipment");
        return recipe;
    }

    private void setIngredients(String ingredients) {
        this.ingredients = ingredients;
        // A new list replaces the old one, so a list returned earlier by getIngredientsArrayList
        // keeps the former lines.
        ingredientsArrayList = new ArrayList<>();
        // "".split("\n") yields one empty string, which the trim check drops, so empty text gives
        // an empty list.
        for (String line : ingredients.split("\n")) {
            if (!line.trim().isEmpty()) ingredientsArrayList.add(line);
        }
    }

    /**
     * Takes the ingredients rescaled for a new number of servings. Empty text is refused and
     * leaves the recipe as it was.
     */
    public boolean setNewIngredientsServing(String ingredients, int servings) {
        if (ingredients == null || ingredients.trim().isEmpty()) return false;
        setIngredients(ingredients);
        // Servings becomes the decimal text of the int, e.g. 4 gives "4".
        this.servings = String.valueOf(servings);
        return true;
    }

    /**
     * The recipe's attribute block, or null when none was stored or it is not JSON.
     */
    public JSONObject getInfoJsonArray() {
        try {
            // Parsed anew on each call, so changes made to the returned object are not stored
            // back.
            return infoJsonArray == null ? null : new JSONObject(infoJsonArray);
        } catch (Exception e) {
            return null;
        }
    }

    public void setInfoJsonArray(String infoJsonArray) {
        this.infoJsonArray = infoJsonArray;
    }

    public String getmPopInAdString() {
        return mPopInAdString;
    }

    public void setmPopInAdString(String mPopInAdString) {
        this.mPopInAdString = mPopInAdString;
    }

    public String getShortCode() {
        return shortCode;
    }

    public String getShort_code_original() {
        return short_code_original;
    }

    public void setShort_code_original(String short_code_original) {
        this.short_code_original = short_code_original;
    }

    public String getRecipeName() {
        return recipeName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public String getDuration() {
        return duration;
    }

    public String getServings() {
        return servings;
    }

    public float getRating() {
        return rating;
    }

    public String getIngredients() {
        return ingredients;
    }

    public ArrayList<String> getIngredientsArrayList() {
        return ingredientsArrayList;
    }

    public ArrayList<String> getDirectionsArrayList() {
        return directionsArrayList;
    }

    public String getCalValue() {
        return calValue;
    }

    public String getCarbValue() {
        return carbValue;
    }

    public String getProtValue() {
        return protValue;
    }

    public String getFatValue() {
        return fatValue;
    }

    public String getCocktailStrength() {
        return cocktailStrength;
    }

    public String getCocktailOrigin() {
        return cocktailOrigin;
    }

    public String getCocktailpot_size() {
        return cocktailpot_size;
    }

    public String getCocktailbaking_methods() {
        return cocktailbaking_methods;
    }

    public String getCocktaildiet_type() {
        return cocktaildiet_type;
    }

    public String getCocktailCooking_difficulty() {
        return cocktailCooking_difficulty;
    }

    public String getCocktailcooking_temperature() {
        return cocktailcooking_temperature;
    }

    public String getCocktailDescription() {
        return cocktailDescription;
    }

    public String getCocktailEquipment() {
        return cocktailEquipment;
    }
}
