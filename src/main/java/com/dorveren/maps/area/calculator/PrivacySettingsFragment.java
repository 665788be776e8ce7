/*
 * Shows the privacy text on TipsTricksFragment's shared text screen by returning it from text().
 */
package com.dorveren.maps.area.calculator;

/**
 * The privacy notice: what the app keeps and what it sends. Opened from SettingsFragment over
 * R.id.global_layout.
 */
public class PrivacySettingsFragment extends TipsTricksFragment {

    @Override
    CharSequence text() {
        return getText(R.string.privacy_text);
    }
}
