/*
 * Click handler that measures the polygon in allPoints. It redraws the points as markers, draws
 * the polygon in red on a normal map and computes perimeter and area with SphericalUtil. The check
 * runs later: the old map type and the measures go to a map-loaded callback, which takes a
 * snapshot and passes on to the snapshot step.
 */
package com.dorveren.maps.area.calculator;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;

class MainActivity$24 implements View.OnClickListener
{
	public final MainActivity mainActivity;
	
	public MainActivity$24(MainActivity mainActivity) {
		super();
		this.mainActivity = mainActivity;
	}

	public void onClick(View view)
    {
        // Fewer than three points make no polygon, so the click then does nothing.
        if(MainActivity.allPoints.size() >= 3)
        {
            MainActivity.googleMap.clear();
            MainActivity.areaComputed = false;
            MainActivity.distanceText.setText("");
            MainActivity.areaText.setText("");
            int j;
            // The two modes are checked separately, so if both flags are set each point gets both
            // a pin and a dot marker.
            if(MainActivity.discreteMode)
            {
                for(j = 0; j < MainActivity.allPoints.size(); j++)
                {
                    Bitmap bitmap = MainActivity.pinBitmap;
                    MarkerOptions markeroptions = (new MarkerOptions()).position(MainActivity.allPoints.get(j)).icon(BitmapDescriptorFactory.fromBitmap(bitmap)).title(mainActivity.getResources().getString(R.string.pin)).draggable(true);
                    MainActivity.googleMap.addMarker(markeroptions);
                }

            }
            if(MainActivity.markerMode)
            {
                for(j = 0; j < MainActivity.allPoints.size(); j++)
                {
                    Bitmap bitmap1 = MainActivity.dotBitmap;
                    MarkerOptions markeroptions1 = (new MarkerOptions()).position(MainActivity.allPoints.get(j)).icon(BitmapDescriptorFactory.fromBitmap(bitmap1));
                    MainActivity.googleMap.addMarker(markeroptions1);
                }

            }
            // Stroke and fill are both Color.RED, and zIndex 1000 draws the polygon above other
            // overlays, so the snapshot step can look for red pixels.
            PolygonOptions polygonoptions = (new PolygonOptions()).addAll(MainActivity.allPoints).strokeColor(Color.RED).fillColor(Color.RED).zIndex(1000F).geodesic(true);
            j = MainActivity.googleMap.getMapType();
            // Map type 1 is GoogleMap.MAP_TYPE_NORMAL; the old type kept in j is restored once the
            // map has loaded.
            if(j != 1)
                MainActivity.googleMap.setMapType(1);
            MainActivity.googleMap.addPolygon(polygonoptions);
            // computeArea treats the path as closed, so the area needs no added point, unlike the
            // length below.
            double d = SphericalUtil.computeArea(MainActivity.allPoints);
            // Close the ring temporarily so the perimeter includes the last edge.
            ArrayList arraylist = MainActivity.allPoints;
            arraylist.add((LatLng)arraylist.get(0));
            final double length = SphericalUtil.computeLength(MainActivity.allPoints);
            ArrayList arraylist1 = MainActivity.allPoints;
            arraylist1.remove(arraylist1.size() - 1);
            
            mainActivity.progressContainer.setVisibility(0);
            Point point = MainActivity.googleMap.getProjection().toScreenLocation(MainActivity.allPoints.get(0));
            // If the first vertex is above or left of the screen, the camera jumps to
            // lastCameraPosition for sampling; the snapshot callback restores previousCameraPosition.
            if(point.x < 0 || point.y < 0)
            {
            	mainActivity.cameraMoved = true;
            	mainActivity.previousCameraPosition = MainActivity.googleMap.getCameraPosition();
            	// Without a stored lastCameraPosition the camera stays put, yet cameraMoved is
            	// still set, so the snapshot step moves back to the same place.
            	if(mainActivity.lastCameraPosition != null)
                {
                    CameraPosition cameraposition = mainActivity.lastCameraPosition;
                    MainActivity.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(cameraposition.target, cameraposition.zoom, cameraposition.tilt, cameraposition.bearing)));
                }
            }
            
            // The callback fires once the map finishes rendering the new polygon, so the snapshot
            // shows it drawn.
            MainActivity.googleMap.setOnMapLoadedCallback(new MainActivity$24$1(this, j, length, d));
        }
    }
}
