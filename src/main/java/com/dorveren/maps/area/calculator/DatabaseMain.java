/*
 * Opens the app's single SQLite file and creates its notes, saved measurement and settings tables
 * on first use. SQLiteOpenHelper calls onCreate only when the file does not exist yet, and
 * onUpgrade when the stored version is below DATABASE_VERSION.
 */
package com.dorveren.maps.area.calculator;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The one database behind NotesDB, SavedItemsDB and SettingsDB. Its tables are created exactly as
 * their dropTable methods recreate them.
 */
public class DatabaseMain extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "area_calculator.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs; onCreate does not
     * run again for them.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseMain(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table notes (_id integer primary key autoincrement, note_name text, note_body text, note_date text);");
        // Every column but _id is text, so coordinates, zoom and area are stored as strings and
        // parsed where they are read.
        db.execSQL("create table saveditems (_id integer primary key autoincrement, 'name' text, img_string text, path_type text, date_string text, gson_string text, lat text, lng text, zoom text, tilt text, bearing text, 'area' text);");
        // The unique id column allows at most one settings row per id value.
        db.execSQL("create table settings (_id integer primary key autoincrement, id int unique, map_mode int, units_mode int);");
    }

    /**
     * Version 1 is the only schema so far, so there is nothing to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
