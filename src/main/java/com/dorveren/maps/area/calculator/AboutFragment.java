/*
 * Shows the about text on the shared text screen, filling R.string.about_text's two placeholders
 * with the app name and the installed versionName.
 */
package com.dorveren.maps.area.calculator;

import android.content.pm.PackageManager;

/**
 * The app's name and installed version. Opened from SettingsFragment over R.id.global_layout.
 */
public class AboutFragment extends TipsTricksFragment {

    @Override
    CharSequence text() {
        String version;
        try {
            // Flag 0 asks for no extra package details; only versionName is read from the result.
            version = requireActivity().getPackageManager()
                    .getPackageInfo(requireActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so this is not reached.
            version = "";
        }
        return getString(R.string.about_text, getString(R.string.app_name), version);
    }
}
