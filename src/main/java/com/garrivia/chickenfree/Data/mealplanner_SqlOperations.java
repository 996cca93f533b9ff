/*
 * Stores meal plans in table mealplans of mealplanner.db. The table has no key or unique column,
 * so repeated inserts keep duplicate rows. checkPlannerExist reports whether any row has the given
 * event name. Each method opens the database itself.
 */
package com.garrivia.chickenfree.Data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;

/**
 * The meal plans: an event name with the recipe planned for it, its date, time and image.
 */
public class mealplanner_SqlOperations {

    private final SQLiteOpenHelper helper;

    public mealplanner_SqlOperations(Context context) {
        helper = DB_Sqlite_Operations.openHelper(context, "mealplanner.db",
                "CREATE TABLE mealplans (event TEXT, recipe_name TEXT, code TEXT, date TEXT, time TEXT, img TEXT)");
    }

    public void open() {
        helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    public boolean checkPlannerExist(String event) {
        // True when at least one row matches; the cursor is closed before returning.
        Cursor cursor = helper.getWritableDatabase().rawQuery("SELECT 1 FROM mealplans WHERE event = ?", new String[]{event});
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }

    public void insert_mealplan(String event, String recipeName, String code, String date, String time, String imgUrl) {
        helper.getWritableDatabase().execSQL("INSERT INTO mealplans (event, recipe_name, code, date, time, img) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{event, recipeName, code, date, time, imgUrl});
    }
}
