package com.seldazo.common.ui.widgets.markup;

import java.awt.Color;

/**
 * Pen settings of the markup tools: colour as hex "RRGGBB", alpha as hex
 * ("D8" pen, "78" highlighter) and line thickness.
 */
public class MarkupSettings {

    private String color = "FF0000";
    private String alpha = "D8";
    private int thickness = 2;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getAlpha() {
        return alpha;
    }

    public void setAlpha(String alpha) {
        this.alpha = alpha;
    }

    public int getThickness() {
        return thickness;
    }

    public void setThickness(int thickness) {
        this.thickness = thickness;
    }

    public Color toColor() {
        return parseColor(color);
    }

    /** A colour written as hex "RRGGBB", with or without a leading "#". */
    public static Color parseColor(String color) {
        String hex = color.startsWith("#") ? color.substring(1) : color;
        return new Color(Integer.parseInt(hex, 16));
    }

    public int toAlpha() {
        return Integer.parseInt(alpha, 16);
    }
}
