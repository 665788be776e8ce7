// Stand-in for Google Play services location's LocationServices: entry point to the clients.
package com.google.android.gms.location;

import android.app.Activity;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    /**
     * The activity is not used here.
     */
    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient();
    }
}
