/*
 * Wraps one SQLiteOpenHelper over recipes.db with four tables: favourites keyed by recipe code,
 * collections keyed by name, collection_recipes keyed by the pair of collection name and code, and
 * following keyed by dbname. Every query goes through db(), which asks the helper for the writable
 * database. The helper keeps that database open between calls until close. Collections and their
 * recipe rows are linked only by name, so removing recipe rows leaves the collection row in place.
 */
package com.garrivia.chickenfree.SqliteClasses;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.ModelClasses.Recipe;

import java.util.ArrayList;

/**
 * The recipe database: favourites, collections and the categories the user follows. Every method
 * opens the database itself when needed, so open and close only bracket a batch of calls.
 */
public class DB_Sqlite_Operations {

    private final SQLiteOpenHelper helper;

    public DB_Sqlite_Operations(Context context) {
        helper = openHelper(context, "recipes.db",
                "CREATE TABLE favourites (code TEXT PRIMARY KEY, name TEXT, img TEXT, ingredients TEXT, servings TEXT, status INTEGER, synced INTEGER)",
                "CREATE TABLE collections (name TEXT PRIMARY KEY, img TEXT, added_time TEXT)",
                "CREATE TABLE collection_recipes (name TEXT, code TEXT, img TEXT, recipe_name TEXT, added_time TEXT, synced INTEGER DEFAULT 0, PRIMARY KEY (name, code))",
                "CREATE TABLE following (dbname TEXT PRIMARY KEY, name TEXT, follow INTEGER)");
    }

    /**
     * A helper for the app's database file of this name, whose first opening creates the given
     * tables. The shopping list and the meal plans keep their own files through it too.
     */
    public static SQLiteOpenHelper openHelper(Context context, String file, final String... createTables) {
        // The version is fixed at 1, so onCreate runs only when the file does not exist yet and
        // onUpgrade is never called; edits to the CREATE statements reach new files only.
        return new SQLiteOpenHelper(context, file, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String createTable : createTables) db.execSQL(createTable);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void openWritable() {
        helper.getWritableDatabase();
    }

    public void openReadable() {
        helper.getReadableDatabase();
    }

    /**
     * After close, the next call through db() opens the database again.
     */
    public void close() {
        helper.close();
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /**
     * Returns the first column of every row as text. An INTEGER column such as status comes back
     * as "1" or "0", which the contains("1") checks below rely on.
     */
    private ArrayList<String> strings(String sql, String... args) {
        ArrayList<String> values = new ArrayList<>();
        Cursor cursor = db().rawQuery(sql, args);
        while (cursor.moveToNext()) values.add(cursor.getString(0));
        cursor.close();
        return values;
    }

    /**
     * Stores the recipe with its favourite status (1 favourite, 0 not) and whether the server
     * has it (synced 1).
     */
    public void insertFavourite(Recipe recipe, int status, int synced) {
        ContentValues values = new ContentValues();
        values.put("code", recipe.getShortCode());
        values.put("name", recipe.getRecipeName());
        values.put("img", recipe.getImgUrl());
        values.put("ingredients", recipe.getIngredients());
        values.put("servings", recipe.getServings());
        values.put("status", status);
        values.put("synced", synced);
        // code is the primary key, so storing a recipe again replaces its whole row, status and
        // synced included.
        db().insertWithOnConflict("favourites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean isFavourited(Recipe recipe) {
        return strings("SELECT status FROM favourites WHERE code = ?", recipe.getShortCode()).contains("1");
    }

    public void updateIngredientsServings(String ingredients, String servings, String code) {
        // Changes only an existing row; a code that was never stored changes nothing.
        db().execSQL("UPDATE favourites SET ingredients = ?, servings = ? WHERE code = ?", new Object[]{ingredients, servings, code});
    }

    public ArrayList<String> getAllCollectionNames() {
        // added_time is TEXT, so rows follow the stored strings compared as text.
        return strings("SELECT name FROM collections ORDER BY added_time");
    }

    /**
     * Every collection with its recipe count, newest first when asked. code is the recipe on
     * screen; every collection is listed whatever it holds.
     */
    public ArrayList<Collection> readAllCollections(boolean newestFirst, String code) {
        ArrayList<Collection> collections = new ArrayList<>();
        // The subquery counts each collection's recipe rows, giving 0 for an empty collection.
        Cursor cursor = db().rawQuery("SELECT c.name, c.img, c.added_time, (SELECT COUNT(*) FROM collection_recipes r WHERE r.name = c.name)"
                + " FROM collections c ORDER BY c.added_time " + (newestFirst ? "DESC" : "ASC"), null);
        while (cursor.moveToNext()) {
            Collection collection = new Collection();
            collection.setName(cursor.getString(0));
            collection.setImgUrl(cursor.getString(1));
            collection.setAdded_time(cursor.getString(2));
            collection.setRecipeCount(cursor.getInt(3));
            collections.add(collection);
        }
        cursor.close();
        return collections;
    }

    public ArrayList<String> getCollectionsofRecipe(String code) {
        return strings("SELECT name FROM collection_recipes WHERE code = ?", code);
    }

    public void insertCollection(Collection collection, String img, String code, String recipeName, String time) {
        // OR REPLACE overwrites the img and added_time of a collection with the same name; the OR
        // IGNORE insert in insertRecipeToCollection then finds the row and does nothing.
        db().execSQL("INSERT OR REPLACE INTO collections (name, img, added_time) VALUES (?, ?, ?)", new Object[]{collection.getName(), img, time});
        insertRecipeToCollection(collection.getName(), code, img, recipeName, time);
    }

    public void insertRecipeToCollection(String name, String code, String img, String recipeName, String time) {
        // Creates the collection if needed but keeps the image and time of one that already
        // exists.
        db().execSQL("INSERT OR IGNORE INTO collections (name, img, added_time) VALUES (?, ?, ?)", new Object[]{name, img, time});
        // Replacing an existing pair rewrites the row without synced, so it falls back to its
        // default 0 until insertSyncedCollections sets 1 again.
        db().execSQL("INSERT OR REPLACE INTO collection_recipes (name, code, img, recipe_name, added_time) VALUES (?, ?, ?, ?, ?)",
                new Object[]{name, code, img, recipeName, time});
    }

    public void deleteRecipeFromCollection(String name, String code) {
        // The collections row stays even when its last recipe is removed.
        db().execSQL("DELETE FROM collection_recipes WHERE name = ? AND code = ?", new Object[]{name, code});
    }

    public void deleteRecipeFromAllCollections(String code) {
        db().execSQL("DELETE FROM collection_recipes WHERE code = ?", new Object[]{code});
    }

    public void insertSyncedCollections(String name, String code) {
        db().execSQL("UPDATE collection_recipes SET synced = 1 WHERE name = ? AND code = ?", new Object[]{name, code});
    }

    public boolean isFollowing(String dbname) {
        return strings("SELECT follow FROM following WHERE dbname = ?", dbname).contains("1");
    }

    public void insertFollowing(String dbname, String name, boolean follow) {
        // The boolean is stored as 1 or 0, matching the "1" that isFollowing looks for.
        db().execSQL("INSERT OR REPLACE INTO following (dbname, name, follow) VALUES (?, ?, ?)", new Object[]{dbname, name, follow ? 1 : 0});
    }
}
