/*
 * Type token for List<LatLng>, letting Gson rebuild a list of map coordinates from JSON.
 */
package com.dorveren.maps.area.calculator;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class SavedItemsFragment3$8 extends TypeToken<List<LatLng>> {
    public SavedItemsFragment3$8() {
    }
}
