/*
 * Listener for a GPX parse. allPoints is cleared when parsing starts. On completion the camera is
 * fitted to every point. If the first route is marked as an area, the points are drawn as a closed
 * red polygon with length and area; otherwise they count as a track and only the length is shown.
 * Parse errors are ignored.
 */
package com.dorveren.maps.area.calculator;

import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.SphericalUtil;
import com.dorveren.maps.area.calculator.helpers.data.GPXDocument;
import com.dorveren.maps.area.calculator.helpers.xml.GPXListeners;

import java.util.ArrayList;

class MainActivity$25 implements GPXListeners.GPXParserListener
	{


public void onGpxParseError(String message, String systemId, int line, int column)
{
}

public void onGpxParseStarted()
{
MainActivity.allPoints.clear();
}


public void onGpxParseCompleted(GPXDocument gpxdocument)
{
try
{
LatLngBounds.Builder builder = new LatLngBounds.Builder();
// The do-while acts as a for loop: each pass adds one point to the bounds, and the pass where i
// equals the size does the drawing and leaves.
int i = 0;
do
{
	if(i >= MainActivity.allPoints.size())
	{
		// 100 is the padding in pixels; build throws when there are no points, and the catch
		// shows the file's error.
		CameraUpdate cameraupdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
		MainActivity.googleMap.moveCamera(cameraupdate);
		// Only the first route's description decides, matched case-insensitively; a route without
		// one is a track.
		if("gpxtypearea".equalsIgnoreCase(gpxdocument.getRoutes().get(0).getUserDescription()))
		{
			ArrayList arraylist = MainActivity.allPoints;
			// Unlike the click handler, this code appends the first point and keeps it, so
			// allPoints stays a closed ring after loading.
			arraylist.add((LatLng)arraylist.get(0));
			PolygonOptions polygonoptions = (new PolygonOptions()).addAll(MainActivity.allPoints).strokeColor(Color.RED).fillColor(Color.RED).zIndex(1000F).geodesic(true);
			MainActivity.googleMap.addPolygon(polygonoptions);
			MainActivity.setTextField(SphericalUtil.computeLength(MainActivity.allPoints), SphericalUtil.computeArea(MainActivity.allPoints), true);
			MainActivity.areaTextContainer.setVisibility(View.VISIBLE);
		} else
		{
			MainActivity.setTextField(SphericalUtil.computeLength(MainActivity.allPoints), 0.0D, false);
			MainActivity.areaTextContainer.setVisibility(View.GONE);
		}
		MainActivity.hasPendingDistance = true;
		break;
	}
	builder.include(MainActivity.allPoints.get(i));
	i++;
} while(true);
}
catch(Exception exception)
{
	// Any failure ends here with the same message, including an empty point list or a document
	// with no routes.
	Toast.makeText(MainActivity.instance, "IOExeption opening file", Toast.LENGTH_SHORT).show();
}
}

public MainActivity$25()
{
super();
}
	}
