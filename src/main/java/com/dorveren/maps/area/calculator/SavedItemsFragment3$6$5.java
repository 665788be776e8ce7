/*
 * Rename handler for a saved row. It shows an AlertDialog built from the note editing layout. On
 * save it writes only the name column for the row's id and then refreshes the list; cancel just
 * closes the dialog.
 */
package com.dorveren.maps.area.calculator;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Asks for a new name for the row's measurement, stores it and reloads the list.
 */
class SavedItemsFragment3$6$5 implements View.OnClickListener {
    public final SavedItemsFragment3$6 adapter;
    public final int position;

    public SavedItemsFragment3$6$5(SavedItemsFragment3$6 adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Inflated with a null parent because AlertDialog takes the view through setView.
        View view = adapter.fragment.getLayoutInflater().inflate(R.layout.edit_note_dialog, null);
        // Declared final so the save listener can read the field's text when it is clicked.
        final EditText text = view.findViewById(R.id.note_body);
        TextView header = view.findViewById(R.id.note_header);
        header.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC);
        new AlertDialog.Builder(adapter.fragment.getActivity())
                .setView(view)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the name changes; the other stored values stay as they were.
                        ContentValues values = new ContentValues();
                        // The text is stored exactly as typed.
                        values.put("name", text.getText().toString());
                        // The row id is looked up from position when save is pressed, not when the
                        // dialog opens.
                        SavedItemsFragment3.savedItemsDb.editRow(adapter.getItemId(position), values);
                        SavedItemsFragment3.reloadHistory();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
