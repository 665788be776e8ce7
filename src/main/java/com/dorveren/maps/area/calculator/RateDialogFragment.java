/*
 * Builds the rating prompt from MainActivity's shared static state. The message is newVersionText
 * when that is set. Each button sets a MainActivity flag and saves a preference. Both buttons
 * store the same key, so either answer stops the prompt. Closing the dialog any other way stores
 * nothing.
 */
package com.dorveren.maps.area.calculator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Asks the user to rate the app. Rating or declining is stored under "rrrrr", which MainActivity
 * reads into rateDismissed, so the prompt does not come back.
 */
public class RateDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.rate_title);
        // The server's prompt text when it sent one, else the built-in one.
        if (MainActivity.newVersionText != null && MainActivity.newVersionText.length() > 0) {
            builder.setMessage(MainActivity.newVersionText);
        } else {
            builder.setMessage(R.string.rate_text);
        }
        builder.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is set before the store is opened, so it holds even when no app can
                // open the link.
                MainActivity.rated = true;
                rememberAnswer();
                // With no app able to handle the view intent, the click only records the answer.
                try {
                    // The store page is chosen by the running package's name.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                            + requireActivity().getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                }
            }
        });
        builder.setNegativeButton(R.string.rate_no_thanks, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.rateDismissed = true;
                rememberAnswer();
            }
        });
        return builder.create();
    }

    private void rememberAnswer() {
        // apply() saves in the background without waiting. Both buttons write the same key and
        // value.
        MainActivity.preferences.edit().putBoolean("rrrrr", true).apply();
    }
}
