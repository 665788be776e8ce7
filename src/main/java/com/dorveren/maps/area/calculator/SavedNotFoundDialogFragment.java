/*
 * Tells the user that a saved measurement was not found and offers to delete its row. OK removes
 * the row by id from the database held by SavedItemsFragment4 and reloads that list, while Cancel
 * does nothing.
 */
package com.dorveren.maps.area.calculator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;

public class SavedNotFoundDialogFragment extends DialogFragment {

    public long rowId;

    public static SavedNotFoundDialogFragment newInstance(long rowId) {
        SavedNotFoundDialogFragment f = new SavedNotFoundDialogFragment();

        // rowId also goes into the fragment arguments, so a recreated dialog still has it.
        f.rowId = rowId;
        Bundle args = new Bundle();
        args.putLong("rowId", rowId);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reading rowId back from the arguments keeps the id correct when the system recreates the
        // dialog without going through newInstance.
        rowId = requireArguments().getLong("rowId");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        builder.setIcon(R.drawable.ic_d_info);

        builder.setTitle(R.string.info);

        builder.setMessage(R.string.saved_not_found)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //on OK Click
                        if(SavedItemsFragment4.database != null) {

                            SavedItemsFragment4.database.deleteRow(rowId);
                            SavedItemsFragment4.reloadHistory();

                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        return builder.create();

    }
}
