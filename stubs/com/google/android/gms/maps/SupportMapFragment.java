// Stand-in for Google Play services maps' SupportMapFragment: a fragment showing the stand-in
// GoogleMap's view.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return map.createView(requireContext());
    }

    /**
     * Hands the map to the callback on the main looper; once its view exists, only after that
     * view's first layout, so the map has its size (as newLatLngBounds needs) when it is ready.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null) {
            getView().post(() -> callback.onMapReady(map));
        } else {
            // With no view yet the map arrives sizeless; the library waits until its map is
            // created.
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
        }
    }
}
