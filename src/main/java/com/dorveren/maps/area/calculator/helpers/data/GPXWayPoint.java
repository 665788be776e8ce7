/*
 * Writes one point as a GPX wpt element: latitude and longitude become attributes of the opening
 * tag, then elevation, time stamp, name, type, description and the two dilution values follow as
 * child elements, and the matching closing tag ends it.
 */
package com.dorveren.maps.area.calculator.helpers.data;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/***************************************************************************/
/**
 * Define a GPX way-point
 */
/***************************************************************************/
public class GPXWayPoint extends GPXBasePoint
{
	/***********************************************************************/
	public GPXWayPoint(final float latitude, final float longitude)
	{
		super(latitude, longitude);
	}

	/***********************************************************************/
	@Override
	public void toGPX(final PrintStream outputStream)
	{
		// The two lists are parallel: the value at each index belongs to the attribute name at the
		// same index, so their order must match.
		List<String> attributes = new ArrayList<String>();
		List<String> values     = new ArrayList<String>();

		attributes.add("lat");
		attributes.add("lon");
		values.add(Float.toString(getLatitude().floatValue()));
		values.add(Float.toString(getLongitude().floatValue()));

		writeOpenTag(XML.TAG_WPT,outputStream,attributes,values,true,1);
		writeValueElement("ele",getElevation(),outputStream,2);
		writeTimeStampElement(getTimeStamp(),outputStream,2);
		writeStringElement("name",getName(),outputStream,2);
		writeStringElement("type",getType(),outputStream,2);
		writeStringElement("desc",getDescription(),outputStream,2);
		writeValueElement("hdop",getHDop(),outputStream,2);
		writeValueElement("vdop",getVDop(),outputStream,2);
		// Uses the same tag constant and level as the opening call, so both must change together
		// to keep the XML well formed.
		writeCloseTag(XML.TAG_WPT,outputStream,true,1);
	}

	/***********************************************************************/
	public interface XML
	{
		/**
		 * One constant serves both the opening and the closing tag.
		 */
		String TAG_WPT = "wpt";
	}
}
