/*
 * Lists saved shapes from SavedItemsDB and restores a chosen one onto MainActivity's map.
 * onCreateView opens the database and sets static fields: the activity, the loader manager and the
 * adapter. LoaderCur and reloadHistory use these fields. Loader 0 runs database.fetchAll off the
 * main thread and swaps each result cursor into the adapter. Each row view reads its own row again
 * by id. Tapping the left part redraws points, measurements, markers, polygon and camera, then
 * empties the back stack. Tapping the right part deletes the row and restarts the loader. onResume
 * and onPause switch the action bar and main controls between list and map modes.
 */
package com.dorveren.maps.area.calculator;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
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
import android.widget.SimpleCursorAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.SphericalUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedItemsFragment extends Fragment {
    public ListView listView;

    /**
     * Static so that the static LoaderCur and reloadHistory can reach them. Each onCreateView
     * replaces all of these fields.
     */
    public static LoaderManager loaderManager;
    private static SimpleCursorAdapter mAdapter;
    /**
     * Holds at most one open instance: onCreateView closes the old one before opening a new one,
     * and LoaderCur opens one only while this is null.
     */
    public static SavedItemsDB database;
    public static FragmentActivity activity;

    /**
     * Reads one Java-serialized object from the bytes. Returns null, after logging, when the class
     * is unknown or the stream cannot be read.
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
     * Does nothing until onCreateView has set loaderManager. Restarting loader 0 makes
     * onCreateLoader run again, so fetchAll is queried afresh and onLoadFinished swaps the new
     * cursor into the adapter.
     */
    public static void reloadHistory() {
        if (loaderManager == null) return;
        loaderManager.restartLoader(0, null, new LoaderCur(activity,0));
    }

    public static SimpleCursorAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Redraws a saved shape from a JSON array of objects holding "latitude" and "longitude" as
     * strings. It replaces MainActivity.allPoints, the map contents and the result text, then
     * moves the camera.
     */
    public void computeAreaBeforeMinifyEnabled(String gsonString, String path_type, String lat, String lon, String zoom, String tilt, String bearing) {
        // Clears the list, the map and the result panel first, so a previously restored shape is
        // not mixed into this one.
        MainActivity.allPoints.clear();
        MainActivity.googleMap.clear();
        MainActivity.infoContainer.setVisibility(View.INVISIBLE);

        JSONArray jsonArrayPath = null;
        try {
            jsonArrayPath = new JSONArray(gsonString);
        } catch (
                JSONException e) {
            e.printStackTrace();
        }
        // Each element yields one vertex from two numeric strings. For example,
        // {"latitude":"10.5","longitude":"20"} gives LatLng(10.5, 20.0).
        for (int i = 0; i < jsonArrayPath.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonArrayPath.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LatLng pin = null;
            try {
                pin = new LatLng(Double.valueOf(jsonObject.getString("latitude")), Double.valueOf(jsonObject.getString("longitude")));
            } catch (
                    JSONException e) {
                e.printStackTrace();
            }

            MainActivity.allPoints.add(pin);
        }
        double area = SphericalUtil.computeArea(MainActivity.allPoints);
        // computeArea already treats the ring as closed, but computeLength measures only the
        // listed edges. Appending the first point adds the closing edge: A,B,C,D becomes
        // A,B,C,D,A, which is four sides instead of three. The copy is then removed so allPoints
        // holds each vertex once. get(0) needs at least one point.
        MainActivity.allPoints.add(MainActivity.allPoints.get(0));
        double length = SphericalUtil.computeLength(MainActivity.allPoints);
        MainActivity.allPoints.remove(MainActivity.allPoints.size() - 1);
        MainActivity.infoContainer.setVisibility(View.VISIBLE);

        MainActivity.setTextField(length, area, true);

        // "0" draws a titled, non-draggable pin per vertex, and "2" draws a dot per vertex. Any
        // other value, or a path type that is not one of these, draws only the polygon.
        if (path_type.equalsIgnoreCase("0")) {
            for (int i = 0; i < MainActivity.allPoints.size(); i++) {
                MarkerOptions pinMarkerMain = new MarkerOptions().position(MainActivity.allPoints.get(i))
                        .icon(BitmapDescriptorFactory.fromBitmap(MainActivity.pinBitmap))
                        .title(getResources().getString(R.string.pin)).draggable(false);
                MainActivity.googleMap.addMarker(pinMarkerMain);
            }
        } else if (path_type.equalsIgnoreCase("2")) {
            for (int i = 0; i < MainActivity.allPoints.size(); i++) {
                MarkerOptions pinMarkerMain = new MarkerOptions().position(MainActivity.allPoints.get(i))
                        .icon(BitmapDescriptorFactory.fromBitmap(MainActivity.dotBitmap));
                MainActivity.googleMap.addMarker(pinMarkerMain);
            }
        }

        PolygonOptions shape = new PolygonOptions().addAll(MainActivity.allPoints).strokeColor(Color.RED).fillColor(Color.RED).geodesic(true);
        MainActivity.googleMap.addPolygon(shape);

        // The camera is restored from the stored strings. A null or non-numeric value makes
        // Double.valueOf or Float.valueOf throw.
        CameraUpdate center = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(Double.valueOf(lat), Double.valueOf(lon)))
                .zoom(Float.valueOf(zoom)).tilt(Float.valueOf(tilt)).bearing(Float.valueOf(bearing)).build());

        MainActivity.googleMap.moveCamera(center);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Hides every item already in the menu, including the activity's, while this list is
        // shown. setHasOptionsMenu(true) in onCreateView is what makes this callback run.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setVisible(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // Stored before any LoaderCur is built, because its constructor and reloadHistory read
        // this field.
        activity = getActivity();
        if (database != null) database.close();
        database = new SavedItemsDB(getActivity());
        database.open();

        View view =
                inflater.inflate(R.layout.saved_items_list, container, false);

        listView = view.findViewById(R.id.list);
        View emptyText = view.findViewById(R.id.empty_text);
        listView.setEmptyView(emptyText);
        listView.setClickable(true);

        // Binds the cursor's "name" column to t_header and "date_string" to t_adress. The adapter
        // starts with no cursor until the loader delivers one.
        String field[] = {"name", "date_string"};
        int item[] = {R.id.t_header, R.id.t_adress};

        mAdapter = new SimpleCursorAdapter(activity, R.layout.saved_item, null, field, item, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Looks the row up again by the adapter's id to get the columns that are not
                // bound. Every value is read before the cursor is closed, and the final locals
                // carry them into the click listeners.
                Cursor cursor = database.fetchRow(getItemId(position));
                final String pathType = SavedItemsDB.getStringOrNull(cursor, "path_type");
                final String gsonString = SavedItemsDB.getStringOrNull(cursor, "gson_string");
                String img_string = SavedItemsDB.getStringOrNull(cursor, "img_string");

                String lat = SavedItemsDB.getStringOrNull(cursor, "lat");
                String lng = SavedItemsDB.getStringOrNull(cursor, "lng");
                String zoom = SavedItemsDB.getStringOrNull(cursor, "zoom");
                String tilt = SavedItemsDB.getStringOrNull(cursor, "tilt");
                String bearing = SavedItemsDB.getStringOrNull(cursor, "bearing");
                cursor.close();
                // The superclass reuses convertView when given one and binds the two mapped
                // columns. That is why the image is always reset below.
                View view = super.getView(position, convertView, parent);
                View view_right = view.findViewById(R.id.lin_del);
                ImageView img_view = view.findViewById(R.id.i_favourites_single);
                // The stored image is Base64 without line breaks. A null image string clears the
                // ImageView, which may hold another row's image.
                if (img_string != null) {
                    byte[] decodedString = Base64.decode(img_string, Base64.NO_WRAP);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    img_view.setImageBitmap(decodedByte);
                } else {
                    img_view.setImageBitmap(null);
                }

                View view_left = view.findViewById(R.id.lin_left);
                view_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getItemId is evaluated at click time against the adapter's current
                        // cursor. Restarting the loader afterwards removes the row from the list.
                        database.deleteRow(getItemId(position));
                        reloadHistory();
                    }
                });
                view_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This path draws from a local list and leaves MainActivity.allPoints
                        // unchanged unless the fallback below runs.
                        MainActivity.googleMap.clear();
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<LatLng>>() {
                        }.getType();
                        // Gson fills LatLng's latitude and longitude from JSON keys with matching
                        // names. A coordinate whose key matches no field stays 0.0, which is what
                        // the zero-latitude check after the camera move tests for.
                        List<LatLng> points = gson.fromJson(gsonString, type);
                        double area = SphericalUtil.computeArea(points);
                        // The same close-measure-reopen step as in computeAreaBeforeMinifyEnabled.
                        // points must hold at least one point for get(0).
                        points.add(points.get(0));
                        double length = SphericalUtil.computeLength(points);
                        points.remove(points.size() - 1);
                        MainActivity.infoContainer.setVisibility(View.VISIBLE);
                        MainActivity.setTextField(length, area, true);

                        if (pathType.equalsIgnoreCase("0")) {
                            for (int i = 0; i < points.size(); i++) {
                                MarkerOptions pinMarkerMain = new MarkerOptions().position(points.get(i))
                                        .icon(BitmapDescriptorFactory.fromBitmap(MainActivity.pinBitmap))
                                        .title(getResources().getString(R.string.pin)).draggable(false);
                                MainActivity.googleMap.addMarker(pinMarkerMain);
                            }
                        } else if (pathType.equalsIgnoreCase("2")) {
                            for (int i = 0; i < points.size(); i++) {
                                MarkerOptions pinMarkerMain = new MarkerOptions().position(points.get(i))
                                        .icon(BitmapDescriptorFactory.fromBitmap(MainActivity.dotBitmap));
                                MainActivity.googleMap.addMarker(pinMarkerMain);
                            }
                        }

                        PolygonOptions shape = new PolygonOptions().addAll(points).strokeColor(Color.RED).fillColor(Color.RED).geodesic(true);
                        MainActivity.googleMap.addPolygon(shape);
                        CameraUpdate center = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(Double.valueOf(lat), Double.valueOf(lng)))
                                .zoom(Float.valueOf(zoom)).tilt(Float.valueOf(tilt)).bearing(Float.valueOf(bearing)).build());

                        MainActivity.googleMap.moveCamera(center);

                        // popBackStack only queues the pop, so the count stays the same during the
                        // loop. One pop is queued per entry, which leaves the back stack empty and
                        // returns to the map.
                        FragmentManager f = getActivity().getSupportFragmentManager();
                        for (int i = 0; i < f.getBackStackEntryCount(); i++) {
                            f.popBackStack();
                        }

                        // Points read with zero latitudes are parsed again as plain JSON objects
                        if (points.size() > 2 && points.get(0).latitude == 0 && points.get(1).latitude == 0) {
                            computeAreaBeforeMinifyEnabled(gsonString, pathType, lat, lng, zoom, tilt, bearing);

                        }
                    }
                });
                return view;
            }
        };
        // initLoader creates or reuses loader 0. The reloadHistory call right after it restarts
        // the loader, so each new view gets a fresh fetchAll.
        loaderManager = getLoaderManager();
        listView.setAdapter(mAdapter);
        loaderManager.initLoader(0, null, new LoaderCur(activity,0));
        reloadHistory();
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow removes one back stack entry, and the superclass result is still returned.
        if (android.R.id.home == item.getItemId()) {
            FragmentManager f = getActivity().getSupportFragmentManager();
            f.popBackStack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Puts the map's controls and action bar back in map mode. onResume sets them the opposite
        // way when the list is shown again.
        MainActivity.mainControls.setVisibility(View.VISIBLE);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayUseLogoEnabled(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.mainControls.setVisibility(View.GONE);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.saved_list);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayUseLogoEnabled(false);
    }

    /**
     * Loader callbacks that query through the static database and feed the static adapter. The
     * constructor opens a database only if none is open yet, using the static activity rather than
     * the context it was given.
     */
    public static class LoaderCur implements LoaderManager.LoaderCallbacks<Cursor> {

        public Context mContext;
        public int id;

        public LoaderCur(Context context, int id) {
            mContext = context;
            this.id = id;
            if (database == null) {
                database = new SavedItemsDB(activity);
                database.open();
            }
        }

        @Override
        public Loader<Cursor> onCreateLoader(
                int id, Bundle args) {
            return new CursorLoader(mContext) {
                @Override
                public Cursor loadInBackground() {
                    // Runs on the loader's background thread, so the query stays off the main
                    // thread.
                    return database.fetchAll();
                }
            };
        }

        @Override
        public void onLoaderReset(
                Loader<Cursor> loader) {
            // Detaches the cursor so the list shows its empty view. swapCursor hands back the old
            // cursor without closing it.
            getAdapter().swapCursor(null);
        }

        @Override
        public void onLoadFinished(
                Loader<Cursor> loader, Cursor data) {
            // Installs the new result. The loader, not the adapter, owns and closes the cursors it
            // delivers.
            getAdapter().swapCursor(data);
        }
    }
}
