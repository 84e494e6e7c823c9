/*
 * Reads LineEncoder's text back into lines and clouds. Each item is split on "|" and then on ":",
 * and only items whose tag matches the requested type are kept, so one mixed string can feed both
 * toLines and toCloudBox. A malformed item is logged and skipped rather than failing the whole
 * string.
 */
package com.seldazo.common.ui.widgets.markup;

import java.awt.Color;
import java.awt.Rectangle;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.log4j.Logger;

import com.seldazo.common.ui.widgets.canvas.LineEncoder;

/**
 * Reads the vector strings written by {@link LineEncoder} back into lines and clouds.
 */
public class VectorParser {

    private static Logger logger = Logger.getLogger(VectorParser.class);

    public static ArrayList<Line> toLines(String vectors) {
        // At zoom 1, display and image coordinates coincide.
        return toLines(vectors, 1f);
    }

    /** The lines of a vector string, set to draw at the given zoom. */
    public static ArrayList<Line> toLines(String vectors, float zoom) {
        ArrayList<Line> lines = new ArrayList<Line>();
        // The empty string splits into a single empty item with one field, which is skipped, so it
        // also yields an empty list.
        if (vectors == null) {
            return lines;
        }
        // split takes a regex, in which "|" means alternation, so it must be escaped.
        for (String item : vectors.split("\\" + LineEncoder.ITEM_SEPARATOR)) {
            String[] f = item.split(LineEncoder.FIELD_SEPARATOR);
            // Fewer than five fields means the coordinate field is missing. split drops trailing
            // empty strings, so an empty point list ends up here too.
            if (f.length < 5 || !LineEncoder.LINE.equals(f[0])) {
                continue;
            }
            try {
                // The colour and alpha are parsed as hex and the width as decimal.
                // "L:FF0000:D8:2:10,20;15,25" gives red, 216, 2 and the points (10,20) and
                // (15,25).
                Line line = new Line(new Color(Integer.parseInt(f[1], 16)), Integer.parseInt(f[2], 16),
                        Integer.parseInt(f[3]));
                for (String point : f[4].split(LineEncoder.POINT_SEPARATOR)) {
                    String[] xy = point.split(",");
                    // A point without a comma throws ArrayIndexOutOfBoundsException and bad digits
                    // throw NumberFormatException. Both are caught below, and the partly built
                    // line is dropped.
                    line.addPoint(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
                }
                // The zoom is set after the points because addPoint takes image coordinates and
                // ignores zoom.
                line.setZoom(zoom);
                lines.add(line);
            } catch (RuntimeException e) {
                logger.warn("VectorParser.toLines() - skipping bad line [" + item + "]");
            }
        }
        return lines;
    }

    /** The cloud of a vector string, or null if it holds none. */
    public static CloudBox toCloudBox(String vectors, float zoom) {
        if (vectors == null) {
            return null;
        }
        for (String item : vectors.split("\\" + LineEncoder.ITEM_SEPARATOR)) {
            String[] f = item.split(LineEncoder.FIELD_SEPARATOR);
            if (f.length < 5 || !LineEncoder.CLOUD.equals(f[0])) {
                continue;
            }
            try {
                String[] r = f[4].split(",");
                CloudBox box = new CloudBox(new Rectangle(Integer.parseInt(r[0]), Integer.parseInt(r[1]),
                        Integer.parseInt(r[2]), Integer.parseInt(r[3])), new Color(Integer.parseInt(f[1], 16)),
                        Integer.parseInt(f[2], 16), Integer.parseInt(f[3]));
                // The title field is optional, and URL-decoding reverses the encoder's escaping.
                if (f.length > 5) {
                    box.setTitle(URLDecoder.decode(f[5], StandardCharsets.UTF_8));
                }
                box.setZoom(zoom);
                // Only the first valid cloud is returned, and any later cloud items are ignored.
                return box;
            } catch (RuntimeException e) {
                // A bad cloud item is skipped, and the search continues with the next item.
                logger.warn("VectorParser.toCloudBox() - bad cloud [" + item + "]");
            }
        }
        return null;
    }
}
