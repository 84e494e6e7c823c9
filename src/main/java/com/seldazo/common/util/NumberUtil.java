package com.seldazo.common.util;

/**
 * Number checks for typed-in values.
 */
public class NumberUtil {

    private NumberUtil() {
    }

    /** True when the text is one or more digits and nothing else (no sign, point or spaces). */
    public static boolean isNumeric(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
