/*
 * Builds a palette of swatch buttons in a titled border, with a Cancel button below that hides the
 * visor. In markup mode, each swatch sends UPDATE_MARKUP_COLOR with its hex string; unless the
 * palette was built for use inside the markup tool, it then also sends TOOLS_MARKUP. In every
 * other mode, each swatch hides the visor and sends its pin action. All actions go to
 * FastCatController with the host given through setHost.
 */
package com.seldazo.client.ui.widgets.panels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import com.seldazo.client.controller.ClientAction;
import com.seldazo.client.controller.FastCatController;
import com.seldazo.client.ui.widgets.Marker;

/**
 * A palette in the visor: the FastLink pin colours (the default), or with mode {@link #MARKUP_COLORS} the markup
 * colours. A choice is sent to the controller for the panel's host.
 */
public class ToolSelectionPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Mode values: any value other than MARKUP_COLORS builds the pin palette.
     */
    public static final int FASTLINK_PINS = 1;
    public static final int MARKUP_COLORS = 2;

    /**
     * Sixteen actions, so the four-column layout gives four rows of pins.
     */
    private static final ClientAction[] PIN_ACTIONS = { ClientAction.TOOLS_FASTLINK, ClientAction.TOOLS_FASTLINK_BLUE,
            ClientAction.TOOLS_FASTLINK_RED, ClientAction.TOOLS_FASTLINK_ROSE, ClientAction.TOOLS_FASTLINK_YELLOW,
            ClientAction.TOOLS_FASTLINK_BROWN, ClientAction.TOOLS_FASTLINK_D_GREEN, ClientAction.TOOLS_FASTLINK_D_GRAY,
            ClientAction.TOOLS_FASTLINK_D_RED, ClientAction.TOOLS_FASTLINK_L_BLUE,
            ClientAction.TOOLS_FASTLINK_L_PURPLE, ClientAction.TOOLS_FASTLINK_OLIVE,
            ClientAction.TOOLS_FASTLINK_ORANGE, ClientAction.TOOLS_FASTLINK_PINK, ClientAction.TOOLS_FASTLINK_P_BLUE,
            ClientAction.TOOLS_FASTLINK_PURPLE };
    /**
     * Six-digit hex RGB strings; each string is also the parameter sent with UPDATE_MARKUP_COLOR.
     * Eight entries fill two rows of four.
     */
    private static final String[] MARKUP_COLOR_VALUES = { "FF0000", "0000FF", "00AA00", "FFFF00", "FF8800",
            "AA00AA", "000000", "FFFFFF" };

    /**
     * Null until setHost is called; the listeners read this field when clicked, so the host can be
     * set after construction.
     */
    private String host;

    public ToolSelectionPanel(boolean vertical) {
        this(vertical, FASTLINK_PINS, false);
    }

    public ToolSelectionPanel(boolean vertical, int mode) {
        this(vertical, mode, false);
    }

    /**
     * @param vertical one column instead of one row of four
     * @param mode FASTLINK_PINS or MARKUP_COLORS
     * @param inTool the palette is called from inside the running markup tool; otherwise a colour also starts it
     */
    public ToolSelectionPanel(boolean vertical, int mode, boolean inTool) {
        // The 6-pixel vertical gap separates the swatch grid from the Cancel row.
        super(new BorderLayout(0, 6));
        setBorder(BorderFactory.createTitledBorder(mode == MARKUP_COLORS ? "Markup Colour" : "FastLink Colour"));
        // A final copy so the anonymous listeners below can capture it.
        final boolean startsNothing = inTool;
        // Zero rows lets GridLayout add rows as needed: one column when vertical, otherwise four
        // columns.
        JPanel grid = new JPanel(vertical ? new GridLayout(0, 1, 4, 4) : new GridLayout(0, 4, 4, 4));
        if (mode == MARKUP_COLORS) {
            for (final String value : MARKUP_COLOR_VALUES) {
                // The base-16 parse gives a packed RGB int; Color(int) reads its low 24 bits and
                // makes the colour opaque.
                JButton b = swatch(new Color(Integer.parseInt(value, 16)));
                b.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        FastCatController.doUIAction(ClientAction.UPDATE_MARKUP_COLOR, host, value);
                        // Inside the tool only the colour changes; from outside, choosing a colour
                        // also starts the markup tool after the colour is set.
                        if (!startsNothing) {
                            FastCatController.doUIAction(ClientAction.TOOLS_MARKUP, host, null);
                        }
                    }
                });
                grid.add(b);
            }
        } else {
            // PIN_ACTIONS[i] picks pin colour i (FtFastLinkRevBean.PIN_*): the swatch is that pin's colour
            for (int i = 0; i < PIN_ACTIONS.length; i++) {
                final ClientAction action = PIN_ACTIONS[i];
                JButton b = swatch(Marker.pinColor(i));
                b.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // The visor is hidden before the pin action is sent.
                        FastCatController.hideVisor();
                        FastCatController.doUIAction(action, host, null);
                    }
                });
                grid.add(b);
            }
        }
        add(grid, BorderLayout.CENTER);
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FastCatController.hideVisor();
            }
        });
        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        bottom.add(cancel);
        add(bottom, BorderLayout.SOUTH);
    }

    /**
     * Opaque so the background colour is painted as the swatch. The 40 by 28 size is only
     * preferred, because GridLayout stretches all cells to one size.
     */
    private static JButton swatch(Color c) {
        JButton b = new JButton();
        b.setBackground(c);
        b.setOpaque(true);
        b.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        b.setPreferredSize(new Dimension(40, 28));
        return b;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
