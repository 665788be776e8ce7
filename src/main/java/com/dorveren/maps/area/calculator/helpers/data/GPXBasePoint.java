/*
 * Holds one GPX point's fields together with the static XML writers that GPXRoute, GPXSegment,
 * GPXTrack and the point subclasses all call. Every element is printed straight to a PrintStream,
 * indented with as many tabs as the caller asks for. Nesting depth therefore comes only from the
 * indent levels each caller passes, not from any tracking here. Optional fields are boxed, so they
 * can stay null until they are set.
 */
package com.dorveren.maps.area.calculator.helpers.data;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A GPX point (way, route or track point) and the XML writing helpers shared by the GPX data
 * classes. Null values write nothing.
 */
public abstract class GPXBasePoint
{
    /**
     * Always set by the constructor; written as the lat and lon attributes.
     */
    private final Float latitude;
    private final Float longitude;
    /**
     * Optional values stay null until their setter runs.
     */
    private Float elevation;
    private Date timeStamp;
    private String name;
    private String type;
    private String description;
    private Float hDop;
    private Float vDop;

    public GPXBasePoint(final float latitude, final float longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** Writes this point as a GPX element. */
    public abstract void toGPX(PrintStream outputStream);

    public Float getLatitude() { return latitude; }
    public Float getLongitude() { return longitude; }
    public Float getElevation() { return elevation; }
    public void setElevation(final Float elevation) { this.elevation = elevation; }
    public Date getTimeStamp() { return timeStamp; }
    public void setTimeStamp(final Date timeStamp) { this.timeStamp = timeStamp; }
    public String getName() { return name; }
    public void setName(final String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(final String type) { this.type = type; }
    public String getDescription() { return description; }
    public void setDescription(final String description) { this.description = description; }
    public Float getHDop() { return hDop; }
    public void setHDop(final Float hDop) { this.hDop = hDop; }
    public Float getVDop() { return vDop; }
    public void setVDop(final Float vDop) { this.vDop = vDop; }

    /** Writes a route or track point: the tag at indentLevel, its children one level deeper. */
    protected void writePoint(final String tag, final PrintStream out, final int indentLevel)
    {
        // Example: latitude 12.5 and longitude -3.25 at indentLevel 2 write two tabs, then <rtept
        // lat="12.5" lon="-3.25">, then a line break.
        writeOpenTag(tag, out, Arrays.asList("lat", "lon"),
                Arrays.asList(formatNumber(latitude), formatNumber(longitude)), true, indentLevel);
        // The children appear in the output in the order of these calls.
        writeValueElement("ele", elevation, out, indentLevel + 1);
        writeTimeStampElement(timeStamp, out, indentLevel + 1);
        writeStringElement("name", name, out, indentLevel + 1);
        writeStringElement("desc", description, out, indentLevel + 1);
        writeStringElement("type", type, out, indentLevel + 1);
        writeValueElement("hdop", hDop, out, indentLevel + 1);
        writeValueElement("vdop", vDop, out, indentLevel + 1);
        writeCloseTag(tag, out, true, indentLevel);
    }

    /**
     * Writes "<tag a="v" ...>" indented by indentLevel tabs; newLine ends the line (child
     * elements follow) instead of leaving it open for a text value.
     */
    protected static void writeOpenTag(final String tag, final PrintStream out, final List<String> attributeNames,
            final List<String> attributeValues, final boolean newLine, final int indentLevel)
    {
        indent(out, indentLevel);
        out.print('<');
        out.print(tag);
        if (attributeNames != null)
        {
            // attributeValues needs at least as many entries as attributeNames, none of them null,
            // because each value is escaped.
            for (int i = 0; i < attributeNames.size(); i++)
            {
                out.print(' ');
                out.print(attributeNames.get(i));
                out.print("=\"");
                // Escaping keeps a quote or an ampersand in a value from ending the attribute
                // early.
                out.print(escape(attributeValues.get(i)));
                out.print('"');
            }
        }
        out.print('>');
        if (newLine)
        {
            out.println();
        }
    }

    /** Writes "</tag>" and ends the line; newLine puts it on its own, indented line. */
    protected static void writeCloseTag(final String tag, final PrintStream out, final boolean newLine,
            final int indentLevel)
    {
        // Without newLine, the closing tag follows the value on the same line and no tabs are
        // written.
        if (newLine)
        {
            indent(out, indentLevel);
        }
        out.print("</");
        out.print(tag);
        // Always ends the line, so the next element starts on a fresh line.
        out.println('>');
    }

    protected static void writeStringElement(final String tag, final String value, final PrintStream out,
            final int indentLevel)
    {
        // Example: writeStringElement("name", "A&B", out, 3) writes three tabs, then
        // <name>A&amp;B</name>, then a line break.
        if (value != null)
        {
            writeOpenTag(tag, out, null, null, false, indentLevel);
            out.print(escape(value));
            writeCloseTag(tag, out, false, indentLevel);
        }
    }

    protected static void writeValueElement(final String tag, final Number value, final PrintStream out,
            final int indentLevel)
    {
        if (value != null)
        {
            // Numbers go through formatNumber, so a Float of 12.5f is written as 12.5.
            writeOpenTag(tag, out, null, null, false, indentLevel);
            out.print(formatNumber(value));
            writeCloseTag(tag, out, false, indentLevel);
        }
    }

    /** Writes a "time" element in UTC, as GPX's xsd:dateTime. */
    protected static void writeTimeStampElement(final Date timeStamp, final PrintStream out, final int indentLevel)
    {
        if (timeStamp != null)
        {
            // A new formatter is made on each call, so no formatter is shared between calls;
            // Locale.US keeps ASCII digits whatever the device locale.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            // UTC matches the literal Z in the pattern; without it, the device's local time would
            // be printed but still marked Z.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            writeStringElement("time", format.format(timeStamp), out, indentLevel);
        }
    }

    /** Plain decimal notation (xsd:decimal has no exponent), e.g. 0.0005 rather than 5.0E-4. */
    protected static String formatNumber(final Number value)
    {
        // Works from the value's string form, so a Float prints its float digits. NaN or infinite
        // values make BigDecimal throw NumberFormatException.
        return new BigDecimal(value.toString()).toPlainString();
    }

    private static void indent(final PrintStream out, final int indentLevel)
    {
        // A level of zero or less writes no tabs.
        for (int i = 0; i < indentLevel; i++)
        {
            out.print('\t');
        }
    }

    private static String escape(final String text)
    {
        // The capacity is only a starting size; the builder grows past it when replacements
        // lengthen the text.
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&apos;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
