package com.dorveren.maps.area.calculator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.GoogleMap;

/**
 * Update prompt. When it is dismissed and the installed version is below the latest, the host
 * activity is finished.
 */
public class UpdateDialogFragment extends DialogFragment {

    public int installedVersion;
    public String latestVersionName;

    /**
     * latestVersionName must be a decimal integer string, because onDismiss parses it.
     */
    public static UpdateDialogFragment newInstance(int installedVersion, String latestVersionName) {
        UpdateDialogFragment frag = new UpdateDialogFragment();
        // Kept as arguments, so a dialog recreated after rotation still has them.
        Bundle args = new Bundle();
        args.putInt("installedVersion", installedVersion);
        args.putString("latestVersionName", latestVersionName);
        frag.setArguments(args);
        return frag;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        installedVersion = getArguments().getInt("installedVersion");
        latestVersionName = getArguments().getString("latestVersionName");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        getActivity().getLayoutInflater();

        builder.setIcon(R.drawable.ic_d_info);
        builder.setTitle(R.string.update_app);
        builder.setMessage(R.string.update_app_latest_version);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/" +
                            "apps/details?id=com.dorveren.maps.area.calculator")));
                } catch (ActivityNotFoundException anfe) {
                }

                GoogleMap map = MainActivity.googleMap;
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Parsed after trim, so " 42\n" reads as 42. Installed 41 finishes the activity, while 42
        // or more keeps it. Text that is not a number throws NumberFormatException. A dialog
        // closed with its activity's saved state, as on rotation, comes back and decides then.
        if (! isStateSaved() && installedVersion < Integer.valueOf(latestVersionName.trim())) {
            getActivity().finish();
        }
    }
}
