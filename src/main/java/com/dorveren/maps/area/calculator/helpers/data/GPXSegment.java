/*
 * Collects track points in order and writes them between trkseg tags at two tabs, one level inside
 * a trk at one tab. Each point writes itself through its own toGPX.
 */
package com.dorveren.maps.area.calculator.helpers.data;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A GPX track segment ("trkseg"): track points in order.
 */
public class GPXSegment
{
    private final List<GPXTrackPoint> points = new ArrayList<GPXTrackPoint>();

    public void addPoint(final GPXTrackPoint point)
    {
        points.add(point);
    }

    public List<GPXTrackPoint> getPoints()
    {
        return points;
    }

    public void toGPX(final PrintStream outputStream)
    {
        // An empty segment still writes its opening and closing tags.
        GPXBasePoint.writeOpenTag("trkseg", outputStream, null, null, true, 2);
        for (GPXTrackPoint point : points)
        {
            point.toGPX(outputStream);
        }
        GPXBasePoint.writeCloseTag("trkseg", outputStream, true, 2);
    }
}
