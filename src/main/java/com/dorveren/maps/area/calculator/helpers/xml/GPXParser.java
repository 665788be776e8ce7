/*
 * Streams a GPX file through a SAX handler that builds way points, routes and tracks while
 * remembering which element is open. The handler keeps one current point, route, track and
 * segment. Start tags create them; end tags attach them to their parent, notify the progress
 * listener and clear them. Malformed input becomes a SAXParseException carrying the locator, so
 * parse can report its line and column. The three lists are read by parse only after SAX has
 * returned without error.
 */
package com.dorveren.maps.area.calculator.helpers.xml;

import com.dorveren.maps.area.calculator.helpers.data.GPXBasePoint;
import com.dorveren.maps.area.calculator.helpers.data.GPXDocument;
import com.dorveren.maps.area.calculator.helpers.data.GPXRoute;
import com.dorveren.maps.area.calculator.helpers.data.GPXRoutePoint;
import com.dorveren.maps.area.calculator.helpers.data.GPXSegment;
import com.dorveren.maps.area.calculator.helpers.data.GPXTrack;
import com.dorveren.maps.area.calculator.helpers.data.GPXTrackPoint;
import com.dorveren.maps.area.calculator.helpers.data.GPXWayPoint;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads a GPX file (1.0 or 1.1) with SAX. Each way point, route, route point, track, segment and
 * track point goes to the progress listener when its element ends, the whole document to
 * onGpxParseCompleted at the end. A file that cannot be read or is not GPX reaches
 * onGpxParseError instead, and then onGpxParseCompleted is not called.
 */
public class GPXParser
{
    private final GPXListeners.GPXParserListener listener;
    private final GPXListeners.GPXParserProgressListener progressListener;

    public GPXParser(final GPXListeners.GPXParserListener listener,
            final GPXListeners.GPXParserProgressListener progressListener)
    {
        this.listener = listener;
        this.progressListener = progressListener;
    }

    public void parse(final InputStream inputStream)
    {
        listener.onGpxParseStarted();
        // A fresh handler per call, so repeated parse calls never share lists, counters or the
        // currently open element.
        GPXHandler handler = new GPXHandler();
        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness makes SAX fill localName, which the handler compares without a
            // prefix; the handler still falls back to qName when localName is empty.
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(inputStream, handler);
        }
        catch (SAXParseException e)
        {
            // SAXParseException is a subclass of SAXException, so it must be caught first; it
            // carries the position the handler's locator had when the exception was thrown.
            listener.onGpxParseError(e.getMessage(), e.getSystemId(), e.getLineNumber(), e.getColumnNumber());
            return;
        }
        catch (SAXException | IOException | ParserConfigurationException e)
        {
            // Other failures have no position, hence null and -1.
            listener.onGpxParseError(e.getMessage(), null, -1, -1);
            return;
        }
        // Reached only when no exception escaped; the lists are passed in the order way points,
        // tracks, routes.
        listener.onGpxParseCompleted(new GPXDocument(handler.wayPoints, handler.tracks, handler.routes));
    }

    private class GPXHandler extends DefaultHandler
    {
        /**
         * Filled in document order and read directly by parse once SAX returns.
         */
        final List<GPXWayPoint> wayPoints = new ArrayList<GPXWayPoint>();
        final List<GPXTrack> tracks = new ArrayList<GPXTrack>();
        final List<GPXRoute> routes = new ArrayList<GPXRoute>();
        /**
         * Character data since the most recent start tag. SAX may split one text node over several
         * characters calls, so the pieces are accumulated here and read at the end tag.
         */
        private final StringBuilder text = new StringBuilder();
        private Locator locator;
        /**
         * Set by the first startElement, so only the root element is checked against gpx.
         */
        private boolean rootSeen;
        /**
         * The point whose element is open: a way, route or track point. It is set at its start tag
         * and nulled at its end tag, and child elements such as ele and name apply to it while it
         * is non-null.
         */
        private GPXBasePoint point;
        private GPXRoute route;
        private GPXTrack track;
        private GPXSegment segment;
        /**
         * Running totals over the whole file, never reset per route, track or segment, unlike the
         * list sizes reported for the other kinds.
         */
        private int routePointCount;
        private int segmentCount;
        private int trackPointCount;

        @Override
        public void setDocumentLocator(final Locator locator)
        {
            this.locator = locator;
        }

        @Override
        public void startElement(final String uri, final String localName, final String qName,
                final Attributes attributes) throws SAXException
        {
            String name = localName.isEmpty() ? qName : localName;
            if (!rootSeen)
            {
                if (!"gpx".equals(name))
                {
                    // Thrown with the locator, so the error reports where the root was found; a
                    // file with any other root is rejected before any element is built.
                    throw new SAXParseException("Not a GPX file: root element is " + qName, locator);
                }
                rootSeen = true;
            }
            // Clearing here means a leaf's end tag sees only its own text; for a container, any
            // text before its first child is discarded when that child starts.
            text.setLength(0);
            switch (name)
            {
                case "wpt":
                    point = new GPXWayPoint(coordinate(attributes, "lat"), coordinate(attributes, "lon"));
                    break;
                case "rte":
                    route = new GPXRoute();
                    break;
                case "rtept":
                    // Checked before the point is built, because a rtept with no open rte would
                    // otherwise fail on a null route at its end tag.
                    requireParent(route, name);
                    point = new GPXRoutePoint(coordinate(attributes, "lat"), coordinate(attributes, "lon"));
                    break;
                case "trk":
                    track = new GPXTrack();
                    break;
                case "trkseg":
                    requireParent(track, name);
                    segment = new GPXSegment();
                    break;
                case "trkpt":
                    requireParent(segment, name);
                    point = new GPXTrackPoint(coordinate(attributes, "lat"), coordinate(attributes, "lon"));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void characters(final char[] ch, final int start, final int length)
        {
            text.append(ch, start, length);
        }

        @Override
        public void endElement(final String uri, final String localName, final String qName) throws SAXException
        {
            String name = localName.isEmpty() ? qName : localName;
            // Trimmed so that indentation and newlines around a value never reach Float.valueOf or
            // the date parser.
            String value = text.toString().trim();
            try
            {
                switch (name)
                {
                    case "wpt":
                        wayPoints.add((GPXWayPoint) point);
                        progressListener.onGpxNewWayPointParsed(wayPoints.size(), (GPXWayPoint) point);
                        point = null;
                        break;
                    case "rtept":
                        route.addPoint((GPXRoutePoint) point);
                        // Pre-increment: the first route point in the file reports 1.
                        progressListener.onGpxNewRoutePointParsed(++routePointCount, (GPXRoutePoint) point);
                        point = null;
                        break;
                    case "rte":
                        routes.add(route);
                        progressListener.onGpxNewRouteParsed(routes.size(), route);
                        route = null;
                        break;
                    case "trkpt":
                        segment.addPoint((GPXTrackPoint) point);
                        progressListener.onGpxNewTrackPointParsed(++trackPointCount, (GPXTrackPoint) point);
                        point = null;
                        break;
                    case "trkseg":
                        track.addSegment(segment);
                        progressListener.onGpxNewSegmentParsed(++segmentCount, segment);
                        segment = null;
                        break;
                    case "trk":
                        tracks.add(track);
                        progressListener.onGpxNewTrackParsed(tracks.size(), track);
                        track = null;
                        break;
                    case "desc":
                        // A point's own description, else the route's (the "gpxtype..." marker).
                        if (point != null)
                        {
                            point.setDescription(value);
                        }
                        else if (route != null)
                        {
                            route.setUserDescription(value);
                        }
                        // A desc with neither a point nor a route open, such as a track's own, is
                        // ignored.
                        break;
                    default:
                        // Only children of an open point are read, so a route's own name outside
                        // any rtept is ignored.
                        if (point != null)
                        {
                            setPointValue(name, value);
                        }
                        break;
                }
            }
            catch (IllegalArgumentException | DatatypeConfigurationException e)
            {
                // The NumberFormatException from Float.valueOf is an IllegalArgumentException, as
                // is a malformed xsd:dateTime. Both become a positioned parse error naming the
                // element's qName.
                throw new SAXParseException("Bad value in " + qName + ": " + e.getMessage(), locator);
            }
        }

        /**
         * Maps a point's child element to its setter. Unknown names fall through, so extensions
         * and other GPX fields are tolerated.
         */
        private void setPointValue(final String name, final String value) throws DatatypeConfigurationException
        {
            switch (name)
            {
                case "ele":
                    point.setElevation(Float.valueOf(value));
                    break;
                case "time":
                    // Parses the text as an xsd:dateTime and converts it to a Date; a new
                    // DatatypeFactory is created for each time element.
                    point.setTimeStamp(DatatypeFactory.newInstance().newXMLGregorianCalendar(value)
                            .toGregorianCalendar().getTime());
                    break;
                case "name":
                    point.setName(value);
                    break;
                case "type":
                    point.setType(value);
                    break;
                case "hdop":
                    point.setHDop(Float.valueOf(value));
                    break;
                case "vdop":
                    point.setVDop(Float.valueOf(value));
                    break;
                default:
                    break;
            }
        }

        /**
         * Reads a required lat or lon attribute as a float. An absent or non-numeric value becomes
         * a SAXParseException rather than a NumberFormatException, so parse can report its
         * position.
         */
        private float coordinate(final Attributes attributes, final String name) throws SAXParseException
        {
            String value = attributes.getValue(name);
            if (value == null)
            {
                throw new SAXParseException("Missing " + name + " attribute", locator);
            }
            try
            {
                // Stored as a float, whose spacing near 48 degrees is about 4e-6 degrees, roughly
                // 0.4 m on the ground.
                return Float.parseFloat(value.trim());
            }
            catch (NumberFormatException e)
            {
                throw new SAXParseException("Bad " + name + " attribute: " + value, locator);
            }
        }

        /**
         * Rejects a child whose container element is not open, naming the child in the message.
         */
        private void requireParent(final Object parent, final String name) throws SAXParseException
        {
            if (parent == null)
            {
                throw new SAXParseException(name + " outside its parent element", locator);
            }
        }
    }
}
