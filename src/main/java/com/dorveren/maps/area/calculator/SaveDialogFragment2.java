/*
 * Shows a dialog that asks for a name and, on Save, writes the current map measurement to a GPX
 * file and adds a record about it through SavedItemsDB. onCreateDialog opens the database,
 * inflates the name layout and wires the Save, Cancel and clear buttons. Save first checks the
 * record count, then sets the map to the normal type and hands the work to a map-loaded callback.
 * That callback restores the map type, reads the camera and MainActivity's static point list,
 * builds waypoints and a route, prints the file under the app's files directory and stores its
 * content URI. The static helpers turn objects into Java serialization bytes and back.
 */
package com.dorveren.maps.area.calculator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.maps.android.SphericalUtil;
import com.dorveren.maps.area.calculator.helpers.data.GPXDocument;
import com.dorveren.maps.area.calculator.helpers.data.GPXRoute;
import com.dorveren.maps.area.calculator.helpers.data.GPXRoutePoint;
import com.dorveren.maps.area.calculator.helpers.data.GPXWayPoint;
import com.dorveren.maps.area.calculator.helpers.print.GPXFilePrinter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dialog fragment for entering a name for the current measurement and
 * saving it as a GPX file together with a saved item record.
 */
public class SaveDialogFragment2 extends DialogFragment 
{ 
    public String latitude;
    public String longitude;
    public String measurementType;
    public String bearing;
    public Date date;
    public SavedItemsDB savedItemsDb;
    private static final int WRITE_PERMISSION_REQUEST_CODE = 5648;



    // Convert serialized bytes back to an object
    public static Object deserializeObject(byte[] b) {
        // Reads one object from the byte array with Java serialization. Any ClassNotFoundException
        // or IOException is logged and turned into null, so callers must handle a null result.
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(
                    new ByteArrayInputStream(b));
            Object object = objectInputStream.readObject();

            objectInputStream.close();
            return object;

        } catch (ClassNotFoundException cnfe) {
            Log.e("deserializeObject", "class not found error", cnfe);
            return null;

        } catch (IOException ioe) {
            Log.e("deserializeObject", "io error", ioe);
            return null;
        }

    }
    // Serialize any kind of object such as array into bytes
    public static byte[] getSerializeObject(Object mArray) {
        // The ObjectOutputStream is closed before toByteArray is called, so everything it wrote is
        // in bos. An IOException gives null instead of a partial array.
        byte[] yourBytes;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(mArray);
            out.close();
            yourBytes = bos.toByteArray();
            return yourBytes;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes the bitmap as PNG into memory and returns the bytes. PNG is lossless, so the quality
     * value 100 has no effect on the output.
     */
    public byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Wraps the points in an object with one key, giving text like {"alLatLng":[...]}. If put
     * throws, the exception is printed and the holder is returned without that key.
     */
    public String getJsonString(ArrayList<LatLng> alLatLng){
        JSONObject holder = new JSONObject();

        try {
            JSONArray array = new JSONArray(alLatLng);
            holder.put("alLatLng", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }



        return holder.toString();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // open() sets the SQLiteDatabase inside SavedItemsDB, so it must run before the fetchAll
        // and addSavedItem calls made later from the Save handler.
        savedItemsDb = new SavedItemsDB(this.getActivity());
        savedItemsDb.open();

        final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy MMM dd E, HH:mm", Locale.getDefault());
        // The record's date is taken once, when the dialog is built, not when Save is tapped.
        // TIME_FORMAT formats it in the device locale.
        date = new Date();



        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialog = inflater.inflate(R.layout.add_saved_items_fragment, null);
        // noteName is final so the Save and clear listeners can read and reset it after
        // onCreateDialog has returned.
        final EditText noteName = dialog.findViewById(R.id.note_body);
        final TextView header = dialog.findViewById(R.id.note_header);

        header.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC);
        builder.setView(dialog)

        // Add action buttons
        .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // The current map type is kept in mapType so onMapLoaded can set it back after the
                // map has been switched to the normal type.
                final int mapType = MainActivity.googleMap.getMapType();
                if(mapType!= GoogleMap.MAP_TYPE_NORMAL)
                    MainActivity.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                // if the saved items limit is exceeded, do not save
                if(savedItemsDb.fetchAll().getCount() > 2){


                    GetProDialogFragment fragment = new GetProDialogFragment();
                    fragment.show(getActivity().getSupportFragmentManager(), "settingsDiallog");
                }else{

                    // Everything that reads the map and writes the file runs inside this callback,
                    // after the map reports that it has loaded, and not directly in the click
                    // handler.
                    MainActivity.googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {

                            MainActivity.googleMap.setMapType(mapType);

                            // The saved latitude and longitude are the camera's centre point, not
                            // one of the measured points, and are stored as decimal strings.
                            double lat  = MainActivity.googleMap.getCameraPosition().target.latitude;
                            latitude = String.valueOf(lat);
                            longitude = String.valueOf(MainActivity.googleMap.getCameraPosition().target.longitude);


                            String tilt = (String.valueOf(MainActivity.googleMap.getCameraPosition().tilt));
                            String zoom = String.valueOf(MainActivity.googleMap.getCameraPosition().zoom);
                            bearing = String.valueOf(MainActivity.googleMap.getCameraPosition().bearing);
                            measurementType = MainActivity.instance.getString(R.string.manual_measurement);
                            // The manual value set above is always replaced: area when
                            // areaComputed is set, otherwise distance.
                            if(MainActivity.areaComputed){
                                measurementType = MainActivity.instance.getString(R.string.area_measurement);

                            }else{
                                measurementType = MainActivity.instance.getString(R.string.distance_measurement);
                            }

                            // computeArea gives square metres and computeLength gives metres along
                            // the points in list order. computeLength adds no closing segment from
                            // the last point back to the first.
                            double area = SphericalUtil.computeArea(MainActivity.allPoints);
                            double perimeter = SphericalUtil.computeLength(MainActivity.allPoints);

                            String name = noteName.getText().toString();

                            String gson = new Gson().toJson(MainActivity.allPoints);

                            String jsonString = getJsonString(MainActivity.allPoints);

                            // Path type code: "1" when fingerMode is set (checked first), "2"
                            // when markerMode is set, otherwise "0".
                            String io = "0";

                            if(MainActivity.fingerMode){
                                io = "1";
                            }else if(MainActivity.markerMode){
                                io = "2";
                            }

                            //***GPX Creation****
                            // Create GPX Route Object.
                            GPXRoute route1 = new GPXRoute();

                            // measurementType can only be the area or the distance string here, so
                            // "gpxtypearea" is chosen exactly when areaComputed was set.
                            if(measurementType.equalsIgnoreCase(MainActivity.instance.getString(R.string.distance_measurement)))
                                route1.setUserDescription("gpxtypedistance");
                            else
                                route1.setUserDescription("gpxtypearea");

                            ArrayList<GPXWayPoint> wayPointArrayList = new ArrayList<GPXWayPoint>();
                            // Each point becomes both a waypoint and a route point. The
                            // coordinates are cast from double to float, which keeps about seven
                            // significant digits.
                            for(int i=0;i<MainActivity.allPoints.size();i++){
                                GPXWayPoint wayPoint1 = new GPXWayPoint((float) MainActivity.allPoints.get(i).latitude, (float) MainActivity.allPoints.get(i).longitude);
                                wayPointArrayList.add(wayPoint1);
                                // Add route points.
                                GPXRoutePoint routePoint1 = new GPXRoutePoint((float) MainActivity.allPoints.get(i).latitude, (float) MainActivity.allPoints.get(i).longitude);
                                route1.addPoint(routePoint1);
                            }
                            // The document holds a single route that contains every point.
                            ArrayList<GPXRoute> routeArrayList = new ArrayList<GPXRoute>();
                            routeArrayList.add(route1);

                            // Create GPX Document.
                             GPXDocument aGPXDocument = new GPXDocument(wayPointArrayList, new ArrayList<>(), routeArrayList);

                            // Create GPXFilePrinter Object and specify the handling of printing events
                            GPXFilePrinter aGPXFilePrinter = new GPXFilePrinter(new GPXFilePrinter.GPXFilePrinterListener() {
                                @Override
                                public void onGPXPrintStarted() {

                                }

                                @Override
                                public void onGPXPrintCompleted() {

                                }

                                @Override
                                public void onGPXPrintError(String error) {
                                }
                            });

                            // create new directory
                            File directory = new File(MainActivity.instance.getFilesDir(), "my_files");
                            // mkdirs returns false when the directory already exists. The result
                            // is not checked, so a missing directory shows up later as a failure
                            // in createNewFile.
                            directory.mkdirs();
                            // create file within new directory and allow for multiple files to be created
                            String fileName = MainActivity.instance.getString(R.string.app_name);
                            // The file name is the user's text with "/" made "_", so it stays in
                            // the directory; a name in use gets a number, so each record keeps
                            // its own file. An empty name gives ".gpx".
                            String safeName = name.replace('/', '_');
                            File newFile = new File(directory, safeName+".gpx");
                            // Example: if "Field.gpx" exists, the loop tries "Field (2).gpx", then
                            // "Field (3).gpx", and stops at the first name that is not yet on
                            // disk.
                            for(int i = 2; newFile.exists(); i++)
                                newFile = new File(directory, safeName+" ("+i+").gpx");
                            if(!newFile.exists()){
                                try {
                                    newFile.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // Returning here skips both printing and the database insert,
                                    // so a failed file creation leaves no record.
                                    return;
                                }
                            }

                            // The printer writes to the file path. Its listener methods are empty,
                            // so completion or errors lead to no further action here.
                            aGPXFilePrinter.print(aGPXDocument, newFile.getPath());

                            // The authority string must match the one configured for the
                            // FileProvider, or getUriForFile throws. The content URI it returns is
                            // what the record stores.
                            Uri fileUri = FileProvider.getUriForFile(MainActivity.instance, "com.dorveren.maps.area.calculator.fileprovider", newFile);

                            // Arguments land in other columns: measurementType goes to img_string,
                            // the file URI to gson_string, area to zoom, and perimeter to tilt,
                            // as SavedItemsFragment4 reads them. The extra value is not stored.
                            savedItemsDb.addSavedItem(name, measurementType, io, TIME_FORMAT.format(date), fileUri.toString(),latitude,longitude, String.valueOf(area),String.valueOf(perimeter),bearing, MainActivity.savedItemExtra);
                        }
                    });
                }

            }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancel dialog. "Cancel" button automatically does that just by being set.
            }
        });  


        // The clear icon only empties the name field. It does not close the dialog.
        final ImageView clear = dialog.findViewById(R.id.note_clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noteName.setText("");
            }
        });




        return builder.create();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }
}
