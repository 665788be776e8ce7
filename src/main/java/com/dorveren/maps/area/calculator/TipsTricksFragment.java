/*
 * Base screen for plain text pages. onCreateView puts text() into the text_fragment layout, and
 * subclasses override text() to supply their own text. While the screen is resumed, MainActivity's
 * main controls are hidden, and pausing shows them again.
 */
package com.dorveren.maps.area.calculator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Tips for measuring with the three drawing modes. Opened from SettingsFragment over
 * R.id.global_layout, like the privacy and about screens, which show their own text here.
 */
public class TipsTricksFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.text_fragment, container, false);
        TextView text = rootView.findViewById(R.id.text_fragment_body);
        // text() is called on each view creation, while the fragment is attached, so getText and
        // getString can resolve resources.
        text.setText(text());
        return rootView;
    }

    /**
     * Package-private hook that subclasses override; the default returns the tips text.
     */
    CharSequence text() {
        return getText(R.string.tips_tricks_text);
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
