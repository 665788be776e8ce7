/*
 * Opens a popup menu anchored on the row's delete view and forwards the chosen item by performing
 * a click on that row's edit or delete view. The menu therefore runs exactly the handlers already
 * set on those views, and any change to them changes what the menu does.
 */
package com.dorveren.maps.area.calculator;

import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

/**
 * Shows the row's menu. Edit and remove run the row's own edit-name and delete listeners.
 */
class SavedItemsFragment3$6$3 implements View.OnClickListener {
    public final SavedItemsFragment3$6 adapter;
    public final LinearLayout deleteView;
    public final TextView editNoteView;
    public final int position;

    public SavedItemsFragment3$6$3(SavedItemsFragment3$6 adapter, LinearLayout deleteView, TextView editNoteView, int position) {
        this.adapter = adapter;
        this.deleteView = deleteView;
        this.editNoteView = editNoteView;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The activity supplies the popup's context; deleteView is only the anchor the popup is
        // shown beside.
        PopupMenu popup = new PopupMenu(adapter.fragment.getActivity(), deleteView);
        popup.getMenuInflater().inflate(R.menu.saved_item_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Items are matched by id from R.menu.saved_item_menu, and returning true marks
                // the click as handled.
                if (item.getItemId() == R.id.menuEdit) {
                    editNoteView.performClick();
                    return true;
                } else if (item.getItemId() == R.id.menuRemove) {
                    deleteView.performClick();
                    return true;
                }
                // Returning false leaves any other menu item unhandled.
                return false;
            }
        });
        popup.show();
    }
}
