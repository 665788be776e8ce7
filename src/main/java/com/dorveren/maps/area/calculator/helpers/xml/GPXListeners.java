/*
 * Declares the two callback interfaces GPXParser drives: one for the parse life cycle and one for
 * each finished element. The life-cycle listener sees started, then either completed or error,
 * never both.
 */
package com.dorveren.maps.area.calculator.helpers.xml;

import com.dorveren.maps.area.calculator.helpers.data.GPXDocument;
import com.dorveren.maps.area.calculator.helpers.data.GPXRoute;
import com.dorveren.maps.area.calculator.helpers.data.GPXRoutePoint;
import com.dorveren.maps.area.calculator.helpers.data.GPXSegment;
import com.dorveren.maps.area.calculator.helpers.data.GPXTrack;
import com.dorveren.maps.area.calculator.helpers.data.GPXTrackPoint;
import com.dorveren.maps.area.calculator.helpers.data.GPXWayPoint;

/**
 * The listeners GPXParser reports to.
 */
public interface GPXListeners
{
    interface GPXParserListener
    {
        void onGpxParseStarted();

        /** The whole document, once the file has been read to its end. */
        void onGpxParseCompleted(GPXDocument document);

        /** The file could not be read or is not GPX; line and column are -1 when unknown. */
        void onGpxParseError(String message, String systemId, int line, int column);
    }

    /** Each element as soon as it is complete; the int is how many of its kind were parsed so far. */
    interface GPXParserProgressListener
    {
        void onGpxNewWayPointParsed(int count, GPXWayPoint wayPoint);

        void onGpxNewRouteParsed(int count, GPXRoute route);

        /**
         * For route points, segments and track points GPXParser keeps one running total for the
         * whole file, so after a three-point route the next route's first point reports 4. Way
         * points, routes and tracks report their list size instead.
         */
        void onGpxNewRoutePointParsed(int count, GPXRoutePoint routePoint);

        void onGpxNewTrackParsed(int count, GPXTrack track);

        void onGpxNewSegmentParsed(int count, GPXSegment segment);

        void onGpxNewTrackPointParsed(int count, GPXTrackPoint trackPoint);
    }
}
