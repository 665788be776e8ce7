/*
 * Click handler for opening a saved row. It decodes the row's JSON point list and replaces
 * MainActivity's current points and map drawing with it. Through MainActivity.setTextField it
 * shows the length, plus the area for closed shapes. The remaining values arrive as the row's
 * stored strings and are parsed here. Finally it pops every back-stack entry so that the map
 * underneath shows.
 */
package com.dorveren.maps.area.calculator;

import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;

/**
 * Opens the row's measurement on the map: draws its points with their markers, shows its length
 * and area, moves the camera where it was saved and closes the list.
 */
class SavedItemsFragment3$6$4 implements View.OnClickListener {
    public final SavedItemsFragment3$6 adapter;
    /**
     * Raw strings from the saved row. lat, lng, zoom, tilt and bearing must parse as numbers, or
     * the click throws NumberFormatException.
     */
    public final String gsonString, imgString, pathType, lat, lng, zoom, tilt, bearing;

    public SavedItemsFragment3$6$4(SavedItemsFragment3$6 adapter, String gsonString, String imgString, String pathType,
                                   String lat, String lng, String zoom, String tilt, String bearing) {
        this.adapter = adapter;
        this.gsonString = gsonString;
        this.imgString = imgString;
        this.pathType = pathType;
        this.lat = lat;
        this.lng = lng;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    @Override
    public void onClick(View v) {
        SavedItemsFragment3 fragment = adapter.fragment;
        // The image string gives the kind: equal to the distance label, ignoring case, means a
        // line; anything else means a closed shape.
        boolean isDistance = fragment.getString(R.string.distance_measurement).equalsIgnoreCase(imgString);
        ArrayList<LatLng> points = new Gson().fromJson(gsonString, new SavedItemsFragment3$6$1().getType());

        GoogleMap map = MainActivity.googleMap;
        // Clearing first removes whatever the map showed before, so only the opened shape remains.
        map.clear();
        // The opened shape becomes the current measurement.
        MainActivity.allPoints.clear();
        MainActivity.allPoints.addAll(points);
        for (LatLng point : points) {
            // pathType picks the markers: "0" draws a titled pin on each point, "2" draws a dot,
            // and any other value draws no markers.
            if (pathType.equals("0")) {
                map.addMarker(new MarkerOptions().position(point)
                        .icon(BitmapDescriptorFactory.fromBitmap(MainActivity.pinBitmap))
                        .title(fragment.getString(R.string.pin)).draggable(false));
            } else if (pathType.equals("2")) {
                map.addMarker(new MarkerOptions().position(point)
                        .icon(BitmapDescriptorFactory.fromBitmap(MainActivity.dotBitmap)));
            }
        }

        MainActivity.infoContainer.setVisibility(View.VISIBLE);
        // A line shows only its length: the area row is hidden and 0 is passed as the area.
        if (isDistance) {
            map.addPolyline(new PolylineOptions().addAll(points).color(Color.RED).geodesic(true));
            MainActivity.setTextField(SphericalUtil.computeLength(points), 0, false);
            MainActivity.areaTextContainer.setVisibility(View.GONE);
        } else {
            map.addPolygon(new PolygonOptions().addAll(points).strokeColor(Color.RED).fillColor(Color.RED)
                    .geodesic(true));
            // The perimeter includes the edge back to the first point.
            ArrayList<LatLng> ring = new ArrayList<>(points);
            // Needs at least one stored point for get(0). For a triangle A, B, C the ring is A, B,
            // C, A, so all three edges are measured.
            ring.add(points.get(0));
            MainActivity.setTextField(SphericalUtil.computeLength(ring), SphericalUtil.computeArea(points), true);
        }
        // Each stored string goes through valueOf; for example "15.0" gives zoom 15.
        LatLng target = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
        map.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(target, Float.valueOf(zoom), Float.valueOf(tilt), Float.valueOf(bearing))));

        // popBackStack only queues the pop, so one pop is queued per entry, closing the list.
        FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
        // With three entries, three pops are queued. The count is read on every pass but stays 3
        // until the queued pops run.
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }
    }
}
