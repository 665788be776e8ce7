/*
 * Wraps the settings table of the app's SQLite database, opened through DatabaseMain. open() must
 * be called before any other method, because it sets mDb. The fetch methods return a cursor
 * already on its first row, or null when no row matches, and the update methods change only the
 * row whose id is 0.
 */
package com.dorveren.maps.area.calculator;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class SettingsDB {


	private SQLiteDatabase mDb;
    private DatabaseMain mDbHelper;
	 private Context mCtx = null;



	 public SettingsDB(Context context) {
		 this.mCtx = context;
	 }
	 
	 
	 /**
	  * Opens a writable database and returns this so calls can be chained.
	  */
	 public SettingsDB open() {
		 mDbHelper = new DatabaseMain(mCtx);
		 mDb = mDbHelper.getWritableDatabase();
		 return this;
	 }
	 
	 /**
	  * Closes the helper and its database; call open() again before further use.
	  */
	 public void close() {
		 mDbHelper.close();
	 }
	 
	 /**
	  * Drops and recreates the table, losing every row; id is unique, so each id can have at most
	  * one row.
	  */
	 public void dropTable(){
		 
		 mDb.execSQL("DROP TABLE IF EXISTS settings");
		 mDb.execSQL("create table settings (_id integer primary key autoincrement, " + "id int unique, " + "map_mode int, " + "units_mode int);");
		 }

	
	


	public long addSettings(int id,int map_mode,int units_mode) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("id", id);	
		initialValues.put("map_mode", map_mode);
		initialValues.put("units_mode", units_mode);
	
		try {
			// With CONFLICT_ABORT a second row with the same id throws, and that becomes -1;
			// otherwise the new row id is returned.
			return mDb.insertWithOnConflict("settings", null, initialValues,SQLiteDatabase.CONFLICT_ABORT);
		} catch (SQLException e) {
		return -1;
		}
	}

	public Cursor fetchAll(){

		Cursor mCursor = mDb.query("settings", new String[] { "map_mode","units_mode"},
				null, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();

			// An empty table closes the cursor and returns null, so callers must check for null
			// before reading.
			boolean weHaveData = mCursor.moveToFirst();
			if(!weHaveData){
				mCursor.close();
				mCursor = null;
			}
		}

		return mCursor;

	}

	public Cursor fetchLastRow(){

		// Newest inserted row: sorted by _id descending with a limit of 1.
		Cursor mCursor = mDb.query("settings", new String[] { "map_mode","units_mode"},
				null, null, null, null, "_id DESC","1");

		if (mCursor != null) {
			if(mCursor.getCount()>0){
				mCursor.moveToFirst();
			}else{
				mCursor.close();
				mCursor = null;
			}
		}

		return mCursor;

	}

	 public Cursor fetchSettings() {
		 
		 // Only the row whose id is 0 is read.
		 Cursor mCursor = mDb.query("settings", new String[] { "map_mode","units_mode"},
				 "id="+"0", null, null, null, null);
	
		 if (mCursor != null) {
			 if(mCursor.getCount()>0){
				 mCursor.moveToFirst();
			 }else{
				 mCursor.close();
				 mCursor = null;
			 }
		 }
		 return mCursor;   
	
		 }
	


	public int updateMapMode(int map_mode) {
		int rowUpdated = -1;

		ContentValues args = new ContentValues();
		args.put("map_mode",map_mode);
		try {
			// Returns the number of rows changed: 1 when the id-0 row exists, 0 when it does not,
			// and -1 if the update threw.
			rowUpdated = mDb.updateWithOnConflict("settings", args, "id="+"0", null, SQLiteDatabase.CONFLICT_ABORT);
		} catch (Exception e) {

		}

		return rowUpdated;
	}

	public int updateUnitsMode(int units_mode) {
		int rowUpdated = -1;

		ContentValues args = new ContentValues();
		args.put("units_mode",units_mode);
		try {
			// Same rule as updateMapMode: 1, 0 or -1.
			rowUpdated = mDb.updateWithOnConflict("settings", args, "id="+"0", null, SQLiteDatabase.CONFLICT_ABORT);
		} catch (Exception e) {
			
		}

		return rowUpdated;
}
}
