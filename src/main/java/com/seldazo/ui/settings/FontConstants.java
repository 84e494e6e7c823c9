package com.seldazo.ui.settings;

import java.awt.Font;

/**
 * Names usable in font.properties: sizes relative to the base font size, and styles.
 */
public interface FontConstants {

    String[] FONT_SIZE_NAMES = { "tiny", "small", "normal", "medium", "large", "huge" };

    /** Added to the base font size, one per entry of FONT_SIZE_NAMES. */
    int[] FONT_SIZE_OFFSETS = { -4, -2, 0, 2, 4, 8 };

    String[] FONT_STYLE_NAMES = { "plain", "bold", "italic", "bolditalic" };

    int[] FONT_STYLE_VALUES = { Font.PLAIN, Font.BOLD, Font.ITALIC, Font.BOLD | Font.ITALIC };
}
