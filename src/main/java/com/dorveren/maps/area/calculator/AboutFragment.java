package com.dorveren.maps.area.calculator;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * The app's name and installed version. Opened from SettingsFragment over R.id.global_layout.
 */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.text_fragment, container, false);
        TextView text = rootView.findViewById(R.id.text_fragment_body);
        String version;
        try {
            version = requireActivity().getPackageManager()
                    .getPackageInfo(requireActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so this is not reached.
            version = "";
        }
        text.setText(getString(R.string.about_text, getString(R.string.app_name), version));
        return rootView;
    }

    /**
     * The main screen's controls stay hidden while this screen is on top, as in SettingsFragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        MainActivity.mainControls.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        MainActivity.mainControls.setVisibility(View.VISIBLE);
    }
}
