// Stand-in for Google Play services maps' Marker: a marker shown on the map.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {

    private final LatLng position;
    private final Consumer<Marker> onRemove;

    /** Made by the map's addMarker; onRemove takes the marker off that map. */
    public Marker(LatLng position, Consumer<Marker> onRemove) {
        this.position = position;
        this.onRemove = onRemove;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        onRemove.accept(this);
    }
}
