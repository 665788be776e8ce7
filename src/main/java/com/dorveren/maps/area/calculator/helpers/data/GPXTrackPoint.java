/*
 * A track point: its coordinates go to GPXBasePoint, and toGPX emits it as a trkpt element through
 * the shared writePoint helper.
 */
package com.dorveren.maps.area.calculator.helpers.data;

import java.io.PrintStream;

/**
 * A point of a GPX track segment, written as "trkpt" inside its "trkseg".
 */
public class GPXTrackPoint extends GPXBasePoint
{
    public GPXTrackPoint(final float latitude, final float longitude)
    {
        super(latitude, longitude);
    }

    @Override
    public void toGPX(final PrintStream outputStream)
    {
        writePoint("trkpt", outputStream, 3);
    }
}
