package com.dorveren.maps.area.calculator;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Database access helper for saved items. Defines the basic CRUD operations
 * on the saved items table, and gives the ability to list all items as well as
 * retrieve or modify a specific item.
 */
public class SavedItemsDB 

{    
    private DatabaseMain mDbHelper;
    private SQLiteDatabase mDb;

    private Context mCtx = null;

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     * 
     * @param ctx the Context within which to work
     */
    public SavedItemsDB(Context ctx) 
    {
        // No database is opened here, so open() must be called before any other method.
        this.mCtx = ctx;
    }

    /**
     * Create a new saved item from the values provided. If the item is
     * successfully created return the new rowId for that item, otherwise return
     * a -1 to indicate failure. The last value is not stored.
     * 
     * @return rowId or -1 if failed
     */
    public long addSavedItem(String name, String path_name, String path_type, String date_string, String gson_string, String lat, String lng, String zoom,
                             String tilt, String bearing, String extra) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("name", name);
        initialValues.put("img_string", path_name);
        initialValues.put("path_type", path_type);
        initialValues.put("date_string", (date_string));
        initialValues.put("gson_string", gson_string);
        initialValues.put("lat", lat);
        initialValues.put("lng", lng);
        initialValues.put("zoom", zoom);
        initialValues.put("tilt", tilt);
        initialValues.put("bearing", (bearing));
        long val;
        try{
            // With CONFLICT_ABORT a failed insert returns -1 or throws, and the thrown case is
            // also turned into -1.
            val = mDb.insertWithOnConflict("saveditems", null, initialValues, SQLiteDatabase.CONFLICT_ABORT);
        }catch (SQLException e){
            val = -1;
        }
        return  val;
    }

    /**
     * Close the database. This method needs to be called whenever the
     * database is no longer needed.
     */
    public void close() 
    {
        mDbHelper.close();
    }

    // Keeps only the 100 newest rows
    public void deleteOldRows() {
        // Keeps the 100 highest _id values, which are the newest rows because ids autoincrement.
        // With ids 1 to 150, rows 1 to 50 are deleted.
        String sql = "_id not in (select _id from saveditems order by _id desc limit 100)";
        mDb.delete("saveditems", sql, null);
    }    

    /**
     * Delete the item with the given rowId.
     * 
     * @param rowId id of row to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteRow(long rowId) 
    {
        // True only if at least one row was removed.
        return(mDb.delete("saveditems", "_id=" + rowId, null) > 0);
    }

    public void dropTable()
    {
        // Removes every saved row and recreates an empty table with the full column set, including
        // area.
        mDb.execSQL("DROP TABLE IF EXISTS saveditems");
        mDb.execSQL("create table saveditems (_id integer primary key autoincrement, 'name' text, img_string text, path_type text, date_string text, gson_string text, lat text, lng text, zoom text, tilt text, bearing text, 'area' text);");
    }
    
    /**
     * Edit the item with the given rowId.
     * 
     * @param rowId id of row to update
     * @param args new column values
     */
    public void editRow(long rowId, ContentValues args) {
        // Keys in args must be column names of saveditems.
        mDb.update("saveditems", args, "_id=" + rowId, null);
    }
    


    /**
     * Return a Cursor over the list of all items in the database
     * 
     * @return Cursor over all items
     */
    public Cursor fetchAll() 
    {
        // Newest first. Only the first six columns are returned, so fetchRow is needed for lat
        // through bearing.
        return mDb.query("saveditems", new String[] {
                "_id",             //0
                "name",            //1
                "img_string",      //2
                "path_type",       //3
                "date_string",     //4
                "gson_string"},    //5
                null,                //selection
                null,                //selectionArgs
                null,                //group by
                null,                //having
                "_id DESC");           // order by    
    }

    /**
     * Return a Cursor over the items whose name contains filter, newest first; "" returns all.
     * SavedItemsFragment3's list reads columns 4 and 5 by position as the path type (0 pins,
     * 1 finger, 2 dots) and column 10 as a colour string; no colour is stored, so it is null.
     */
    public Cursor getAll(String filter)
    {
        String selection = null;
        String[] selectionArgs = null;
        if (filter.length() > 0) {
            selection = "name LIKE ?";
            selectionArgs = new String[] {"%" + filter + "%"};
        }
        return mDb.query("saveditems", new String[] {
                "_id",                          //0
                "name",                         //1
                "img_string",                   //2
                "date_string",                  //3
                "path_type",                    //4
                "path_type AS marker_type",     //5
                "gson_string",                  //6
                "lat",                          //7
                "lng",                          //8
                "area",                         //9
                "NULL AS color"},               //10
                selection, selectionArgs, null, null, "_id DESC");
    }

    /**
     * Return a Cursor positioned at the item that matches the given rowId
     * 
     * @param rowId id of item to retrieve
     * @return Cursor positioned to matching item, if found
     */
    public Cursor fetchRow(long rowId)
    {
        Cursor mCursor =
                mDb.query("saveditems", new String[] {
                        "_id",               //0
                        "name",              //1
                        "img_string",        //2
                        "path_type",         //3
                        "date_string",       //4
                        "gson_string",       //5
                        "lat",               //6
                        "lng",               //7
                        "zoom",              //8
                        "tilt",              //9
                        "bearing"            //10
                        },
                "_id=" + rowId, null, null, null, null);
        // moveToFirst returns false when no row matches. The cursor is then empty, and callers
        // must check before reading.
        if (mCursor != null) {
             mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Returns the value of column in the cursor's current row, or null when the cursor has no
     * such column.
     */
    public static String getStringOrNull(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        if (index < 0) {
            return null;
        }
        return cursor.getString(index);
    }

    /**
     * Open the database, creating it if needed.
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     */
    public SavedItemsDB open()
    {
        mDbHelper = new DatabaseMain(mCtx);
        // Every query and write below uses this handle, so it stays null until open() is called.
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

}
