/*
 * Shows the saved measurements in a list, and redraws or measures a stored shape on the shared map
 * from MainActivity. onCreateView opens SavedItemsDB, builds the row adapter and starts loader 0.
 * LoaderCur then queries the database in the background, swaps the cursor into the adapter and
 * updates the row count. All of these share static fields, which stay null until onCreateView
 * runs, so reloadHistory and setTextField depend on it. The compute methods each parse a JSON
 * array of coordinate objects into LatLng points. Some clear the map and redraw markers and a
 * polygon, while others only return a length, an area or the point list. setTextField formats
 * metres or square metres in the unit picked by MainActivity.unitsMode.
 */
package com.dorveren.maps.area.calculator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.SphericalUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Type;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedItemsFragment3 extends Fragment {

    /**
     * Bound to mAdapter in onCreateView, with R.id.lin_empty shown in its place while the cursor
     * has no rows.
     */
    public ListView listView;
    /**
     * Shared by every instance and by LoaderCur. onCreateView closes any earlier instance before
     * opening a new one, and the loader's background query reads whichever instance is current.
     */
    public static SavedItemsDB savedItemsDb = null;
    /**
     * Set in onCreateView. setTextField reads it for resources and LoaderCur for strings, so both
     * need a view to have been created first.
     */
    public static FragmentActivity activity;
    /**
     * Stays null until onCreateView assigns it. reloadHistory returns at once while it is null.
     */
    public static LoaderManager loaderManager;
    /**
     * Count label that LoaderCur.onLoadFinished rewrites each time a query finishes.
     */
    public static TextView measurementCountView;
    /**
     * Static so the static LoaderCur callbacks can reach it through getAdapter. It is replaced
     * each time onCreateView runs.
     */
    private static SimpleCursorAdapter mAdapter;


    /**
     * Builds a URI with the value as query parameter gtt. Its full string is then nested as the
     * link parameter of generateDynamicLink, and the outer URI comes back as a string. Uri.Builder
     * percent-encodes query values, so the inner URI's own '?' and '=' arrive encoded inside the
     * outer one.
     */
    private String attachParameter(String parameterValue) {
        Uri dynamicLink =
                Uri.parse("https://app.example")
                        .buildUpon()
                        .appendQueryParameter("gtt", parameterValue)
                        .build();
        return generateDynamicLink(dynamicLink.toString()).toString();
    }

    /**
     * Reads one Java-serialized object from the bytes, and the caller must cast it. A
     * ClassNotFoundException or IOException is logged under the tag deserializeObject, and null is
     * returned instead.
     */
    public static Object deserializeObject(byte[] b) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
            Object object = in.readObject();
            in.close();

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
     * Only assembles a URI from fixed parts plus the link and apn query parameters. Nothing is
     * sent or resolved here.
     */
    private Uri generateDynamicLink(String link) {
        Uri dynamicLink =
                Uri.parse("https://links.example")
                        .buildUpon()
                        .appendQueryParameter("link", link)
                        .appendQueryParameter("apn", "com.example.app")
                        .build();

        return dynamicLink;
    }

    /**
     * Static so other screens can refresh the list after the database changes.
     */
    public static void reloadHistory() {

        if (loaderManager == null) {
            return;
        }

        // restartLoader drops the loader's current data and runs a new query through a fresh
        // LoaderCur, unlike initLoader, which can hand back a cursor already loaded.
        loaderManager.restartLoader(0, null, new LoaderCur(activity, 0));
    }

    /**
     * Writes into distView in order: the invalid_area text, then the distance, then the area. A
     * later write replaces an earlier one, so with both values nonzero only the area stays
     * visible. The invalid_area text survives only when dist and area are both 0. Example: dist
     * 400, area 10000 in unitsMode 0 ends as "10,000m²" in an English locale.
     */
    public static void setTextField(double dist, double area, String Date, boolean isAreaOk, TextView distView, TextView dateView) {

        // Runs first so that any nonzero distance or area below overwrites it.
        if (!isAreaOk) {
            distView.setText(R.string.invalid_area);
        }

        // The string is parsed and then formatted with this same pattern, which rewrites a
        // matching date in the current locale. Text that does not match keeps its raw form, set in
        // the catch.
        SimpleDateFormat parser = new SimpleDateFormat("yyyy MMM dd E, HH:mm", Locale.getDefault());
        try {
            dateView.setText(parser.format(parser.parse(Date)));
        } catch (ParseException e) {
            dateView.setText(Date);
            e.printStackTrace();
        }

        // MainActivity.unitsMode selects the display unit
        if (dist != 0) {
            // Inputs are in metres. km, mi, ft and yd divide by metres per unit. The variable mile
            // divides by 5.029, and its branch below labels it with R.string.rod.
            double km = dist / (1000);
            double mi = dist / (1609.344);
            double ft = dist / (0.3048);
            double yd = dist / (0.9144);
            double mile = dist / (5.029);

            Resources res = activity.getResources();

            // Two formatters. The first drops all decimals and is used once the converted value
            // passes 100000. The second keeps up to two decimals. HALF_DOWN sends exact ties down:
            // 123456.5 m prints as "123,456". 1234.5678 m prints as "1,234.57", since that is not
            // a tie.
            NumberFormat nf_custom = NumberFormat.getInstance(Locale.getDefault());
            NumberFormat nf2_custom = NumberFormat.getInstance(Locale.getDefault());

            nf_custom.setMaximumFractionDigits(0);
            nf_custom.setRoundingMode(RoundingMode.HALF_DOWN);
            nf2_custom.setMaximumFractionDigits(2);
            nf2_custom.setRoundingMode(RoundingMode.HALF_DOWN);

            // Modes 0 to 7 select metres, km, metres, miles, feet, yards, yards and rods. Modes 2
            // and 6 repeat metres and yards here, while their area branches below use hectares and
            // acres. Any other mode leaves distView as it was.
            if (MainActivity.unitsMode == 0) {
                // The 100000 test is applied to the value in the unit being shown. In mode 1, for
                // example, that is km, not the raw metres.
                if (dist > 100000)
                    distView.setText(nf_custom.format(dist) + res.getString(R.string.m));
                else
                    distView.setText(nf2_custom.format(dist) + res.getString(R.string.m));
            } else if (MainActivity.unitsMode == 1) {
                if (km > 100000)
                    distView.setText(nf_custom.format(km) + res.getString(R.string.km));
                else
                    distView.setText(nf2_custom.format(km) + res.getString(R.string.km));
            } else if (MainActivity.unitsMode == 2) {
                if (dist > 100000)
                    distView.setText(nf_custom.format(dist) + res.getString(R.string.m));
                else
                    distView.setText(nf2_custom.format(dist) + res.getString(R.string.m));
            } else if (MainActivity.unitsMode == 3) {
                if (mi > 100000)
                    distView.setText(nf_custom.format(mi) + res.getString(R.string.mi));
                else
                    distView.setText(nf2_custom.format(mi) + res.getString(R.string.mi));
            } else if (MainActivity.unitsMode == 4) {
                if (ft > 100000)
                    distView.setText(nf_custom.format(ft) + res.getString(R.string.ft));
                else
                    distView.setText(nf2_custom.format(ft) + res.getString(R.string.ft));
            } else if (MainActivity.unitsMode == 5) {
                if (yd > 100000)
                    distView.setText(nf_custom.format(yd) + res.getString(R.string.yd));
                else
                    distView.setText(nf2_custom.format(yd) + res.getString(R.string.yd));
            } else if (MainActivity.unitsMode == 6) {
                if (yd > 100000)
                    distView.setText(nf_custom.format(yd) + res.getString(R.string.yd));
                else
                    distView.setText(nf2_custom.format(yd) + res.getString(R.string.yd));
            } else if (MainActivity.unitsMode == 7) {
                if (mile > 100000)
                    distView.setText(nf_custom.format(mile) + res.getString(R.string.rod));
                else
                    distView.setText(nf2_custom.format(mile) + res.getString(R.string.rod));
            }
        }


        // Area is in square metres, and its text goes into the same distView as the distance, so
        // it replaces any distance text written above.
        if (area != 0) {

            // Squared linear factors give km², mi², ft² and yd². Dividing by 100² gives hectares,
            // 4046.8564224 is the square metres in an acre, and 5.029² pairs with the rod label.
            double km2 = area / (Math.pow(1000, 2));
            double mi2 = area / (Math.pow(1609.344, 2));
            double ft2 = area / (Math.pow(0.3048, 2));
            double h = area / (Math.pow(100, 2));
            double yd2 = area / (Math.pow(0.9144, 2));
            double akr = area / (4046.8564224);
            double mile2 = area / (Math.pow(5.029, 2));

            Resources res1 = activity.getResources();
            NumberFormat nff_custom = NumberFormat.getInstance(Locale.getDefault());
            NumberFormat nff2_custom = NumberFormat.getInstance(Locale.getDefault());

            nff_custom.setMaximumFractionDigits(0);
            nff_custom.setRoundingMode(RoundingMode.HALF_DOWN);
            nff2_custom.setMaximumFractionDigits(2);
            nff2_custom.setRoundingMode(RoundingMode.HALF_DOWN);

            // Mode 2 shows hectares and mode 6 shows acres, with no "²" suffix. The other modes
            // append "²" to the linear unit label. Example: 50000 m² is "5ha" in mode 2 and
            // "12.36ac" in mode 6.
            if (MainActivity.unitsMode == 0) {
                if (area > 100000)
                    distView.setText(nff_custom.format(area) + res1.getString(R.string.m) + "\u00b2");
                else
                    distView.setText(nff2_custom.format(area) + res1.getString(R.string.m) + "\u00b2");
            } else if (MainActivity.unitsMode == 1) {
                if (km2 > 100000)
                    distView.setText(nff_custom.format(km2) + res1.getString(R.string.km) + "\u00b2");
                else
                    distView.setText(nff2_custom.format(km2) + res1.getString(R.string.km) + "\u00b2");
            } else if (MainActivity.unitsMode == 2) {
                if (h > 100000)
                    distView.setText(nff_custom.format(h) + res1.getString(R.string.ha));
                else
                    distView.setText(nff2_custom.format(h) + res1.getString(R.string.ha));
            } else if (MainActivity.unitsMode == 3) {
                if (mi2 > 100000)
                    distView.setText(nff_custom.format(mi2) + res1.getString(R.string.mi) + "\u00b2");
                else
                    distView.setText(nff2_custom.format(mi2) + res1.getString(R.string.mi) + "\u00b2");
            } else if (MainActivity.unitsMode == 4) {
                if (ft2 > 100000)
                    distView.setText(nff_custom.format(ft2) + res1.getString(R.string.ft) + "\u00b2");
                else
                    distView.setText(nff2_custom.format(ft2) + res1.getString(R.string.ft) + "\u00b2");
            } else if (MainActivity.unitsMode == 5) {
                if (yd2 > 100000)
                    distView.setText(nff_custom.format(yd2) + res1.getString(R.string.yd) + "\u00b2");
                else
                    distView.setText(nff2_custom.format(yd2) + res1.getString(R.string.yd) + "\u00b2");
            } else if (MainActivity.unitsMode == 6) {
                if (akr > 100000)
                    distView.setText(nff_custom.format(akr) + res1.getString(R.string.ac));
                else
                    distView.setText(nff2_custom.format(akr) + res1.getString(R.string.ac));
            } else if (MainActivity.unitsMode == 7) {
                if (mile2 > 100000)
                    distView.setText(nff_custom.format(mile2) + res1.getString(R.string.rod) + "\u00b2");
                else
                    distView.setText(nff2_custom.format(mile2) + res1.getString(R.string.rod) + "\u00b2");
            }
            // Only a nonzero area changes MainActivity.areaTextContainer, so a distance-only entry leaves it as
            // it was.
            MainActivity.areaTextContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null until the first onCreateView. The LoaderCur callbacks rely on it being set by
     * then.
     */
    public static SimpleCursorAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Clears the map and redraws one stored polygon, with optional vertex markers, using points
     * keyed "latitude" and "longitude". It then moves the camera to the saved position. The info
     * container is hidden while the points are rebuilt and shown again before the drawing starts.
     */
    public void computeAreaBeforeMinifyEnabled(String markerCords, String isLocation, String m_latitude, String m_longitude, String m_zoom, String m_tilt, String m_bearing) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<LatLng>>() {
        }.getType();

        // Gson must still accept markerCords as a list of LatLng or it throws. The list it returns
        // is emptied and used only as a mutable container, and every point comes from the org.json
        // pass below.
        List<LatLng> latlng = gson.fromJson(markerCords, type);
        latlng.clear();

        MainActivity.googleMap.clear();
        MainActivity.infoContainer.setVisibility(View.INVISIBLE);

        JSONArray jSonObject = null;
        try {
            // If the string is not a JSON array, jSonObject stays null and the loop's length()
            // call throws NullPointerException.
            jSonObject = new JSONArray(markerCords);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < jSonObject.length(); i++) {
            JSONObject o = null;
            try {
                o = jSonObject.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LatLng latLng1 = null;
            try {
                // Coordinates are stored as strings and parsed with Double.valueOf. A non-numeric
                // value throws NumberFormatException, which this catch does not handle. A missing
                // key leaves latLng1 null, and null is added to the list.
                latLng1 = new LatLng(Double.valueOf(o.getString("latitude")), Double.valueOf(o.getString("longitude")));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            latlng.add(latLng1);
        }

        // An empty array makes get(0) throw IndexOutOfBoundsException. The point appended here is
        // removed again after the length call, so the markers and polygon get only the stored
        // vertices.
        latlng.add(latlng.get(0));
        SphericalUtil.computeLength(latlng);

        latlng.remove(latlng.size() - 1);
        MainActivity.infoContainer.setVisibility(View.VISIBLE);

        // With isLocation "0", each vertex gets a titled, non-draggable marker with pinBitmap as
        // its icon. With "2", each gets an untitled marker with dotBitmap. Any other value draws
        // only the polygon.
        if (isLocation.equalsIgnoreCase("0")) {
            for (int i = 0; i < latlng.size(); i++) {
                MainActivity.googleMap.addMarker(new MarkerOptions().position(latlng.get(i)).icon(BitmapDescriptorFactory.fromBitmap(MainActivity.pinBitmap)).title(getResources().getString(R.string.pin)).draggable(false));
            }


        } else if (isLocation.equalsIgnoreCase("2")) {
            for (int i = 0; i < latlng.size(); i++) {
                MainActivity.googleMap.addMarker(new MarkerOptions().position(latlng.get(i)).icon(BitmapDescriptorFactory.fromBitmap(MainActivity.dotBitmap)));
            }
        }

        // The open vertex list is enough here, because Google Maps closes a polygon on its own.
        // Stroke and fill are both red, and geodesic edges follow great circles.
        PolygonOptions polygonOptions = new PolygonOptions().addAll(latlng).strokeColor(Color.RED).fillColor(Color.RED).geodesic(true);
        MainActivity.googleMap.addPolygon(polygonOptions);

        // The camera values arrive as strings and are parsed in the order target, zoom, tilt,
        // bearing. A non-numeric string throws NumberFormatException.
        MainActivity.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Double.valueOf(m_latitude), Double.valueOf(m_longitude)), Float.valueOf(m_zoom), Float.valueOf(m_tilt), Float.valueOf(m_bearing))));
    }



    /**
     * Same flow as computeAreaBeforeMinifyEnabled, except that points are keyed "s" and "t". Here
     * the perimeter and area are also computed and passed to MainActivity.setTextField with true
     * before the shape is drawn.
     */
    public void computeAreaBeforeMinifyEnabled2(String markerCords, String isLocation, String m_latitude, String m_longitude, String m_zoom, String m_tilt, String m_bearing) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<LatLng>>() {
        }.getType();

        List<LatLng> latlng = gson.fromJson(markerCords, type);
        latlng.clear();

        MainActivity.googleMap.clear();
        MainActivity.infoContainer.setVisibility(View.INVISIBLE);

        JSONArray jSonObject = null;
        try {
            jSonObject = new JSONArray(markerCords);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < jSonObject.length(); i++) {
            JSONObject o = null;
            try {
                o = jSonObject.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LatLng latLng1 = null;
            try {
                // Keys "s" and "t" hold latitude and longitude, in that order, as strings.
                latLng1 = new LatLng(Double.valueOf(o.getString( "s")), Double.valueOf(o.getString("t")));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            latlng.add(latLng1);
        }

        // close the ring for length and area, then drop the duplicate point again
        latlng.add(latlng.get(0));

        // On the closed ring, computeLength includes the closing edge. Vertices A, B, C give AB +
        // BC + CA in metres, and computeArea gives square metres.
        double dist =  SphericalUtil.computeLength(latlng);
        double area =  SphericalUtil.computeArea(latlng);

        // Dropping the repeated first point keeps a second marker from being stacked on the first
        // vertex.
        latlng.remove(latlng.size() -1);

        MainActivity.infoContainer.setVisibility(View.VISIBLE);

        MainActivity.setTextField(dist, area, true);

        // Same marker rules as in computeAreaBeforeMinifyEnabled: "0" draws pins, "2" draws dots,
        // and anything else draws only the polygon.
        if (isLocation.equalsIgnoreCase("0")) {
            for (int i = 0; i < latlng.size(); i++) {
                MainActivity.googleMap.addMarker(new MarkerOptions().position(latlng.get(i)).icon(BitmapDescriptorFactory.fromBitmap(MainActivity.pinBitmap)).title(getResources().getString(R.string.pin)).draggable(false));
            }


        } else if (isLocation.equalsIgnoreCase("2")) {
            for (int i = 0; i < latlng.size(); i++) {
                MainActivity.googleMap.addMarker(new MarkerOptions().position(latlng.get(i)).icon(BitmapDescriptorFactory.fromBitmap(MainActivity.dotBitmap)));
            }
        }

        PolygonOptions polygonOptions = new PolygonOptions().addAll(latlng).strokeColor(Color.RED).fillColor(Color.RED).geodesic(true);
        MainActivity.googleMap.addPolygon(polygonOptions);

        MainActivity.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Double.valueOf(m_latitude), Double.valueOf(m_longitude)), Float.valueOf(m_zoom), Float.valueOf(m_tilt), Float.valueOf(m_bearing))));
    }

    /**
     * Returns a number and draws nothing, but still clears the map and hides the info container,
     * so the caller must redraw. When isArea equals "area" in any case, the result is the ring's
     * area in m², or -1 if computeArea throws. Any other value gives the length of the open path
     * in metres.
     */
    public double computeAreaDistBeforeMinifyEnabled(String markerCords, String isArea) {
        new Gson();

        // A fresh local list, so closing the ring below does not change anything the caller holds.
        List<LatLng> latlng = new ArrayList<LatLng>(0);
        MainActivity.googleMap.clear();
        MainActivity.infoContainer.setVisibility(View.INVISIBLE);


        JSONArray jSonObject = null;
        try {
            jSonObject = new JSONArray(markerCords);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < jSonObject.length(); i++) {
            JSONObject o = null;
            try {
                o = jSonObject.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LatLng latLng1 = null;
            try {
                latLng1 = new LatLng(Double.valueOf(o.getString( "s")), Double.valueOf(o.getString("t")));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            latlng.add(latLng1);
        }

        // Only the area branch closes the ring. An empty array throws at get(0) here, before the
        // try block.
        if ( isArea.equalsIgnoreCase("area")) {

            latlng.add(latlng.get(0));

            SphericalUtil.computeLength(latlng);

            // Only computeArea is inside the try. Exceptions from the parsing above still reach
            // the caller.
            try {
            double area =  SphericalUtil.computeArea(latlng);
                return area;
            } catch (Exception e) {
                return -1;
            }
        } else {
            // No closing edge is added: A, B, C gives AB + BC. computeLength returns 0 for fewer
            // than two points.
            return SphericalUtil.computeLength(latlng);
        }
    }


    /**
     * Same as computeAreaDistBeforeMinifyEnabled, but reads coordinates from keys "u" and "v".
     */
    public double computeAreaDistBeforeMinifyEnabled2(String markerCords, String isArea) {
        new Gson();

        List<LatLng> latlng = new ArrayList<LatLng>(0);
        MainActivity.googleMap.clear();
        MainActivity.infoContainer.setVisibility(View.INVISIBLE);


        JSONArray jSonObject = null;
        try {
            jSonObject = new JSONArray(markerCords);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < jSonObject.length(); i++) {
            JSONObject o = null;
            try {
                o = jSonObject.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LatLng latLng1 = null;
            try {
                // Keys "u" and "v" hold latitude and longitude as strings.
                latLng1 = new LatLng(Double.valueOf(o.getString("u")), Double.valueOf(o.getString("v")));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            latlng.add(latLng1);
        }

        if ( isArea.equalsIgnoreCase("area")) {

            latlng.add(latlng.get(0));

            SphericalUtil.computeLength(latlng);

            try {
                double area =  SphericalUtil.computeArea(latlng);
                return area;
            } catch (Exception e) {
                return -1;
            }
        } else {
            return SphericalUtil.computeLength(latlng);
        }
    }

    /**
     * Parses points keyed "s" and "t" and measures them as an open path. The info container is
     * shown again and MainActivity.setTextField gets the distance, with area 0 and false. The map
     * is left cleared, and the caller gets the list back to draw it.
     */
    public ArrayList<LatLng> computeDistBeforeMinifyEnabled(String markerCords, String isLocation, String m_latitude, String m_longitude, String m_zoom, String m_tilt, String m_bearing) {
        Gson gson = new Gson();
        java.lang.reflect.Type type =        new TypeToken<ArrayList<LatLng>>() {
        }.getType();

        // As in the area methods, Gson only supplies an empty list to fill, and it throws if
        // markerCords is not a list it can read.
        ArrayList<LatLng> latlng = gson.fromJson(markerCords, type);
        latlng.clear();

        MainActivity.googleMap.clear();
        MainActivity.infoContainer.setVisibility(View.INVISIBLE);

        JSONArray jSonObject = null;
        try {
            jSonObject = new JSONArray(markerCords);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < jSonObject.length(); i++) {
            JSONObject o = null;
            try {
                o = jSonObject.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LatLng latLng1 = null;
            try {
                latLng1 = new LatLng(Double.valueOf(o.getString("s")), Double.valueOf(o.getString("t")));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            latlng.add(latLng1);
        }

        // There is no ring closing here, so three points A, B, C measure AB + BC.
        double dist =  SphericalUtil.computeLength(latlng);

        MainActivity.infoContainer.setVisibility(View.VISIBLE);
        MainActivity.setTextField(dist, 0, false);

        return latlng;
    }

    /**
     * Same as computeDistBeforeMinifyEnabled, but with coordinates under "u" and "v".
     */
    public ArrayList<LatLng> computeDistBeforeMinifyEnabled2(String markerCords, String isLocation, String m_latitude, String m_longitude, String m_zoom, String m_tilt, String m_bearing) {
        Gson gson = new Gson();
        java.lang.reflect.Type type =        new TypeToken<ArrayList<LatLng>>() {
        }.getType();

        ArrayList<LatLng> latlng = gson.fromJson(markerCords, type);
        latlng.clear();

        MainActivity.googleMap.clear();
        MainActivity.infoContainer.setVisibility(View.INVISIBLE);

        JSONArray jSonObject = null;
        try {
            jSonObject = new JSONArray(markerCords);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < jSonObject.length(); i++) {
            JSONObject o = null;
            try {
                o = jSonObject.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LatLng latLng1 = null;
            try {
                latLng1 = new LatLng(Double.valueOf(o.getString("u")), Double.valueOf(o.getString("v")));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            latlng.add(latLng1);
        }

        double dist =  SphericalUtil.computeLength(latlng);

        MainActivity.infoContainer.setVisibility(View.VISIBLE);
        MainActivity.setTextField(dist, 0, false);

        return latlng;
    }

    /**
     * Parses points keyed "s" and "t" and returns them without measuring or drawing, though it
     * still clears the map and hides the info container. With isArea "area", the first point is
     * appended again: three vertices come back as four entries, the last equal to the first.
     */
    public ArrayList<LatLng> computeLatLngbeforeMinifyEnabled(String markerCords, String isArea) {
        Gson gson = new Gson();
        java.lang.reflect.Type type =        new TypeToken<ArrayList<LatLng>>() {
        }.getType();

        ArrayList<LatLng> latlng = gson.fromJson(markerCords, type);
        latlng.clear();

        MainActivity.googleMap.clear();
        MainActivity.infoContainer.setVisibility(View.INVISIBLE);

        JSONArray jSonObject = null;
        try {
            jSonObject = new JSONArray(markerCords);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < jSonObject.length(); i++) {
            JSONObject o = null;
            try {
                o = jSonObject.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LatLng latLng1 = null;
            try {
                latLng1 = new LatLng(Double.valueOf(o.getString("s")), Double.valueOf(o.getString("t")));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            latlng.add(latLng1);
        }

        // An empty array throws IndexOutOfBoundsException here, but only in area mode.
        if (isArea.equalsIgnoreCase("area")) {
            latlng.add(latlng.get(0));
        }

        return latlng;
    }

    /**
     * Same as computeLatLngbeforeMinifyEnabled, but with keys "u" and "v".
     */
    public ArrayList<LatLng> computeLatLngbeforeMinifyEnabled2(String markerCords, String isArea) {
        Gson gson = new Gson();
        java.lang.reflect.Type type =        new TypeToken<ArrayList<LatLng>>() {
        }.getType();

        ArrayList<LatLng> latlng = gson.fromJson(markerCords, type);
        latlng.clear();

        MainActivity.googleMap.clear();
        MainActivity.infoContainer.setVisibility(View.INVISIBLE);

        JSONArray jSonObject = null;
        try {
            jSonObject = new JSONArray(markerCords);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < jSonObject.length(); i++) {
            JSONObject o = null;
            try {
                o = jSonObject.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LatLng latLng1 = null;
            try {
                latLng1 = new LatLng(Double.valueOf(o.getString("u")), Double.valueOf(o.getString("v")));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            latlng.add(latLng1);
        }

        if (isArea.equalsIgnoreCase("area")) {
            latlng.add(latlng.get(0));
        }

        return latlng;
    }

    /**
     * After super adds its items, each item in the menu at this point is hidden, so this screen
     * shows no menu actions.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setVisible(false);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Without this call, the fragment gets neither onCreateOptionsMenu nor
        // onOptionsItemSelected.
        setHasOptionsMenu(true);

        activity = getActivity();
        // The static field may still hold an open instance from an earlier view, so it is closed
        // before being replaced. Opening it here also means LoaderCur's null check finds a
        // database and opens none of its own.
        if (savedItemsDb != null) savedItemsDb.close();
        savedItemsDb = new SavedItemsDB(getActivity());
        savedItemsDb.open();

        View view = inflater.inflate(R.layout.saved_items_list3, container, false);

        listView = view.findViewById(R.id.list);
        listView.setEmptyView(view.findViewById(R.id.lin_empty));

        LinearLayout mapModeLayout = view.findViewById(R.id.lin_map_mode), unitsLayout = view.findViewById(R.id.lin_units);
        ExtendedFloatingActionButton addButton = view.findViewById(R.id.fab);
        TextView emptyTextView = view.findViewById(R.id.tv_empty_text);
        // Kept in a static field so that LoaderCur.onLoadFinished can update it.
        measurementCountView = view.findViewById(R.id.t_measurement_count);

        RelativeLayout topRel =view.findViewById(R.id.rel_top);
        // Pads the top bar by the system bar height. Returning CONSUMED stops the insets from
        // being passed on to its children.
        ViewCompat.setOnApplyWindowInsetsListener(topRel,
                new androidx.core.view.OnApplyWindowInsetsListener() {
                    @Override

                    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                        // keep the top bar clear of the system bars
                        topRel.setPadding(0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).top, 0, 0);

                        return WindowInsetsCompat.CONSUMED;
                    }
                });


        // Despite being the add button, it only pops the back stack and returns to the previous
        // screen.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mapModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map-mode and unit dialogs share the tag "dialog".
                DialogFragment newFragment = new MapModeFragment();
                newFragment.show(getActivity().getSupportFragmentManager(), "dialog");
            }
        });
        unitsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new UnitSelectFragment();
                newFragment.show(getActivity().getSupportFragmentManager(), "dialog");
            }
        });

        emptyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-list text opens a tutorial dialog under its own tag.
                DialogFragment newFragment = new TutorialDialogFragment2();
                newFragment.show(getActivity().getSupportFragmentManager(), "noneProviderDialog");
            }
        });


        listView.setClickable(true);

        // Maps cursor column name to R.id.t_header and date_string to R.id.t_adress. The adapter
        // starts with a null cursor until the loader delivers one.
        final String[] columns = new String[]{"name", "date_string"};
        final int[] to = new int[]{R.id.t_header, R.id.t_adress};

        // R.xml.sv_row2 is the row layout. bindView first lets the superclass fill the two text
        // columns, then reads columns 10, 4 and 5 by index, so it depends on the column order of
        // SavedItemsDB.getAll.
        mAdapter = new SimpleCursorAdapter(activity, R.xml.sv_row2, null, columns, to, 0) {
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                super.bindView(view, context, cursor);

                // Column 10 holds a colour string such as "#RRGGBB". A null value falls back to
                // red.
                Object listColorString = cursor.getString(10);

                int listColor = Color.RED;
                if (listColorString != null) {
                    // Color.parseColor throws IllegalArgumentException for a string it does not
                    // recognise, which stops the row from binding.
                    listColor = Color.parseColor((String) listColorString);
                }

                ImageView pic = view.findViewById(R.id.foto);
                ImageView locationTypeImg = view.findViewById(R.id.locationTypeImg);
                // The filter belongs to the ImageView rather than the bitmap, so it still tints
                // the bitmap set after it.
                pic.setColorFilter(listColor, PorterDuff.Mode.SRC_IN);

                // Column 4 selects the path icon.
                int pathType = cursor.getInt(4);

                // Values 0 and 2 share pointPathBitmap; any other value gets fingerPathBitmap.
                if (pathType == 0 || pathType == 2) {
                    pic.setImageBitmap(MainActivity.pointPathBitmap);
                } else {
                    pic.setImageBitmap(MainActivity.fingerPathBitmap);
                }

                int markerType = cursor.getInt(5);
                // Only type 0 tints the type icon with the row colour. Type 2 gets dotBitmap and
                // any other value gets fingerBitmap, both untinted.
                if (markerType == 0) {
                    locationTypeImg.setImageBitmap(MainActivity.pinBitmap);
                    locationTypeImg.setColorFilter(listColor, PorterDuff.Mode.SRC_IN);
                } else {
                    if (markerType == 2) {
                        locationTypeImg.setImageBitmap(MainActivity.dotBitmap);
                    } else {
                        locationTypeImg.setImageBitmap(MainActivity.fingerBitmap);
                    }
                }
            }
        };


        // Assigned before initLoader so that reloadHistory on the next line passes its null check.
        loaderManager = getLoaderManager();
        listView.setAdapter(mAdapter);
        loaderManager.initLoader(0, null, new LoaderCur(activity, 0));
        // Restarts loader 0 straight away, so each new view gets a fresh query rather than a
        // cursor kept from an earlier loader.
        reloadHistory();


        return view;

    }

    /**
     * Home pops this screen off the back stack. Every item, home included, is still passed to
     * super, and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().getSupportFragmentManager().popBackStack();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The action bar is hidden while this list is in front. onStop puts it back.
     */
    @Override
    public void onResume() {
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

        // Undoes onResume: the map controls come back, and the action bar returns without title or
        // up arrow but with the logo.
        MainActivity.mainControls.setVisibility(View.VISIBLE);
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayUseLogoEnabled(true);
    }


    /**
     * Static loader callbacks that work only through the outer static fields: the database,
     * activity, the adapter via getAdapter, and the count label. id is stored but only the loader
     * ID passed to LoaderManager decides which loader runs.
     */
    public static class LoaderCur implements LoaderManager.LoaderCallbacks<Cursor> {
        public int id;
        public Context mContext;

        public LoaderCur(Context context, int idMy) {
            mContext = context;
            id = idMy;

            // Opens a database with the static activity, not mContext, and only when none is open
            // yet.
            if (savedItemsDb == null) {
                savedItemsDb = new SavedItemsDB(activity);
                savedItemsDb.open();
            }
        }

        @Override
        public Loader<Cursor> onCreateLoader(int pId, Bundle pArgs) {
            // Overrides loadInBackground to query SavedItemsDB directly on the loader thread
            // instead of through a content URI.
            return new CursorLoader(mContext) {
                @Override
                public Cursor loadInBackground() {
                    return savedItemsDb.getAll("");
                }
            };

        }

        @Override
        public void onLoaderReset(Loader<Cursor> pLoader) {
            // swapCursor only detaches the cursor without closing it, which leaves closing to the
            // loader that owns it.
            getAdapter().swapCursor(null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> pLoader, Cursor pData) {

            // The count is read before the swap. Three rows show as "3 " followed by
            // R.string.measurements.
            int itemCount = pData.getCount();
            getAdapter().swapCursor(pData);

            measurementCountView.setText(itemCount + " "+activity.getString(R.string.measurements));
        }
    }

    /**
     * Builds a modal alert with the info icon, the system alert title and
     * R.string.share_error_text. It needs the fragment to be attached, because getActivity
     * supplies the context.
     */
    public void showShareError() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setIcon(R.drawable.ic_d_info);

        alert.setTitle(android.R.string.dialog_alert_title);
        alert.setMessage(R.string.share_error_text);
        // The OK handler is empty, because pressing a dialog button already dismisses the dialog.
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {}
        });

        alert.show();
    }


}
