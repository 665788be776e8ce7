// Stand-in for Google Play services location's LocationSettingsStatusCodes: status codes of a
// failed settings check.
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {

    /** The user can fix the settings through ResolvableApiException's dialog. */
    public static final int RESOLUTION_REQUIRED = 6;
    /** The settings cannot be fixed. */
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
