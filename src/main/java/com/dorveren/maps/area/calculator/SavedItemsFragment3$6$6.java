/*
 * Share handler for a saved row. It builds a GPXDocument from the row's points with no tracks,
 * writes it with GPXFilePrinter into the cache directory, then offers the file as a content URI in
 * a chooser. The printer's listener decides what follows the write, so the share intent is built
 * only in onGPXPrintCompleted.
 */
package com.dorveren.maps.area.calculator;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import com.dorveren.maps.area.calculator.helpers.data.GPXDocument;
import com.dorveren.maps.area.calculator.helpers.data.GPXRoute;
import com.dorveren.maps.area.calculator.helpers.data.GPXRoutePoint;
import com.dorveren.maps.area.calculator.helpers.data.GPXTrack;
import com.dorveren.maps.area.calculator.helpers.data.GPXWayPoint;
import com.dorveren.maps.area.calculator.helpers.print.GPXFilePrinter;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;

/**
 * Shares the row's points as a GPX file named after the row, written to the cache "images"
 * directory that the FileProvider serves. Each point is a way point and a route point; the route
 * description tells distance from area, as in SavedItemsFragment4's files.
 */
class SavedItemsFragment3$6$6 implements View.OnClickListener {
    public final SavedItemsFragment3$6 adapter;
    public final String imgString;
    public final ArrayList<LatLng> path;
    public final int position;

    public SavedItemsFragment3$6$6(SavedItemsFragment3$6 adapter, String imgString, ArrayList<LatLng> path, int position) {
        this.adapter = adapter;
        this.imgString = imgString;
        this.path = path;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        final SavedItemsFragment3 fragment = adapter.fragment;
        ArrayList<GPXWayPoint> wayPoints = new ArrayList<>();
        ArrayList<GPXRoute> routes = new ArrayList<>();
        GPXRoute route = new GPXRoute();
        // The kind is told the same way as when a row is opened: the distance label, ignoring
        // case, means a line.
        if (fragment.getString(R.string.distance_measurement).equalsIgnoreCase(imgString)) {
            route.setUserDescription("gpxtypedistance");
        } else {
            route.setUserDescription("gpxtypearea");
        }
        for (LatLng point : path) {
            // Coordinates are narrowed from double to float, which is what the GPX point
            // constructors take.
            wayPoints.add(new GPXWayPoint((float) point.latitude, (float) point.longitude));
            route.addPoint(new GPXRoutePoint((float) point.latitude, (float) point.longitude));
        }
        routes.add(route);
        // Tracks are passed as an empty list, not null.
        GPXDocument doc = new GPXDocument(wayPoints, new ArrayList<GPXTrack>(), routes);

        File imagePath = new File(fragment.getActivity().getCacheDir(), "images");
        // mkdirs creates any missing directories; when they already exist it returns false and
        // changes nothing.
        imagePath.mkdirs();
        // The row is read again only for its name, and the cursor is closed as soon as the name
        // has been copied out.
        Cursor cursor = SavedItemsFragment3.savedItemsDb.fetchRow(adapter.getItemId(position));
        String name = SavedItemsDB.getStringOrNull(cursor, "name");
        // For example, a row named Field 1 is written as Field 1.gpx inside the cache's images
        // directory.
        final File file = new File(imagePath, name + ".gpx");
        cursor.close();

        // The file is shared once it is written; a failed write shows the share error instead.
        new GPXFilePrinter(new GPXFilePrinter.GPXFilePrinterListener() {
            @Override
            public void onGPXPrintStarted() {
            }

            @Override
            public void onGPXPrintCompleted() {
                // The authority must match the FileProvider declared for the app, and the file
                // must lie under a path that provider serves.
                Uri contentUri = FileProvider.getUriForFile(fragment.getActivity(),
                        "com.dorveren.maps.area.calculator.fileprovider", file);
                Intent intent = new Intent(Intent.ACTION_SEND);
                // Lets the receiving app read the content URI without a storage permission of its
                // own.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The MIME type comes from the provider, which derives it from the file extension.
                intent.setDataAndType(contentUri, fragment.getActivity().getContentResolver().getType(contentUri));
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                fragment.startActivity(Intent.createChooser(intent, "Choose an app"));
            }

            @Override
            public void onGPXPrintError(String message) {
                fragment.showShareError();
            }
        }).print(doc, file.getPath());
    }
}
