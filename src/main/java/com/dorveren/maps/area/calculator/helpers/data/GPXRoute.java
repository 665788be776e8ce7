/*
 * Collects route points in the order they are added and writes them as one rte element. The
 * opening tag is at one tab and the description at two; each point then writes itself through its
 * own toGPX, followed by the closing tag.
 */
package com.dorveren.maps.area.calculator.helpers.data;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A GPX route: its description ("desc") and its points in order.
 */
public class GPXRoute
{
    private final List<GPXRoutePoint> points = new ArrayList<GPXRoutePoint>();
    private String userDescription;

    public void addPoint(final GPXRoutePoint point)
    {
        points.add(point);
    }

    public List<GPXRoutePoint> getPoints()
    {
        return points;
    }

    public String getUserDescription()
    {
        return userDescription;
    }

    public void setUserDescription(final String userDescription)
    {
        this.userDescription = userDescription;
    }

    public void toGPX(final PrintStream outputStream)
    {
        GPXBasePoint.writeOpenTag("rte", outputStream, null, null, true, 1);
        // desc is written before the points, which matches GPX's order for a route's children; a
        // null description writes no desc.
        GPXBasePoint.writeStringElement("desc", userDescription, outputStream, 2);
        for (GPXRoutePoint point : points)
        {
            point.toGPX(outputStream);
        }
        GPXBasePoint.writeCloseTag("rte", outputStream, true, 1);
    }
}
