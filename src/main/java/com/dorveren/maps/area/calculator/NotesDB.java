package com.dorveren.maps.area.calculator;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Access to the "notes" table; open() must run before any other call and close() after use.
 */
public class NotesDB { 

    // The index (key) column name for use in where clauses.
    public static final String KEY_INDEX = "_id";

    // Rest of columns use in application.
    public static final String KEY_NOTE_NAME = "note_name";
    public static final String KEY_NOTE_BODY = "note_body";
    public static final String KEY_NOTE_DATE = "note_date";
    
    private Context mCtx;

    private DatabaseMain mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     * 
     * @param ctx the Context within which to work
     */
    public NotesDB(Context ctx) {
        mCtx = ctx;
    }

    /**
     * Open the notes database. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException if the database could be neither opened nor created
     */
    public NotesDB open() {
        // Each open builds a new helper; getWritableDatabase may create or upgrade the database.
        mDbHelper = new DatabaseMain(mCtx);
        
        mDb = mDbHelper.getWritableDatabase();

        return this;
    }

    public void close() {
        // Calling close before open throws, because the helper is still null.
        mDbHelper.close();
    }
    
    /**
     * Erases every note and recreates the table; column names must match the KEY_ constants.
     */
    public void dropTable(){
    	mDb.execSQL("DROP TABLE IF EXISTS " + "notes");
    	mDb.execSQL("create table " + "notes" + " (_id integer primary key autoincrement, " + "note_name" + " text, " + "note_body" + " text, " + "note_date" + " text);");
    }

    /**
     * Create a new note using the title and body provided. If the note is
     * successfully created return the new rowId for that note, otherwise return
     * a -1 to indicate failure.
     * 
     * @param title the title of the note
     * @param body the body of the note
     * @return rowId or -1 if failed
     */
    public long addEmptyText(String title, String body) {
        // note_date is left null for these rows.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NOTE_NAME, title);
        initialValues.put(KEY_NOTE_BODY, body);
        try{
        // Returns -1 both on a caught SQLException and when the insert fails without throwing.
        return mDb.insertWithOnConflict("notes", null, initialValues, SQLiteDatabase.CONFLICT_ABORT); 
        } catch (SQLException e) { 
        	return -1;
        }
    }
    
    /**
     * Create a new note using the body and date provided. If the note is
     * successfully created return the new rowId for that note, otherwise return
     * a -1 to indicate failure.
     * 
     * @param body the body of the note
     * @param date the date of the note
     * @return rowId or -1 if failed
     */
    public long addNote(String body, Date date) {
    	// Locale.US keeps the weekday name English whatever the device locale; the pattern yields
    	// year, month, day, short weekday and 24-hour time.
    	SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd E HH:mm", Locale.US);
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NOTE_BODY, body);
        initialValues.put(KEY_NOTE_DATE, dateFormat1.format(date));
        try{
        return mDb.insertWithOnConflict("notes", null, initialValues, SQLiteDatabase.CONFLICT_ABORT); 
        } catch (SQLException e) { 
        	return -1;
        }
    }
    
 // Update a note in the database with the details provided and return a count
    // of the number of rows effected. Return 0 if no rows are updated, -1 if
    // the update failed.
    public long updateNote(long rowId, String noteBody, Date noteDate) {
    	SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd E HH:mm", Locale.US);
        ContentValues args = new ContentValues();
        args.put(KEY_NOTE_BODY, noteBody);
    	args.put(KEY_NOTE_DATE, dateFormat1.format(noteDate));
        try{
        // Only the row with rowId gets the body and date; note_name is unchanged.
        return mDb.updateWithOnConflict("notes", args, KEY_INDEX + "=?", new String[] { String.valueOf(rowId) }, SQLiteDatabase.CONFLICT_ABORT);
        } catch (SQLException e) { 
        	return -1;
        }
    }
    
    /**
     * Removes placeholder rows named emptyText; returns true only if at least one was deleted.
     */
    public boolean deleteEmptyText() {
    	
    	Cursor cursor =
                mDb.query("notes", new String[] {
                		KEY_INDEX, KEY_NOTE_BODY, KEY_NOTE_DATE},"note_name='emptyText'",  null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                cursor.close();
            if(mDb.delete("notes", "note_name='emptyText'", null) > 0)
            return true;	
            } else if (cursor != null) {
                cursor.close();
            }
            
            return false;
           
    }

    /**
     * Delete the note with the given rowId
     * 
     * @param rowId id of note to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteRow(long rowId) {
        // rowId is a long, so concatenating it needs no quoting.
        return mDb.delete("notes", KEY_INDEX + "=" + rowId, null) > 0;
    }

    /**
     * Return a Cursor over the list of all notes in the database
     * 
     * @return Cursor over all notes
     */
    public Cursor fetchAll() {
        return mDb.query("notes", new String[] { KEY_INDEX, KEY_NOTE_NAME, KEY_NOTE_BODY, KEY_NOTE_DATE },
                null, null, null, null, null);
    }
    
    /**
     * Return a Cursor over the list of all notes in the database
     * 
     * @return Cursor over all notes
     */
    public Cursor fetchAll1() {
    	// Only real notes are counted: with none, any placeholder is replaced by one new
    	// placeholder; with any, the placeholder is deleted.
    	Cursor cursor = mDb.query("notes", new String[] { KEY_INDEX, KEY_NOTE_NAME, KEY_NOTE_BODY, KEY_NOTE_DATE },
                KEY_NOTE_NAME + " IS NOT ?", new String[] { "emptyText" }, null, null, null);
    	if (cursor != null && cursor.getCount()>0){
    		deleteEmptyText();
    	} else {
    		deleteEmptyText();
    		addEmptyText("emptyText", "No Notes Yet");
    	}
    	if (cursor != null) cursor.close();
    	// Queried again so the cursor reflects the insert or delete.
    	cursor = mDb.query("notes", new String[] { KEY_INDEX, KEY_NOTE_NAME, KEY_NOTE_BODY, KEY_NOTE_DATE },
                null, null, null, null, null);
    	
        return cursor;
    }
    
    /**
     * Returns the row with the highest _id, already positioned, or null when the table is empty.
     */
    public Cursor fetchLastRow() {

        Cursor mCursor =

                mDb.query("notes", new String[] {KEY_INDEX,
                        KEY_NOTE_NAME, KEY_NOTE_BODY, KEY_NOTE_DATE }, null,
                        null, null, null, KEY_INDEX + " DESC", "1"); 
        
            if (mCursor != null && mCursor.getCount()>0) {
                mCursor.moveToFirst();
                    return mCursor;
            }
            if (mCursor != null) mCursor.close();
            return null;
    }
    

    /**
     * Return a Cursor positioned at the note that matches the given rowId
     * 
     * @param rowId id of note to retrieve
     * @return Cursor positioned to matching note, if found
     */
    public Cursor fetchRow(long rowId) {

        // A missing rowId still returns a cursor; moveToFirst then fails, so callers must check
        // the count.
        Cursor mCursor =

                mDb.query("notes", new String[] { KEY_INDEX,
                		KEY_NOTE_NAME, KEY_NOTE_BODY, KEY_NOTE_DATE }, KEY_INDEX + "=" + rowId, null,
                        null, null, null);
            if (mCursor != null) {
                mCursor.moveToFirst();
            }
            return mCursor;

    }

}
