/*
 * Lists the saved measurements from the SavedItemsDB table through a cursor loader and lets each
 * row be opened on the map, renamed, deleted or shared as a GPX file. The static fields (database,
 * activity, loaderManager, adapter and count view) are filled in onCreateView, and LoaderCur,
 * reloadHistory and setTextField read them, so that method must run before any of them does real
 * work. Opening a row reads the row's stored content URI, and gpxParse streams its route points
 * onto MainActivity's map before fitting the camera and showing length or area. Each list row
 * formats its own distance or area through the static setTextField, using the unit in
 * MainActivity.unitsMode.
 */
package com.dorveren.maps.area.calculator;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.SphericalUtil;
import com.dorveren.maps.area.calculator.helpers.data.GPXDocument;
import com.dorveren.maps.area.calculator.helpers.data.GPXRoute;
import com.dorveren.maps.area.calculator.helpers.data.GPXRoutePoint;
import com.dorveren.maps.area.calculator.helpers.data.GPXSegment;
import com.dorveren.maps.area.calculator.helpers.data.GPXTrack;
import com.dorveren.maps.area.calculator.helpers.data.GPXTrackPoint;
import com.dorveren.maps.area.calculator.helpers.data.GPXWayPoint;
import com.dorveren.maps.area.calculator.helpers.xml.GPXListeners;
import com.dorveren.maps.area.calculator.helpers.xml.GPXParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class SavedItemsFragment4 extends Fragment {
    /**
     * Shared by every instance and by LoaderCur. onCreateView closes it and reopens a new one each
     * time a view is built.
     */
    public static SavedItemsDB database;
    /**
     * Set in onCreateView and read by setTextField and LoaderCur for resources and strings. Until
     * then it is null.
     */
    public static FragmentActivity activity = null;
    /**
     * Stays null until onCreateView runs, and reloadHistory returns early while it is null.
     */
    public static LoaderManager loaderManager;
    public ListView listView;
    /**
     * Static so that LoaderCur.onLoadFinished can write the row count without holding a fragment
     * reference.
     */
    public static TextView measurementCountView;
    /**
     * Built in onCreateView and handed out by getAdapter. The loader callbacks swap cursors into
     * it.
     */
    private static SimpleCursorAdapter mAdapter;

    // Define the method for attaching the parameter to the link


    private String attachParameter(String link) {
        Uri uriLink = Uri.parse("https://maker.example")
                .buildUpon()
                .appendQueryParameter("gtt", link)
                .build();


        return generateDynamicLink(uriLink.toString()).toString();
    }
    /**
     * Reads one Java-serialized object from the byte array. It returns null and logs when the
     * class is unknown or the stream fails.
     */
    public static Object deserializeObject(byte[] b) {

        try {
            ObjectInputStream ois = new ObjectInputStream
                    (new ByteArrayInputStream(b));
            Object object = ois.readObject();
            ois.close();
            return object;
        } catch (ClassNotFoundException cnfe) {
            Log.e("deserializeObject", "class not found error", cnfe);
            return null;
        } catch (IOException ioe) {
            Log.e("deserializeObject", "io error", ioe);
            return null;
        }
    }
    /**
     * Puts the given link into a "link" query parameter beside an "apn" parameter holding the app
     * package name.
     */
    private Uri generateDynamicLink(String link) {

        Uri dynamicLinkUri = Uri.parse("https://links.example")
                .buildUpon()
                .appendQueryParameter("link", link)
                .appendQueryParameter("apn", "com.dorveren.maps.area.calculator")
                .build();
        return dynamicLinkUri;
    }

    /**
     * Restarts loader 0 with fresh callbacks, so fetchAll runs again in the background and
     * onLoadFinished swaps the new cursor into the list and refreshes the count.
     */
    public static void reloadHistory() {
        if (loaderManager == null) return;
        loaderManager.restartLoader(0, null, new LoaderCur(activity, 0));
    }

    /**
     * Redraws a measurement from a JSON array of points whose latitude and longitude are strings,
     * then places the camera from the given string values.
     */
    public void computeAreaBeforeMinifyEnabled(String points, String mapType, String latitude, String longitude, String zoom, String tilt, String bearing) {
        // The Gson list is emptied on the next line, so only the list object is kept. Its points
        // are then rebuilt from the JSONArray.
        List<LatLng> list = new Gson().fromJson(
                points,
                new TypeToken<List<LatLng>>() {
                }.getType()
        );
        list.clear();
        MainActivity.googleMap.clear();
        MainActivity.infoContainer.setVisibility(View.INVISIBLE);
        // If the JSON does not parse, arr stays null and the loop below throws
        // NullPointerException.
        JSONArray arr = null;
        try {
            arr = new JSONArray(points);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = null;
            try {
                obj = arr.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LatLng points1 = null;
            try {
                // Each coordinate is read as a string and converted by Double.valueOf, so a
                // numeric JSON value is accepted through its string form. An empty array makes
                // list.get(0) below throw IndexOutOfBoundsException.
                points1 = new LatLng(Double.valueOf(obj.getString("latitude")), Double.valueOf(obj.getString("longitude")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            list.add(points1);

        }
        list.add(list.get(0));
        SphericalUtil.computeLength(list);
        list.remove(list.size() - 1);
        MainActivity.infoContainer.setVisibility(View.VISIBLE);
        // Map type "0" draws draggable-off pins and "2" draws dots. Any other value draws the
        // polygon with no markers.
        if (mapType.equalsIgnoreCase("0")) {
            for (int i = 0; i < list.size(); i++) {
                MarkerOptions markerOptions = new MarkerOptions().position(list.get(i)).icon(BitmapDescriptorFactory.fromBitmap((MainActivity.pinBitmap))).title(getResources().getString(R.string.pin)).draggable(false);
                MainActivity.googleMap.addMarker(markerOptions);
            }
        } else if (mapType.equalsIgnoreCase("2")) {
            for (int i = 0; i < list.size(); i++) {
                MarkerOptions mp = new MarkerOptions().position(list.get(i)).icon(BitmapDescriptorFactory.fromBitmap(MainActivity.dotBitmap));
                MainActivity.googleMap.addMarker(mp);
            }
        }

        PolygonOptions rectOptions = new PolygonOptions().addAll(list).strokeColor(Color.RED).fillColor(Color.RED).geodesic(true);
        MainActivity.googleMap.addPolygon(rectOptions);
        // Zoom, tilt and bearing are parsed with Float.valueOf, so a non-numeric string throws
        // NumberFormatException before the camera moves.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Double.valueOf(latitude), Double.valueOf(longitude)), Float.valueOf(zoom), Float.valueOf(tilt), Float.valueOf(bearing)));
        MainActivity.googleMap.moveCamera(cameraUpdate);

    }

    /**
     * Formats one list row. The address text gets a date reformat, and t_header gets the distance,
     * then the area, in the unit chosen by MainActivity.unitsMode. When both values are non-zero,
     * the area text is written last and replaces the distance.
     */
    public static void setTextField(double distanceDouble, double areaDouble, String adress, boolean isArea, TextView t_header, TextView t_adress) {
        // A false isArea only sets the invalid-area text. A non-zero distance or area below still
        // overwrites it.
        if (!isArea) {
            t_header.setText(R.string.invalid_area);

        }

        // The address is parsed and printed with the same pattern, so a valid value round-trips
        // and any text that fails to parse is shown unchanged.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy MMM dd E, HH:mm", Locale.getDefault());
        try {
            final Date date = sdf.parse(adress);
            t_adress.setText(sdf.format(date));
        } catch (ParseException e) {
            t_adress.setText(adress);
            e.printStackTrace();
        }

        // Values above 100000 in the chosen unit get no decimals, others up to two, rounded
        // HALF_DOWN. For example, 2500 m with unitsMode 3 is 2500 / 1609.344 ≈ 1.553, shown as
        // 1.55 mi. A unitsMode outside 0..7 leaves the header unchanged.
        if (distanceDouble != 0) {
            double kilometers = distanceDouble / 1000;
            double miles = distanceDouble / 1609.344;
            double feet = distanceDouble / 0.3048;
            double yards = distanceDouble / 0.9144;
            double rods = distanceDouble / 5.029;
            // Uses the static activity, so this throws NullPointerException if onCreateView has
            // not yet set it.
            Resources res = activity.getResources();
            NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
            NumberFormat nf2 = NumberFormat.getInstance(Locale.getDefault());
            nf.setMaximumFractionDigits(0);
            nf.setRoundingMode(RoundingMode.HALF_DOWN);
            nf2.setMaximumFractionDigits(2);
            nf2.setRoundingMode(RoundingMode.HALF_DOWN);
            if (MainActivity.unitsMode == 0) {


                if (distanceDouble > 100000)
                    t_header.setText(nf.format(distanceDouble) + res.getString(R.string.m));
                else t_header.setText(nf2.format(distanceDouble) + res.getString(R.string.m));
            } else if (MainActivity.unitsMode == 1) {
                if (kilometers > 100000)
                    t_header.setText(nf.format(kilometers) + res.getString(R.string.km));
                else t_header.setText(nf2.format(kilometers) + res.getString(R.string.km));
            } else if (MainActivity.unitsMode == 2) {
                // Mode 2 shows distance in meters just like mode 0. Only its area branch differs,
                // using hectares.
                if (distanceDouble > 100000)
                    t_header.setText(nf.format(distanceDouble) + res.getString(R.string.m));
                else t_header.setText(nf2.format(distanceDouble) + res.getString(R.string.m));
            } else if (MainActivity.unitsMode == 3) {
                if (miles > 100000)
                    t_header.setText(nf.format(miles) + res.getString(R.string.mi));
                else t_header.setText(nf2.format(miles) + res.getString(R.string.mi));
            } else if (MainActivity.unitsMode == 4) {
                if (feet > 100000)
                    t_header.setText(nf.format(feet) + res.getString(R.string.ft));
                else t_header.setText(nf2.format(feet) + res.getString(R.string.ft));
            } else if (MainActivity.unitsMode == 5) {
                if (yards > 100000)
                    t_header.setText(nf.format(yards) + res.getString(R.string.yd));
                else t_header.setText(nf2.format(yards) + res.getString(R.string.yd));
            } else if (MainActivity.unitsMode == 6) {
                // Mode 6 shows distance in yards just like mode 5. Its area branch uses acres.
                if (yards > 100000)
                    t_header.setText(nf.format(yards) + res.getString(R.string.yd));
                else t_header.setText(nf2.format(yards) + res.getString(R.string.yd));
            } else if (MainActivity.unitsMode == 7) {
                if (rods > 100000)
                    t_header.setText(nf.format(rods) + res.getString(R.string.rod));
                else t_header.setText(nf2.format(rods) + res.getString(R.string.rod));
            }
        }
        // For example, 10000 m² with unitsMode 6 is 10000 / 4046.8564224 ≈ 2.471, shown as 2.47
        // ac.
        if (areaDouble != 0) {
            double squareKilometer = areaDouble / Math.pow(1000, 2);
            double squareMiles = areaDouble / Math.pow(1609.344, 2);
            double squareFeet = areaDouble / Math.pow(0.3048, 2);
            // Hectares divide by 100², so 25000 m² with unitsMode 2 is 2.5, shown as 2.5 ha.
            double hectare = areaDouble / Math.pow(100, 2);
            double squareYard = areaDouble / Math.pow(0.9144, 2);
            double ac = areaDouble / 4046.8564224;
            double sqrods = areaDouble / Math.pow(5.029, 2);
            Resources res = activity.getResources();
            NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
            NumberFormat nf2 = NumberFormat.getInstance(Locale.getDefault());
            nf.setMaximumFractionDigits(0);
            nf.setRoundingMode(RoundingMode.HALF_DOWN);
            nf2.setMaximumFractionDigits(2);
            nf2.setRoundingMode(RoundingMode.HALF_DOWN);

            if (MainActivity.unitsMode == 0) {

                if (areaDouble > 100000)
                    t_header.setText(nf.format(areaDouble) + res.getString(R.string.m) + "\u00B2");
                else
                    t_header.setText(nf2.format(areaDouble) + res.getString(R.string.m) + "\u00B2");

            } else if (MainActivity.unitsMode == 1) {
                if (squareKilometer > 100000)
                    t_header.setText(nf.format(squareKilometer) + res.getString(R.string.km) + "\u00B2");
                else
                    t_header.setText(nf2.format(squareKilometer) + res.getString(R.string.km) + "\u00B2");


            } else if (MainActivity.unitsMode == 2) {

                if (hectare > 100000)
                    t_header.setText(nf.format(hectare) + res.getString(R.string.ha));
                else
                    t_header.setText(nf2.format(hectare) + res.getString(R.string.ha));

            } else if (MainActivity.unitsMode == 3) {
                if (squareMiles > 100000)
                    t_header.setText(nf.format(squareMiles) + res.getString(R.string.mi) + "\u00B2");
                else t_header.setText(nf2.format(squareMiles) + res.getString(R.string.mi) + "\u00B2");

            } else if (MainActivity.unitsMode == 4) {
                if (squareFeet > 100000)
                    t_header.setText(nf.format(squareFeet) + res.getString(R.string.ft) + "\u00B2");
                else
                    t_header.setText(nf2.format(squareFeet) + res.getString(R.string.ft) + "\u00B2");

            } else if (MainActivity.unitsMode == 5) {

                if (squareYard > 100000)
                    t_header.setText(nf.format(squareYard) + res.getString(R.string.yd) + "\u00B2");
                else
                    t_header.setText(nf2.format(squareYard) + res.getString(R.string.yd) + "\u00B2");

            } else if (MainActivity.unitsMode == 6) {
                if (ac > 100000)
                    t_header.setText(nf.format(ac) + res.getString(R.string.ac));
                else
                    t_header.setText(nf2.format(ac) + res.getString(R.string.ac));


            } else if (MainActivity.unitsMode == 7) {
                if (sqrods > 100000)
                    t_header.setText(nf.format(sqrods) + res.getString(R.string.rod) + "\u00B2");
                else
                    t_header.setText(nf2.format(sqrods) + res.getString(R.string.rod) + "\u00B2");

            }
            // The area container is made visible only when there is a non-zero area to show.
            MainActivity.areaTextContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Listener order matters. Start clears MainActivity.allPoints. Each route point adds a marker,
     * extends the polyline and appends to points. Completion then fits the camera to the collected
     * points. Track points and waypoints are ignored, so only route points are drawn.
     */
    public void gpxParse(InputStream in){
        // Compared case-insensitively with the first route's description to decide between a
        // closed area and an open distance.
        final String GPX_TYPE_AREA = "gpxtypearea";
        try{
            int polylineWidth = 7;
            int polylineColor = Color.parseColor("#80FF0000"); // Semi transparent red
            // One options object is shared by every route point. It keeps growing, so each
            // addPolyline call draws a line through all the points so far.
            final PolylineOptions polylineOptions = new PolylineOptions()
                    .width(polylineWidth)
                    .color(polylineColor)
                    .geodesic(true);

            GPXListeners.GPXParserListener parserListener = new GPXListeners.GPXParserListener() {
                @Override
                public void onGpxParseStarted() {
                    // Clears the shared point list first, so points from an earlier parse don't
                    // leak into this one's bounds or shape.
                    MainActivity.allPoints.clear();
                }

                @Override
                public void onGpxParseCompleted(GPXDocument document) {

                    try {

                        // With no route points, builder.build() throws IllegalStateException. The
                        // catch below then shows the toast, and the camera does not move.
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();

                        for (int i=0;i<MainActivity.allPoints.size();i++) {
                            // the include method will calculate the max and min bounds.
                            builder.include(new LatLng(MainActivity.allPoints.get(i).latitude,MainActivity.allPoints.get(i).longitude));
                        }

                        LatLngBounds bounds = builder.build();

                        // The 100 is padding in pixels around the bounds, so edge markers are not
                        // drawn on the screen border.
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 100);
                        MainActivity.googleMap.moveCamera(cu);
                        // A document with no routes makes get(0) throw, which reaches the same
                        // toast.
                        if (document.getRoutes().get(0).getUserDescription().equalsIgnoreCase(GPX_TYPE_AREA)) {


                            // Appending the first point closes the ring, so computeLength gives
                            // the full perimeter including the closing edge. The point stays in
                            // allPoints afterwards.
                            MainActivity.allPoints.add(MainActivity.allPoints.get(0));
                            PolygonOptions rectOptions = new PolygonOptions().addAll(MainActivity.allPoints).geodesic(true)
                                    .strokeColor(Color.RED)
                                    .fillColor(Color.RED)
                                    .zIndex(1000);

                            MainActivity.googleMap.addPolygon(rectOptions);
                            // A zIndex of 1000 keeps the polygon above other shapes drawn on the
                            // map.
                            MainActivity.setTextField(SphericalUtil.computeLength(MainActivity.allPoints), SphericalUtil.computeArea(MainActivity.allPoints), true);
                        }else{
                            // For an open route, only the path length is shown and the area
                            // container is hidden.
                            MainActivity.setTextField(SphericalUtil.computeLength(MainActivity.allPoints), 0, false);
                            MainActivity.areaTextContainer.setVisibility(View.GONE);
                        }

                    }
                    catch (Exception ex){
                        Toast.makeText(getActivity(), "IOExeption opening file", Toast.LENGTH_SHORT).show();
                    }


                }

                @Override
                public void onGpxParseError(String message, String systemId, int line, int column) {
                }
            };

            GPXListeners.GPXParserProgressListener progressListener = new GPXListeners.GPXParserProgressListener() {
                @Override
                public void onGpxNewTrackParsed(int nbParsedTrack, GPXTrack trackParsed) {
                }

                @Override
                public void onGpxNewSegmentParsed(int nbParsedSegment, GPXSegment segmentParsed) {
                }

                @Override
                public void onGpxNewTrackPointParsed(int nbParsedTrackPoint, GPXTrackPoint trackPointParsed) {
                }
                @Override
                public void onGpxNewRoutePointParsed(int nbParsedRoutePoint, GPXRoutePoint routePointParsed) {
                    // Each route point becomes a draggable pin, extends the polyline and is
                    // recorded for the bounds and area computed at completion.
                    LatLng latlng = new LatLng(routePointParsed.getLatitude().floatValue(), routePointParsed.getLongitude().floatValue());
                    MarkerOptions markerOptions;
                    markerOptions = new MarkerOptions().position(latlng).icon(BitmapDescriptorFactory.fromBitmap((MainActivity.pinBitmap))).title(getResources().getString(R.string.pin))
                            .draggable(true);
                    MainActivity.googleMap.addMarker(markerOptions);

                    polylineOptions.add(latlng);

                    MainActivity.googleMap.addPolyline(polylineOptions);

                    MainActivity.allPoints.add(latlng);
                }
                @Override
                public void onGpxNewRouteParsed(int nbParsedRoute, GPXRoute routeParsed) {

                }

                @Override
                public void onGpxNewWayPointParsed(int nbParsedWayPoint, GPXWayPoint wayPointParsed)
                {
                }
            };
            // Parsing runs on the calling thread, and the listeners above are invoked during this
            // call.
            new GPXParser(parserListener, progressListener).parse(in);

        }
        catch (Exception e){
            // Any failure to start or run the parser is reported with the same short toast.
            Toast.makeText(getActivity(), "IOExeption opening file", Toast.LENGTH_SHORT).show();
        }



    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The home button pops one back stack entry, and super still runs for every item.
		switch (item.getItemId())
		{
			case android.R.id.home:
				getActivity().getSupportFragmentManager().popBackStack();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
		// Hides every item the host put in the menu, so this screen shows no options.
		for (int i = 0; i < menu.size(); i++) {
			MenuItem menuItem = menu.getItem(i);
			menuItem.setVisible(false);
		}
    }

	/**
	 * Loader callbacks that feed database.fetchAll into the shared adapter and count view. They
	 * rely on the static fields set in onCreateView.
	 */
	public static class LoaderCur implements LoaderManager.LoaderCallbacks<Cursor> {
		public Context mContext;
		public int id;

		public LoaderCur(Context context, int id)
		{
			mContext = context;
			this.id = id;
			// Opens the database only when none is shared yet. It uses the static activity rather
			// than the passed context.
			if (database == null) {
				database = new SavedItemsDB(activity);
				database.open();
			}
		}


		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {

			// The cursor comes straight from the shared database, so whatever database is open
			// when the load runs is the one queried.
			return new CursorLoader(mContext) {
				@Override
				public Cursor loadInBackground() {
					Cursor c = database.fetchAll();
					return c;

				}

			};
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {

			// Detaches the cursor from the list when the loader is reset.
			// SimpleCursorAdapter.swapCursor does not close the old cursor.
			getAdapter().swapCursor(null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			getAdapter().swapCursor(data);

			// The count shown is the number of rows fetchAll returned, followed by the localized
			// "measurements" word.
			int cursorCount = data.getCount();
			measurementCountView.setText(String.valueOf(cursorCount) + " " + activity.getString(R.string.measurements));


		}
	}

	public static SimpleCursorAdapter getAdapter() {

		return mAdapter;

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Needed so onCreateOptionsMenu is called and can hide the host's menu items.
		setHasOptionsMenu(true);

		// Stored before anything else, because the loader callbacks and setTextField read this
		// static field.
		activity = getActivity();

		// Each new view closes and replaces the shared database, which LoaderCur then uses because
		// it is no longer null.
		if (database != null) database.close();
		database = new SavedItemsDB(getActivity());
		database.open();
		View v = inflater.inflate(R.layout.saved_items_list3, container, false);
		listView = v.findViewById(R.id.list);
		listView.setEmptyView(v.findViewById(R.id.lin_empty));
		LinearLayout lin_map_mode = v.findViewById(R.id.lin_map_mode);
		LinearLayout lin_units = v.findViewById(R.id.lin_units);
		ExtendedFloatingActionButton backButton = v.findViewById(R.id.fab);
		LinearLayout emptyView = v.findViewById(R.id.lin_empty);
		TextView emptyTextView = v.findViewById(R.id.tv_empty_text);
		measurementCountView = v.findViewById(R.id.t_measurement_count);

		LinearLayout linAdContainer = v.findViewById(R.id.lin_ad_container);

		// The ad container is always hidden on this screen.
		linAdContainer.setVisibility(View.GONE);


		// The floating button pops one back stack entry, the same as the home button.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();

			}
		});

		// Both settings rows open dialogs on the activity's fragment manager under the same tag.
		lin_map_mode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MapModeFragment mapModeFragment = new MapModeFragment();
				mapModeFragment.show(getActivity().getSupportFragmentManager(), "dialog");

			}
		});
		lin_units.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UnitSelectFragment unitSelectFragment = new UnitSelectFragment();
				unitSelectFragment.show(getActivity().getSupportFragmentManager(), "dialog");

			}
		});
		// Tapping the empty-list text opens the tutorial dialog.
		emptyTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TutorialDialogFragment2 tutorialDialogFragment = new TutorialDialogFragment2();
				tutorialDialogFragment.show(getActivity().getSupportFragmentManager(), "noneProviderDialog");

			}
		});

		listView.setClickable(true);


		// The adapter binds the name column to R.id.t_header and date_string to R.id.t_adress. The
		// computed area text goes into a different view, tv_area_text, in getView.
		String[] from = new String[] {"name", "date_string"};
		int[] to = new int[] {R.id.t_header, R.id.t_adress};

		// No cursor is set at first. The list fills when LoaderCur.onLoadFinished swaps one in.
		mAdapter = new SimpleCursorAdapter(activity, R.layout.saved_item3, null, from, to, 0){
			@Override public View getView (final int position, View convertView, ViewGroup parent)
			{
				// The item id is the row id of the cursor at this position. getView looks the full
				// row up again by that id on every call.
				long itemId = getItemId(position);
				Cursor c = database.fetchRow(itemId);
				c.getString(c.getColumnIndexOrThrow("path_type"));
				// gson_string holds a content URI of the row's GPX file. img_string holds either
				// an encoded thumbnail or a measurement-type label.
				final String gsonString = SavedItemsDB.getStringOrNull(c, "gson_string");
				final String imgString = SavedItemsDB.getStringOrNull(c, "img_string");
				c.getString(c.getColumnIndexOrThrow("lat"));
				c.getString(c.getColumnIndexOrThrow("lng"));
				final String zoom = SavedItemsDB.getStringOrNull(c, "zoom");
				final String tilt = SavedItemsDB.getStringOrNull(c, "tilt");
				c.getString(c.getColumnIndexOrThrow("bearing"));
				final String adress = SavedItemsDB.getStringOrNull(c, "date_string");
				c.close();

				// super.getView binds name and date_string first, and the rest of this method
				// adjusts the same row view.
				View v = super.getView(position, convertView, parent);
				ImageView i_fav = v.findViewById(R.id.i_favourites_single);

				// Rows are recycled, so a row with no image clears the bitmap to avoid showing a
				// previous row's picture.
				if (imgString != null) {
					byte[] decodedString = Base64.decode(imgString, Base64.NO_WRAP);
					i_fav.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
				} else {
					i_fav.setImageBitmap(null);
				}

				LinearLayout lin_left = v.findViewById(R.id.lin_left);
				LinearLayout lin_more = v.findViewById(R.id.lin_more);
				LinearLayout lin_del = v.findViewById(R.id.lin_del);
				TextView t_edit_note = v.findViewById(R.id.t_edit_note);
				TextView t_share = v.findViewById(R.id.t_share);
				// This is the area or distance text view passed to setTextField. It is separate
				// from the adapter's R.id.t_header, which shows the name.
				TextView t_header = v.findViewById(R.id.tv_area_text);
				TextView t_adress = v.findViewById(R.id.t_adress);
				TextView t_measurement_type = v.findViewById(R.id.t_measurement_type);
				// The zoom column is read as the area and tilt as the distance. A null value in
				// either throws NullPointerException here.
				double areaDouble = Double.valueOf(zoom);
				double distanceDouble = Double.valueOf(tilt);


				t_header.setText(areaDouble + "");
				// A string over 100 characters is taken as an encoded image and the row counts as
				// a manual measurement. Shorter strings are a type label, shown as is; null shows none.
				if (imgString != null && imgString.length() > 100) {
					t_measurement_type.setText(requireActivity().getString(R.string.manual_measurement));
					setTextField(distanceDouble, areaDouble, adress, true, t_header, t_adress);

				} else {
					t_measurement_type.setText(imgString);

					// A label equal to the localized distance string formats distance only, by
					// passing an area of 0.
					if (getActivity().getString(R.string.distance_measurement).equalsIgnoreCase(imgString)) {

						setTextField(distanceDouble, 0, adress, true, t_header, t_adress);
					} else {
						setTextField(distanceDouble, areaDouble, adress, true, t_header, t_adress);
					}
				}


				// Listeners are set again on every getView, so they always use this call's
				// position and not that of a recycled view's old row.
				lin_del.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deletes by row id and reloads, which requeries the table and updates the
						// count.
						database.deleteRow(getItemId(position));
						reloadHistory();
					}
				});

				lin_more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The popup is anchored to the delete view. Its edit item simply triggers
						// the note editor's click.
						PopupMenu popup = new PopupMenu(getActivity(), lin_del);
						//inflating menu from xml resource
						popup.getMenuInflater().inflate(R.menu.saved_item_menu, popup.getMenu());
						//adding click listener
						popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								int menuItemId = item.getItemId();
								if (menuItemId == R.id.menuEdit) {
									t_edit_note.performClick();

									return true;

								} else if (menuItemId == R.id.menuRemove) {
									database.deleteRow(getItemId(position));
									lin_del.performClick();


									return true;
								}
								return false;
							}
						});
						//displaying the popup
						popup.show();

					}
				});


				// Opens the saved measurement on the map. It clears the map, shows its numbers,
				// draws the GPX file, then returns to the map by popping the back stack.
				lin_left.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
						MainActivity.googleMap.clear();
						MainActivity.infoContainer.setVisibility(View.VISIBLE);
							// The same label check as above decides whether MainActivity shows a
							// distance only, with the area container hidden, or both values.
							boolean isDistance = getActivity().getString(R.string.distance_measurement).equalsIgnoreCase(imgString);
							if (isDistance) {
							MainActivity.setTextField(Double.valueOf(tilt), Double.valueOf(zoom), false);
							MainActivity.areaTextContainer.setVisibility(View.GONE);
						} else {

							MainActivity.setTextField(Double.valueOf(tilt), Double.valueOf(zoom), true);
						}

							try {
								// Failures to open or parse the stored URI are swallowed here, so
								// the screen still closes with only the numbers shown.
								InputStream in = getActivity().getContentResolver().openInputStream(Uri.parse(gsonString));

								gpxParse(in);

							} catch (Exception ex) {
							}

							FragmentManager fm = getActivity().getSupportFragmentManager();
							// popBackStack is asynchronous, so the count does not drop during the
							// loop, and one pop is queued for each entry.
							for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
								fm.popBackStack();
							}
						} catch (Exception e) {

							// Reached when the row's values can't be shown, for example when a
							// null or non-numeric tilt or zoom fails to parse. The dialog receives
							// the row id.
							new SavedNotFoundDialogFragment();
							SavedNotFoundDialogFragment.newInstance(getItemId(position))
									.show(getActivity().getSupportFragmentManager(), "asdf");
						}
					}

					
				});

// Shows a dialog with a text field, and Save writes its text as the row's new name.
t_edit_note.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {

						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
						LayoutInflater inflater = getActivity().getLayoutInflater();
						View view = inflater.inflate(R.layout.edit_note_dialog, null);
						final EditText text = view.findViewById(R.id.note_body);
						TextView t_header = view.findViewById(R.id.note_header);
						t_header.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC); // italic of normal sans serif
						// Cancel does nothing beyond dismissing the dialog, so the name stays
						// unchanged.
						alertDialogBuilder.setView(view)
								.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										// Before saving, the map is switched back to the normal
										// map type if another type is active.
										if (MainActivity.googleMap.getMapType() != GoogleMap.MAP_TYPE_NORMAL)
											MainActivity.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

										// Whatever is typed is stored as the name, including an
										// empty string, and reloadHistory refreshes the list so
										// the new name appears.
										String editText = text.getText().toString();
										ContentValues cv = new ContentValues();
										cv.put("name", editText);

										database.editRow(getItemId(position), cv);
										reloadHistory();

									}
								})
								.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								});

						alertDialogBuilder.show();


					}
				});
				
				// Shares the row's own measurement: its GPX file, which holds the points and the
				// distance or area tag that gpxParse reads back, is copied under the row's name.
				t_share.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {

						// Files go in an "images" folder under the cache directory, which the
						// FileProvider below must expose. mkdirs does nothing if the folder
						// already exists.
						File imagePath = new File(getActivity().getCacheDir(), "images");

						imagePath.mkdirs();
						requireActivity().getString(R.string.app_name);

Cursor cursor = database.fetchRow(getItemId(position));
		cursor.moveToFirst();

						// The file name comes from the row's name column, "/" made "_" as on save,
						// with a ".gpx" ending, so rows with the same name share one file.
						String fileName = SavedItemsDB.getStringOrNull(cursor, "name").replace('/', '_') + ".gpx";
						cursor.close();

						File newFile = new File(imagePath, fileName);

						// An existing file is overwritten; a row file that can't be read shows the
						// share error instead.
						try (InputStream in = getActivity().getContentResolver().openInputStream(Uri.parse(gsonString));
							 OutputStream out = new FileOutputStream(newFile)) {
							// Copies in 8192-byte chunks until read returns -1 at the end of the
							// stream.
							byte[] buffer = new byte[8192];
							for (int n; (n = in.read(buffer)) > 0; ) {
								out.write(buffer, 0, n);
							}
						} catch (Exception e) {
							showShareError();
							return;
						}

						// The authority must match a FileProvider declared for the app, and the
						// file must lie under one of its configured paths. Otherwise getUriForFile
						// throws IllegalArgumentException.
						Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.dorveren.maps.area.calculator.fileprovider", newFile);

						if (contentUri != null) {

							final Intent intent = new Intent();
							intent.setAction(Intent.ACTION_SEND); // action to perform.
							// Grants the receiving app read access to this one content URI, so it
							// can open the file without storage permission.
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

							// The MIME type is whatever the resolver reports for the FileProvider
							// URI, and the chooser lets the user pick the target app.
							intent.setDataAndType(contentUri, getActivity().getContentResolver().getType(contentUri));
							intent.putExtra(Intent.EXTRA_STREAM, contentUri);
							startActivity(Intent.createChooser(intent, "Choose an app"));

						}

					}
				});
		     	 
		     	return v;
		    }
		};
		// Stored in the static field so that reloadHistory can restart the loader from anywhere.
		loaderManager = getLoaderManager();
		
		listView.setAdapter(mAdapter);
		// initLoader registers the callbacks, and reloadHistory then restarts the loader, so the
		// table is always fetched fresh when the view is created.
		loaderManager.initLoader(0, null, new LoaderCur(activity, 0));
		reloadHistory();
		
		return v;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		// The action bar is hidden while this screen is shown, and onStop restores it.
		super.onResume();
		((AppCompatActivity) getActivity()).getSupportActionBar().hide();
	}
	@Override
	public void onPause() {

		super.onPause();
	}
	@Override
	public void onStop() {
		super.onStop();
		// Restores the map's main controls and an action bar with no title or up button, showing
		// the logo instead.
		MainActivity.mainControls.setVisibility(View.VISIBLE);
		((AppCompatActivity) getActivity()).getSupportActionBar().show();
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
		((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayUseLogoEnabled(true);


	}
	/**
	 * Shown when the row's GPX file can't be copied for sharing. The OK button just dismisses the
	 * dialog.
	 */
	public void showShareError(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.ic_d_info);
		builder.setTitle(android.R.string.dialog_alert_title);
		builder.setMessage(R.string.share_error_text);
		builder.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // do nothing

            }

        });

        builder.show();
	}
}
