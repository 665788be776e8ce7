/*
 * A route point whose toGPX writes the shared point layout under the rtept tag at two tabs, one
 * level inside its rte.
 */
package com.dorveren.maps.area.calculator.helpers.data;

import java.io.PrintStream;

/**
 * A point of a GPX route, written as "rtept" inside its "rte".
 */
public class GPXRoutePoint extends GPXBasePoint
{
    public GPXRoutePoint(final float latitude, final float longitude)
    {
        super(latitude, longitude);
    }

    @Override
    public void toGPX(final PrintStream outputStream)
    {
        writePoint("rtept", outputStream, 2);
    }
}
