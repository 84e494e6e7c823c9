package com.seldazo.client.ui.widgets;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import com.seldazo.common.beans.persist.FtMarkupBean;

/**
 * A label placed on a sheet's drag layer that names a markup layer, at a position on the sheet.
 */
public class LayerIcon extends JLabel {

    private int iconX;
    private int iconY;

    public LayerIcon(String title) {
        super(title);
        setFont(new Font("Arial", Font.BOLD, 12));
        setOpaque(true);
        setBackground(new Color(255, 255, 204));
        setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
        setToolTipText(title);
    }

    public int getIconX() {
        return iconX;
    }

    public void setIconX(int iconX) {
        this.iconX = iconX;
    }

    public int getIconY() {
        return iconY;
    }

    public void setIconY(int iconY) {
        this.iconY = iconY;
    }

    /** The icon's tooltip is the markup's title. */
    public void setMarkup(FtMarkupBean markup) {
        setToolTipText(markup.getTitle());
    }
}
