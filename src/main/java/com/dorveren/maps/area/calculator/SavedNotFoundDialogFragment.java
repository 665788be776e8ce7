package com.dorveren.maps.area.calculator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;

/**
 * Offers to delete a saved entry that could not be found.
 */
public class SavedNotFoundDialogFragment extends DialogFragment {

    public long rowId;

    public static SavedNotFoundDialogFragment newInstance(long rowId) {
        SavedNotFoundDialogFragment f = new SavedNotFoundDialogFragment();

        // rowId lives in a field rather than in the fragment arguments, so it is not restored if
        // the dialog is recreated.
        f.rowId = rowId;

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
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
