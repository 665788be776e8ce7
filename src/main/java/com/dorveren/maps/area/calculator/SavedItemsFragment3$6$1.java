/*
 * Its getType() gives Gson the full ArrayList<LatLng> type, so stored JSON is read back as a list
 * of LatLng.
 */
package com.dorveren.maps.area.calculator;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Carries ArrayList<LatLng> for Gson, which type erasure would otherwise lose.
 */
class SavedItemsFragment3$6$1 extends TypeToken<ArrayList<LatLng>> {
    public SavedItemsFragment3$6$1() {
    }
}
