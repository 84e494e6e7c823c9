package com.seldazo.common.util;

/**
 * Small string helpers.
 */
public class StringUtil {

    private StringUtil() {
    }

    /** The text with spaces put in front of it up to the given width. */
    public static String padLeft(String text, int width) {
        StringBuilder sb = new StringBuilder();
        for (int i = text.length(); i < width; i++) {
            sb.append(' ');
        }
        return sb.append(text).toString();
    }

    /**
     * With visible = true, the line breaks of the text written as the escapes \r and \n (to show
     * them in one log line); with false, such escapes turned back into line breaks.
     */
    public static String replace(String text, boolean visible) {
        if (text == null) {
            return null;
        }
        if (visible) {
            return text.replace("\r", "\\r").replace("\n", "\\n");
        }
        return text.replace("\\r", "\r").replace("\\n", "\n");
    }
}
