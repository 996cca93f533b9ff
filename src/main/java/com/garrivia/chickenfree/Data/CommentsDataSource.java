/*
 * Keeps shopping-list entries in table shopping of shoppinglist.db, through a helper from
 * DB_Sqlite_Operations.openHelper. Each method opens the database itself, so calling open is
 * optional; after close, the next call reopens it. The insert performs no duplicate check;
 * checkDuplicate lets a caller test first. The AUTOINCREMENT _id records insertion order, which
 * getAllComments follows.
 */
package com.garrivia.chickenfree.Data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;

import java.util.ArrayList;

/**
 * The shopping list: one entry per ingredient, under the name and code of its recipe. Every
 * method opens the database itself when needed.
 */
public class CommentsDataSource {

    private final SQLiteOpenHelper helper;

    public CommentsDataSource(Context context) {
        helper = DB_Sqlite_Operations.openHelper(context, "shoppinglist.db",
                "CREATE TABLE shopping (_id INTEGER PRIMARY KEY AUTOINCREMENT, ingredient TEXT, recipe_name TEXT, code TEXT)");
    }

    public void open() {
        helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    private boolean exists(String sql, String... args) {
        // True when the query returns at least one row; the cursor is closed before returning.
        Cursor cursor = helper.getWritableDatabase().rawQuery(sql, args);
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }

    public boolean checkRecipeInShoppingList(String recipeName) {
        return exists("SELECT 1 FROM shopping WHERE recipe_name = ?", recipeName);
    }

    public boolean checkDuplicate(String ingredient, String recipeName) {
        return exists("SELECT 1 FROM shopping WHERE ingredient = ? AND recipe_name = ?", ingredient, recipeName);
    }

    public void createComment(String ingredient, String recipeName, String code) {
        helper.getWritableDatabase().execSQL("INSERT INTO shopping (ingredient, recipe_name, code) VALUES (?, ?, ?)", new Object[]{ingredient, recipeName, code});
    }

    public void deleteComment(String recipeName, String ingredient) {
        // Removes every row matching both values, duplicates included.
        helper.getWritableDatabase().execSQL("DELETE FROM shopping WHERE recipe_name = ? AND ingredient = ?", new Object[]{recipeName, ingredient});
    }

    public void deleteAllComments(String recipeName) {
        // Removes every entry of that recipe.
        helper.getWritableDatabase().execSQL("DELETE FROM shopping WHERE recipe_name = ?", new Object[]{recipeName});
    }

    /**
     * Every entry as "ingredient (recipe)", in the order they were added.
     */
    public ArrayList<String> getAllComments() {
        ArrayList<String> entries = new ArrayList<>();
        // Example row: ingredient "flour" with recipe "Pancakes" gives "flour (Pancakes)"; a null
        // column is printed as "null".
        Cursor cursor = helper.getWritableDatabase().rawQuery("SELECT ingredient, recipe_name FROM shopping ORDER BY _id", null);
        while (cursor.moveToNext()) entries.add(cursor.getString(0) + " (" + cursor.getString(1) + ")");
        cursor.close();
        return entries;
    }
}
