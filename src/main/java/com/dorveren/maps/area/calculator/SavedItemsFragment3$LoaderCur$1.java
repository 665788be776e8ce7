/*
 * Cursor loader whose background load returns the cursor from the shared savedItemsDb.fetchAll.
 */
package com.dorveren.maps.area.calculator;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;

class SavedItemsFragment3$LoaderCur$1 extends CursorLoader {
    public SavedItemsFragment3$LoaderCur$1(Context context) {
        super(context);
    }

    /**
     * Runs off the main thread, and the loader framework delivers the returned cursor to its
     * callbacks.
     */
    @Override
    public Cursor loadInBackground() {
        return SavedItemsFragment3.savedItemsDb.fetchAll();
    }
}
