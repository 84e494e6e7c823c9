/*
 * Serialises pen lines and single clouds into the text that VectorParser reads back. Both forms go
 * through header, which writes the type tag, colour, alpha and width, each followed by ":", so the
 * coordinate field comes straight after it. Points are taken from getImagePoints and the cloud
 * from getBounds, so the output does not change with zoom.
 */
package com.seldazo.common.ui.widgets.canvas;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import com.seldazo.common.ui.widgets.markup.CloudBox;
import com.seldazo.common.ui.widgets.markup.Line;
import com.seldazo.common.ui.widgets.markup.VectorParser;

/**
 * Writes lines and clouds as the vector strings stored with markups, clouds and
 * notes: items separated by "|", each "L:RRGGBB:AA:width:x,y;x,y;..." or
 * "C:RRGGBB:AA:width:x,y,w,h:text" (text URL-encoded), in original image
 * coordinates. Read back with
 * {@link VectorParser}.
 */
public class LineEncoder {

    public static final String LINE = "L";
    public static final String CLOUD = "C";
    public static final String ITEM_SEPARATOR = "|";
    public static final String FIELD_SEPARATOR = ":";
    public static final String POINT_SEPARATOR = ";";

    public static String encode(ArrayList<Line> lines) {
        StringBuilder sb = new StringBuilder();
        // A null list gives the empty string, which VectorParser.toLines turns back into an empty
        // list.
        if (lines == null) {
            return "";
        }
        for (Line line : lines) {
            // A line with no points is left out. An item like "L:FF0000:D8:2:" would split into
            // only four fields and be dropped on reading anyway.
            if (line.getPointCount() == 0) {
                continue;
            }
            // The separator goes only between items, never before the first one.
            if (sb.length() > 0) {
                sb.append(ITEM_SEPARATOR);
            }
            header(sb, LINE, line.getColor(), line.getAlpha(), line.getWidth());
            boolean first = true;
            for (Point p : line.getImagePoints()) {
                if (!first) {
                    sb.append(POINT_SEPARATOR);
                }
                // For example, "L:FF0000:D8:2:10,20;15,25" is a red line with alpha 216, width 2
                // and two points.
                sb.append(p.x).append(',').append(p.y);
                first = false;
            }
        }
        return sb.toString();
    }

    public static String encode(CloudBox box) {
        StringBuilder sb = new StringBuilder();
        header(sb, CLOUD, box.getColor(), box.getAlpha(), box.getWidth());
        Rectangle r = box.getBounds();
        sb.append(r.x).append(',').append(r.y).append(',').append(r.width).append(',').append(r.height);
        // With no title there is no sixth field, and the parser leaves the title null.
        // URL-encoding turns ":" and "|" into %3A and %7C, so a title cannot break the separators.
        if (box.getTitle() != null) {
            sb.append(FIELD_SEPARATOR).append(URLEncoder.encode(box.getTitle(), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    private static void header(StringBuilder sb, String type, Color c, int alpha, int width) {
        sb.append(type).append(FIELD_SEPARATOR);
        // The mask drops Color's own alpha byte. Color.RED, whose getRGB is 0xFFFF0000, gives
        // "FF0000".
        sb.append(String.format("%06X", c.getRGB() & 0xFFFFFF)).append(FIELD_SEPARATOR);
        // The alpha is written as two hex digits, so 216 gives "D8". The width is written in
        // decimal.
        sb.append(String.format("%02X", alpha)).append(FIELD_SEPARATOR);
        sb.append(width).append(FIELD_SEPARATOR);
    }
}
