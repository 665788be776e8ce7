package com.dorveren.maps.area.calculator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Shows the same tutorial layout as TutorialDialogFragment, but OK only closes the dialog and
 * stores no preference.
 */
public class TutorialDialogFragment2 extends DialogFragment {
    public TutorialDialogFragment2() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setIcon(R.drawable.ic_d_info)
                .setTitle(R.string.tutorial)
                        // Set the layout for the dialog
                .setView(R.layout.tutorial_dialog_fragment)
                        // Add action buttons
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
