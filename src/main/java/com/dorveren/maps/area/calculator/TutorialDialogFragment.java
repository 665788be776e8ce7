/*
 * Shows the tutorial layout in an alert dialog with an info icon and title, and records that the
 * tutorial was acknowledged only when the OK button is pressed.
 */
package com.dorveren.maps.area.calculator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

public class TutorialDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The parent is null because the AlertDialog supplies the container, so layout parameters
        // on the root of the tutorial layout are not applied.
        View view = inflater.inflate(R.layout.tutorial_dialog_fragment, null);


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(view)
                .setIcon(R.drawable.ic_d_info)
                .setTitle(R.string.tutorial)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK button

                        // set preference "tutorialkey" to true
                        SharedPreferences.Editor editor = MainActivity.preferences.edit();
                        // Saved under "tutorialkey" in MainActivity's shared preferences, which
                        // must be set before OK is pressed. Closing the dialog with Back or an
                        // outside tap skips this listener and leaves the flag unset. apply writes
                        // to disk asynchronously.
                        editor.putBoolean("tutorialkey", true);
                        editor.apply();

                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }


}
