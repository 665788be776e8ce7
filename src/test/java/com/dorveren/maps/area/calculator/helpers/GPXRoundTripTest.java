/*
 * Writes a GPX document with GPXFilePrinter and reads it back with GPXParser. Both libraries'
 * callbacks go into one events list in the order they arrive, so the test can check their order as
 * well as their content. The route-point progress listener keeps its own list and checks every
 * count against it. A second test feeds broken XML and expects an error carrying the line number
 * instead of a completed document.
 */
package com.dorveren.maps.area.calculator.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorveren.maps.area.calculator.helpers.data.GPXDocument;
import com.dorveren.maps.area.calculator.helpers.data.GPXRoute;
import com.dorveren.maps.area.calculator.helpers.data.GPXRoutePoint;
import com.dorveren.maps.area.calculator.helpers.data.GPXSegment;
import com.dorveren.maps.area.calculator.helpers.data.GPXTrack;
import com.dorveren.maps.area.calculator.helpers.data.GPXTrackPoint;
import com.dorveren.maps.area.calculator.helpers.data.GPXWayPoint;
import com.dorveren.maps.area.calculator.helpers.print.GPXFilePrinter;
import com.dorveren.maps.area.calculator.helpers.xml.GPXListeners;
import com.dorveren.maps.area.calculator.helpers.xml.GPXParser;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class GPXRoundTripTest
{
    /**
     * Mixed contents: strings for start, print and error events, and the parsed GPXDocument itself
     * for completion.
     */
    private final List<Object> events = new ArrayList<>();
    private final GPXListeners.GPXParserListener listener = new GPXListeners.GPXParserListener() {
        @Override public void onGpxParseStarted() { events.add("started"); }
        @Override public void onGpxParseCompleted(GPXDocument document) { events.add(document); }
        // Only the line is kept, so assertions can match the error by prefix.
        @Override public void onGpxParseError(String message, String systemId, int line, int column) { events.add("error line " + line); }
    };
    private final List<GPXRoutePoint> routePoints = new ArrayList<>();
    private final GPXListeners.GPXParserProgressListener progress = new GPXListeners.GPXParserProgressListener() {
        @Override public void onGpxNewWayPointParsed(int count, GPXWayPoint wayPoint) { }
        @Override public void onGpxNewRouteParsed(int count, GPXRoute route) { }
        // Counts must start at 1 and rise by one: the point is added first, so the list size
        // equals the count it should have been given.
        @Override public void onGpxNewRoutePointParsed(int count, GPXRoutePoint point) { routePoints.add(point); assertEquals(routePoints.size(), count); }
        @Override public void onGpxNewTrackParsed(int count, GPXTrack track) { }
        @Override public void onGpxNewSegmentParsed(int count, GPXSegment segment) { }
        @Override public void onGpxNewTrackPointParsed(int count, GPXTrackPoint point) { }
    };

    @Test
    public void printedRouteParsesBackWithItsPointsAndDescription() throws Exception
    {
        // The last pair has a latitude close to 0 and a longitude close to 180. Together with the
        // zero delta below, this needs small and large floats to survive the text form exactly.
        float[][] coordinates = {{51.50735f, -0.12776f}, {51.5081f, -0.1281f}, {51.5069f, -0.1301f}, {0.0005f, 179.99f}};
        GPXRoute route = new GPXRoute();
        route.setUserDescription("gpxtypearea");
        ArrayList<GPXWayPoint> wayPoints = new ArrayList<>();
        for (float[] c : coordinates)
        {
            route.addPoint(new GPXRoutePoint(c[0], c[1]));
            // The same coordinates go in as waypoints, so the parsed waypoint count can be
            // checked.
            wayPoints.add(new GPXWayPoint(c[0], c[1]));
        }
        ArrayList<GPXRoute> routes = new ArrayList<>();
        routes.add(route);
        File file = File.createTempFile("round-trip", ".gpx");
        file.deleteOnExit();
        new GPXFilePrinter(new GPXFilePrinter.GPXFilePrinterListener() {
            @Override public void onGPXPrintStarted() { events.add("print started"); }
            @Override public void onGPXPrintCompleted() { events.add("print completed"); }
            @Override public void onGPXPrintError(String message) { events.add("print error"); }
        }).print(new GPXDocument(wayPoints, new ArrayList<>(), routes), file.getPath());

        try (InputStream in = new FileInputStream(file))
        {
            new GPXParser(listener, progress).parse(in);
        }

        // Printing and parsing both run synchronously, so every print event comes before the
        // parser's start.
        assertEquals("print started", events.get(0));
        assertEquals("print completed", events.get(1));
        assertEquals("started", events.get(2));
        GPXDocument document = (GPXDocument) events.get(3);
        assertEquals("gpxtypearea", document.getRoutes().get(0).getUserDescription());
        assertEquals(coordinates.length, document.getWayPoints().size());
        // The route's parsed points must equal, in order, the points reported to the progress
        // listener.
        assertEquals(document.getRoutes().get(0).getPoints(), routePoints);
        for (int i = 0; i < coordinates.length; i++)
        {
            assertEquals(coordinates[i][0], routePoints.get(i).getLatitude(), 0f);
            assertEquals(coordinates[i][1], routePoints.get(i).getLongitude(), 0f);
        }
    }

    @Test
    public void malformedFileReachesParseError()
    {
        // The rtept on the third line is never closed before </rte>, so the XML is not well
        // formed.
        String xml = "<?xml version=\"1.0\"?>\n<gpx version=\"1.1\">\n<rte><rtept lat=\"1\" lon=\"2\"></rte>";
        new GPXParser(listener, progress).parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

        // Only "started" and one error may arrive, with no completed document.
        assertEquals(2, events.size());
        assertTrue(String.valueOf(events.get(1)), String.valueOf(events.get(1)).startsWith("error line 3"));
    }
}
