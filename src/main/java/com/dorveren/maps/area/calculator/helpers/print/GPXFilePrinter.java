/*
 * Serialises a GPXDocument to a UTF-8 file and reports start, failure or completion to a listener.
 * print always calls onGPXPrintStarted first. It then calls exactly one of onGPXPrintError or
 * onGPXPrintCompleted, because both error paths return before the completion call. Each element
 * writes its own XML through toGPX, so the printer only adds the XML declaration and the gpx root
 * around them.
 */
package com.dorveren.maps.area.calculator.helpers.print;

import com.dorveren.maps.area.calculator.helpers.data.GPXDocument;
import com.dorveren.maps.area.calculator.helpers.data.GPXRoute;
import com.dorveren.maps.area.calculator.helpers.data.GPXTrack;
import com.dorveren.maps.area.calculator.helpers.data.GPXWayPoint;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Writes a GPXDocument to a file as GPX 1.1: way points, then routes, then tracks.
 */
public class GPXFilePrinter
{
    private final GPXFilePrinterListener listener;

    public GPXFilePrinter(final GPXFilePrinterListener listener)
    {
        this.listener = listener;
    }

    /** Writes the document to path, replacing the file; failures reach onGPXPrintError. */
    public void print(final GPXDocument document, final String path)
    {
        listener.onGPXPrintStarted();
        // Opening the FileOutputStream truncates an existing file. A missing directory or an
        // unsupported charset throws an IOException subclass, which the catch below reports.
        try (PrintStream out = new PrintStream(new FileOutputStream(path), false, "UTF-8"))
        {
            out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            out.println("<gpx version=\"1.1\" creator=\"com.dorveren.maps.area.calculator\""
                    + " xmlns=\"http://www.topografix.com/GPX/1/1\">");
            // GPX 1.1 requires the wpt, rte and trk children in this order, so the three loops
            // must not be reordered.
            for (GPXWayPoint wayPoint : document.getWayPoints())
            {
                wayPoint.toGPX(out);
            }
            for (GPXRoute route : document.getRoutes())
            {
                route.toGPX(out);
            }
            for (GPXTrack track : document.getTracks())
            {
                track.toGPX(out);
            }
            out.println("</gpx>");
            // PrintStream swallows write errors; checkError flushes and reports them.
            if (out.checkError())
            {
                listener.onGPXPrintError("Error writing " + path);
                return;
            }
        }
        catch (IOException e)
        {
            listener.onGPXPrintError(e.getMessage());
            return;
        }
        listener.onGPXPrintCompleted();
    }

    public interface GPXFilePrinterListener
    {
        void onGPXPrintStarted();

        void onGPXPrintCompleted();

        void onGPXPrintError(String message);
    }
}
