/*
 * Map-loaded callback that carries the original map type and the measured length and area from the
 * click handler to the snapshot step, which reads them from these fields.
 */
package com.dorveren.maps.area.calculator;

import com.google.android.gms.maps.GoogleMap;

class MainActivity$24$1 implements GoogleMap.OnMapLoadedCallback
{

        // Restore the previous map type, then check a snapshot of the drawn polygon.
        public void onMapLoaded()
        {
            MainActivity.googleMap.setMapType(mapType);
            MainActivity.googleMap.snapshot(new MainActivity$24$1$1(this));
        }

        public final int mapType;
        public final double length;
        public final double area;
        public final MainActivity$24 outer;

        /**
         * length is the closed-ring perimeter and area the spherical area, in the meters and
         * square meters that SphericalUtil returns.
         */
        public MainActivity$24$1(MainActivity$24 outer, int mapType, double length, double area)
        {
            this.outer = outer;
            this.mapType = mapType;
            this.length = length;
            this.area = area;
        }
    
}
