/*
 * Collects segments in order and writes them inside a trk element at one tab; each segment writes
 * its own trkseg at two.
 */
package com.dorveren.maps.area.calculator.helpers.data;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A GPX track ("trk"): its segments in order.
 */
public class GPXTrack
{
    private final List<GPXSegment> segments = new ArrayList<GPXSegment>();

    public void addSegment(final GPXSegment segment)
    {
        segments.add(segment);
    }

    public List<GPXSegment> getSegments()
    {
        return segments;
    }

    public void toGPX(final PrintStream outputStream)
    {
        // With no segments, the output is just the opening and closing trk lines.
        GPXBasePoint.writeOpenTag("trk", outputStream, null, null, true, 1);
        for (GPXSegment segment : segments)
        {
            segment.toGPX(outputStream);
        }
        GPXBasePoint.writeCloseTag("trk", outputStream, true, 1);
    }
}
