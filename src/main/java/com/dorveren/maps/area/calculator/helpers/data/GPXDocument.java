/*
 * Groups the three lists a GPX file holds. The constructor keeps the given lists themselves, not
 * copies, so later changes to them show in the document.
 */
package com.dorveren.maps.area.calculator.helpers.data;

import java.util.List;

/**
 * The contents of a GPX file: way points, tracks and routes.
 */
public class GPXDocument
{
    /**
     * Each list is used as given; a null is not replaced.
     */
    private final List<GPXWayPoint> wayPoints;
    private final List<GPXTrack> tracks;
    private final List<GPXRoute> routes;

    public GPXDocument(final List<GPXWayPoint> wayPoints, final List<GPXTrack> tracks, final List<GPXRoute> routes)
    {
        this.wayPoints = wayPoints;
        this.tracks = tracks;
        this.routes = routes;
    }

    public List<GPXWayPoint> getWayPoints()
    {
        return wayPoints;
    }

    public List<GPXTrack> getTracks()
    {
        return tracks;
    }

    public List<GPXRoute> getRoutes()
    {
        return routes;
    }
}
