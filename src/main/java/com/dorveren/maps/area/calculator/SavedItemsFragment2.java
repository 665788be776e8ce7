/*
 * Lists saved measurements and redraws a chosen one on the shared map in MainActivity. A
 * LoaderManager cursor loader queries SavedItemsDB off the main thread and hands the cursor to a
 * SimpleCursorAdapter, which binds the name, date and area text. For each row, the adapter
 * separately fetches the stored coordinates, thumbnail and camera values. Tapping a row computes
 * area and perimeter with SphericalUtil, draws markers and a polygon, moves the camera and empties
 * the back stack. The static fields exist so that static reloadHistory and other classes can reach
 * the loader, database and adapter, and they hold nothing until onCreateView runs.
 */
package com.dorveren.maps.area.calculator;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Base64;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedItemsFragment2 extends Fragment implements EditNoteDialogFragment.EditNoteDialogListener {

    /**
     * Assigned in onCreateView, and reloadHistory returns early while it is still null, so reloads
     * requested before the view exists are dropped.
     */
    public static LoaderManager loaderManager;
    /**
     * Shared database handle: onCreateView replaces it each time, and LoaderCur opens one itself
     * only if it is still null.
     */
    public static SavedItemsDB database;
    /**
     * Written from the loader's background thread, which is why its text is set through post
     * rather than directly.
     */
    public static TextView measurementCountView;

    /**
     * Set in onCreateView; notifyDataChanged and the loader callbacks dereference it, so they
     * depend on the view having been created first.
     */
    private static SimpleCursorAdapter mAdapter;
    /**
     * Captured in onCreateView so the static LoaderCur constructor has a context for opening the
     * database.
     */
    public static FragmentActivity activity;
    public ListView listView;


    /**
     * Reads one Java-serialized object from the bytes and returns null if the class is unknown or
     * the stream cannot be read.
     */
    public static Object deserializeObject(byte[] b) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
            Object object = in.readObject();
            in.close();
            return object;
        } catch (ClassNotFoundException | IOException ex) {
            return null;
        }
    }

    /**
     * Notifies listeners that the data source of the list has changed.
     */
    public static void notifyDataChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Instantiates a new loader callback and restarts the loader.
     */
    public static void reloadHistory() {
        if(loaderManager == null){
            return;
        }
        // Uses loader id 0, the same id as initLoader in onCreateView, so the old loader is
        // discarded and a fresh query runs with a new callback object.
        loaderManager.restartLoader(0, null, new LoaderCur(activity ,0));
    }


    public static SimpleCursorAdapter getAdapter() {
        return mAdapter;
    }


    /**
     * Loader callback for accessing the database.
     */
    public static class LoaderCur implements LoaderManager.LoaderCallbacks<Cursor> {
        public int id;
        public Context mContext;

        public LoaderCur(Context context, int id){
            mContext = context;
            this.id = id;

            // Opens the database with the static activity rather than mContext, and only when
            // onCreateView has not already opened one.
            if (database == null) {
                database = new SavedItemsDB(activity);
                database.open();
            }
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {

            // Overrides loadInBackground so the query goes through SavedItemsDB instead of a
            // content provider; the cursor it returns reaches onLoadFinished on the main thread.
            CursorLoader loader = new CursorLoader(mContext) {
                @Override
                public Cursor loadInBackground() {

                    //For measurement count; getAll also returns the "area" column the adapter binds
                    Cursor cursor = database.getAll("");
                    // The count shown comes from the same cursor that is handed to the adapter, so
                    // the label and the list agree. Views are touched on the main thread only.
                    int resultsCount = cursor.getCount();

                    // getContext() here is the loader's own context, since this code runs inside
                    // the CursorLoader subclass.
                    measurementCountView.post(() -> measurementCountView.setText(String.valueOf(resultsCount) + " " + getContext().getString(R.string.measurements)));

                    return cursor;
                }
            };
            return loader;
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Detaches the cursor the loader is about to release, so the list stops reading from
            // it.
            getAdapter().swapCursor(null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

            // swapCursor does not close the previous cursor, which is left to the loader that
            // produced it.
            getAdapter().swapCursor(cursor);
        }
    }

    /**
     * Redraws a stored shape from a JSON array of objects whose "latitude" and "longitude" fields
     * are read as strings and parsed as doubles. The map and MainActivity.allPoints are cleared
     * first, so only this shape remains.
     */
    public void computeAreaBeforeMinifyEnabled(String gsonString, String path_type, String centre_lat, String centre_lng, String zoom, String tilt, String bearing) {
        // Clearing both the point list and the map first means the vertices and shapes of any
        // earlier drawing are gone before this one is built.
        MainActivity.allPoints.clear();
        MainActivity.googleMap.clear();
        MainActivity.infoContainer.setVisibility(View.INVISIBLE);

        JSONArray gson_arr = null;
        try {
            gson_arr = new JSONArray(gsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < gson_arr.length(); i++) {
            JSONObject obj = null;
            try {
                obj = gson_arr.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LatLng latLng = null;
            try {
                // getString turns numeric JSON values into text too, so coordinates stored as
                // numbers or as strings both parse here.
                latLng = new LatLng(Double.valueOf(obj.getString("latitude")), Double.valueOf(obj.getString("longitude")));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            MainActivity.allPoints.add(latLng);
        }
        // Area is computed on the open ring; the first point is then appended so computeLength
        // also counts the closing edge, and removed again. For a four-corner plot, the five-point
        // path gives four edges.
        double area = SphericalUtil.computeArea(MainActivity.allPoints);
        MainActivity.allPoints.add(MainActivity.allPoints.get(0));
        double perimeter = SphericalUtil.computeLength(MainActivity.allPoints);
        MainActivity.allPoints.remove(MainActivity.allPoints.size() - 1);
        MainActivity.infoContainer.setVisibility(View.VISIBLE);
        MainActivity.setTextField(perimeter, area, true);

        //Pushpins
        if (path_type.equalsIgnoreCase("0")) {
            for (int i = 0; i < MainActivity.allPoints.size(); i++) {
                MainActivity.googleMap.addMarker(new MarkerOptions()
                        .position(MainActivity.allPoints.get(i))
                        .icon(BitmapDescriptorFactory.fromBitmap(MainActivity.pinBitmap))
                        .title(getResources().getString(R.string.pin))
                        .draggable(false));
            }
        }
        //Lines
        else if (path_type.equalsIgnoreCase("2")) {
            for (int i = 0; i < MainActivity.allPoints.size(); i++) {
                MainActivity.googleMap.addMarker(new MarkerOptions()
                        .position(MainActivity.allPoints.get(i))
                        .icon(BitmapDescriptorFactory.fromBitmap(MainActivity.dotBitmap)));
            }
        }

        // Stroke and fill are both red, and geodesic edges follow great circles, matching
        // SphericalUtil's spherical area.
        PolygonOptions polyOpts = new PolygonOptions().addAll(MainActivity.allPoints)
                .strokeColor(Color.RED).fillColor(Color.RED).geodesic(true);
        MainActivity.googleMap.addPolygon(polyOpts);

        MainActivity.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                new LatLng(Double.valueOf(centre_lat), Double.valueOf(centre_lng)),
                Float.valueOf(zoom), Float.valueOf(tilt), Float.valueOf(bearing))));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Hides every item already in the menu while this fragment is shown.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        setHasOptionsMenu(true);

        activity = getActivity();

        // Opens a new database on each view creation, closing and replacing the static one.
        if (database != null) database.close();
        database = new SavedItemsDB(getActivity());
        database.open();

        // attachToRoot is false; the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.saved_items_list2, container, false);

        listView = rootView.findViewById(R.id.list);
        // The empty view is shown in place of the list whenever the adapter has no rows.
        listView.setEmptyView(rootView.findViewById(R.id.lin_empty));

        measurementCountView = rootView.findViewById(R.id.t_measurement_count);

        LinearLayout mapMode = rootView.findViewById(R.id.lin_map_mode);
        LinearLayout units = rootView.findViewById(R.id.lin_units);

        ExtendedFloatingActionButton backButton = rootView.findViewById(R.id.fab);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mapMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment mapModeFragment = new MapModeFragment();
                mapModeFragment.show(getActivity().getSupportFragmentManager(), "dialog");
            }
        });

        units.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment selectUnit = new UnitSelectFragment();
                selectUnit.show(getActivity().getSupportFragmentManager(), "dialog");
            }
        });

        listView.setClickable(true);

        // These columns map by position onto the view ids below: name to t_header, date_string to
        // t_adress, area to tv_area_text.
        final String[] columns = new String[]{
                "name",
                "date_string",
                "area"
        };

        int[] to = new int[]{
                R.id.t_header,
                R.id.t_adress,
                R.id.tv_area_text
        };

        // Starts with no cursor and flag 0, so no content observer is registered; rows appear once
        // onLoadFinished swaps in the loader's cursor.
        mAdapter = new SimpleCursorAdapter(activity, R.layout.saved_item2, null, columns, to, 0) {

            @Override
            public int getCount() {
                // The row count comes from the loader's cursor, the one getView reads.
                return super.getCount();
            }

            @Override
            public View getView(final int position, View convertView, final ViewGroup parent) {

                // Looks the row up again by its id to read the columns the adapter does not bind,
                // then closes that cursor before any views are built.
                Cursor cursor = database.fetchRow(getItemId(position));

                int count = cursor.getCount();
                String _path_type = cursor.getString(cursor.getColumnIndex("path_type"));
                String _gson_string = cursor.getString(cursor.getColumnIndex("gson_string"));
                String _img_string = cursor.getString(cursor.getColumnIndex("img_string"));

                String _centre_lat = cursor.getString(cursor.getColumnIndex("lat"));
                String _centre_lng = cursor.getString(cursor.getColumnIndex("lng"));
                String _zoom = cursor.getString(cursor.getColumnIndex("zoom"));
                String _tilt = cursor.getString(cursor.getColumnIndex("tilt"));
                String _bearing = cursor.getString(cursor.getColumnIndex("bearing"));
                cursor.close();

                // Final copies let the click listeners below capture this row's values.
                final String path_type = _path_type;
                final String gsonString = _gson_string;
                final String centre_lat = _centre_lat;
                final String centre_lng = _centre_lng;
                final String zoom = _zoom;
                final String tilt = _tilt;
                final String bearing = _bearing;

                final String img_string = _img_string;

                // The superclass recycles convertView and fills the three bound text fields from
                // the loader's cursor.
                final View row = super.getView(position, convertView, parent);

                final ImageView thumbnail = row.findViewById(R.id.i_favourites_single);

                // Thumbnails are Base64 without line breaks; a null string clears the image so a
                // recycled row does not keep another row's bitmap.
                if(img_string != null) {
                    byte[] decodedString = Base64.decode(img_string, Base64.NO_WRAP);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    thumbnail.setImageBitmap(decodedByte);
                } else {
                    thumbnail.setImageBitmap(null);
                }

                LinearLayout left = row.findViewById(R.id.lin_left);

                LinearLayout moreLay = row.findViewById(R.id.lin_more);


                TextView edit = row.findViewById(R.id.t_edit_note);

                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        View mView = inflater.inflate(R.layout.edit_note_dialog, null);

                        final EditText _text = mView.findViewById(R.id.note_body);

                        TextView _header = mView.findViewById(R.id.note_header);

                        _header.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC);

                        builder.setView(mView)
                                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if(MainActivity.googleMap.getMapType() != GoogleMap.MAP_TYPE_NORMAL){
                                            MainActivity.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                        }
                                        Cursor cursor = database.fetchAll();
                                        cursor.close();

                                        String name = _text.getText().toString();

                                        ContentValues valuesToUpdate = new ContentValues();

                                        // Writes img_string back unchanged alongside the new name,
                                        // using the row id resolved for this position when the row
                                        // was bound.
                                        valuesToUpdate.put("name", name);
                                        valuesToUpdate.put("img_string", img_string);
                                        database.editRow(getItemId(position), valuesToUpdate);

                                        // Restarts the loader so the list picks up the renamed
                                        // row.
                                        updateDataset();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                        builder.show();

                    }
                });

                left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        MainActivity.googleMap.clear();

                        Gson gson = new Gson();
                        // The TypeToken gives Gson the generic List<LatLng> type, and Gson fills
                        // each LatLng by matching JSON keys to its field names.
                        Type type = new TypeToken<List<LatLng>>() {}.getType();
                        List<LatLng> myCoordinates = gson.fromJson(gsonString, type);

                        double area = SphericalUtil.computeArea(myCoordinates);
                        // Same closing-edge step as in computeAreaBeforeMinifyEnabled: append the
                        // first point for the perimeter, then remove it.
                        myCoordinates.add(myCoordinates.get(0));
                        double perimeter = SphericalUtil.computeLength(myCoordinates);
                        myCoordinates.remove(myCoordinates.size() - 1);
                        MainActivity.infoContainer.setVisibility(View.VISIBLE);
                        MainActivity.setTextField(perimeter, area, true);

                        //Pushpins
                        if (path_type.equalsIgnoreCase("0")) {
                            for (int i = 0; i < myCoordinates.size(); i++) {
                                MainActivity.googleMap.addMarker(new MarkerOptions()
                                        .position(myCoordinates.get(i))
                                        .icon(BitmapDescriptorFactory.fromBitmap(MainActivity.pinBitmap))
                                        .title(getResources().getString(R.string.pin))
                                        .draggable(false));
                            }
                        }
                        //Line markers
                        else if (path_type.equalsIgnoreCase("2")) {
                            for (int i = 0; i < myCoordinates.size(); i++) {
                                MainActivity.googleMap.addMarker(new MarkerOptions()
                                        .position(myCoordinates.get(i))
                                        .icon(BitmapDescriptorFactory.fromBitmap(MainActivity.dotBitmap)));
                            }
                        }
                        PolygonOptions polyOpts = new PolygonOptions().addAll(myCoordinates)
                                .strokeColor(Color.RED).fillColor(Color.RED).geodesic(true);
                        MainActivity.googleMap.addPolygon(polyOpts);



                        MainActivity.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                                new LatLng(Double.valueOf(centre_lat), Double.valueOf(centre_lng)),
                                Float.valueOf(zoom), Float.valueOf(tilt), Float.valueOf(bearing))));


                        FragmentManager fm = getActivity().getSupportFragmentManager();

                        // popBackStack is asynchronous, so the entry count stays the same during
                        // the loop, and one pop is queued per entry present when it starts.
                        for(int i = 0; i < fm.getBackStackEntryCount(); i++){
                            fm.popBackStack();
                        }

                        // Zero latitudes mean the stored JSON was not mapped to LatLng; parse it by field name instead.
                        if(myCoordinates.size() > 2) {
                            if (myCoordinates.get(0).latitude == 0 && myCoordinates.get(1).latitude == 0) {
                                // This call clears the map and MainActivity.allPoints and then
                                // redraws, replacing everything drawn above.
                                computeAreaBeforeMinifyEnabled(gsonString, path_type, centre_lat, centre_lng, zoom, tilt, bearing);
                            }
                        }
                    }
                });

                return row;
            }

            // Helper the edit dialog calls so the list is rebuilt after a row is updated.
            public void updateDataset() {
                reloadHistory();
            }
        };

        // Scoped to this fragment, so its loaders follow the fragment's lifecycle.
        loaderManager = LoaderManager.getInstance(this);
        listView.setAdapter(mAdapter);
        // initLoader may reuse a loader with id 0 that survived, while the reloadHistory call
        // right after forces a fresh query on every view creation.
        loaderManager.initLoader(0, null, new LoaderCur(activity, 0));

        reloadHistory();

        return rootView;
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // The edit-note dialog's positive result reloads the list to show the saved change.
        reloadHistory();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button leaves the list by popping the back stack.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Restores the main map controls and the action bar that onResume hid, resetting it to
        // logo mode with no title or Up arrow.
        MainActivity.mainControls.setVisibility(View.VISIBLE);
        ((AppCompatActivity)getActivity()).getSupportActionBar().show();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("");
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayUseLogoEnabled(true);

    }

    @Override
    public void onResume() {
        super.onResume();

        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
    }

}
