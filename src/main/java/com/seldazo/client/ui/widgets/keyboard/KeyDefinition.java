package com.seldazo.client.ui.widgets.keyboard;

/**
 * One key of the on-screen keyboard: the text it types with shift (upper) and without (lower).
 */
public class KeyDefinition {

    private final String upperText;
    private final String lowerText;

    public KeyDefinition(String upperText, String lowerText) {
        this.upperText = upperText;
        this.lowerText = lowerText;
    }

    public String getUpperText() {
        return upperText;
    }

    public String getLowerText() {
        return lowerText;
    }
}
