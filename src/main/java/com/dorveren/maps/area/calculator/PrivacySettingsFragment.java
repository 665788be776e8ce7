package com.dorveren.maps.area.calculator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * The privacy notice: what the app keeps and what it sends. Opened from SettingsFragment over
 * R.id.global_layout.
 */
public class PrivacySettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.text_fragment, container, false);
        TextView text = rootView.findViewById(R.id.text_fragment_body);
        text.setText(R.string.privacy_text);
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
