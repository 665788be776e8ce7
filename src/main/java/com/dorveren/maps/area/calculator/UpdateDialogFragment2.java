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
 * Same prompt as UpdateDialogFragment, but the store page comes from appPackageName. While the
 * install is older, dismissing shows the dialog again.
 */
public class UpdateDialogFragment2 extends DialogFragment {

    public String appPackageName = "";
    public int installedVersion;
    public String latestVersionName;

    /**
     * appPackageName is placed in the store query string exactly as given.
     */
    public static UpdateDialogFragment2 newInstance(String appPackageName, int installedVersion, String latestVersionName) {
        UpdateDialogFragment2 frag = new UpdateDialogFragment2();
        // Kept as arguments, so a dialog recreated after rotation still has them.
        Bundle args = new Bundle();
        args.putString("appPackageName", appPackageName);
        args.putInt("installedVersion", installedVersion);
        args.putString("latestVersionName", latestVersionName);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        appPackageName = getArguments().getString("appPackageName");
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
                            "apps/details?id=" + appPackageName)));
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

        // No trim here, so "42 " or "42\n" throws NumberFormatException instead of comparing.
        // installedVersion 41 against "42" shows the dialog again. A dialog closed with its
        // activity's saved state, as on rotation, is restored instead.
        if (! isStateSaved() && installedVersion < Integer.valueOf(latestVersionName)) {
            // Shows a new instance (the dismissed one is being removed), so the prompt keeps
            // coming back until installedVersion reaches the latest value.
            newInstance(appPackageName, installedVersion, latestVersionName).show(getActivity().getSupportFragmentManager(), "calceloldparking");
        }
    }
}
