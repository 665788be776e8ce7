/*
 * Click handler for a saved row's delete control. It removes the database row whose id the adapter
 * gives for position, then refreshes the list through SavedItemsFragment3's static members.
 */
package com.dorveren.maps.area.calculator;

import android.view.View;

/**
 * Deletes the row's saved measurement and reloads the list.
 */
class SavedItemsFragment3$6$2 implements View.OnClickListener {
    public final SavedItemsFragment3$6 adapter;
    public final int position;

    public SavedItemsFragment3$6$2(SavedItemsFragment3$6 adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        SavedItemsFragment3.savedItemsDb.deleteRow(adapter.getItemId(position));
        SavedItemsFragment3.reloadHistory();
    }
}
