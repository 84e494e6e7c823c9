package com.seldazo.client.ui.widgets;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The side tabs of a sheet view: the sheet's properties, notes, snapshots, markups and FastLinks.
 */
public class FastCatTabbedPane extends JTabbedPane {

    public static final int SHEETS = 0;
    public static final int NOTES = 1;
    public static final int SNAPSHOTS = 2;
    public static final int MARKUPS = 3;
    public static final int FASTLINKS = 4;

    private static final String[] TITLES = { "Sheets", "Notes", "Snapshots", "Markups", "FastLinks" };

    public FastCatTabbedPane() {
        setFont(new Font("Arial", Font.BOLD, 14));
        for (String title : TITLES) {
            addTab(title, new JPanel(new BorderLayout()));
        }
    }

    public void selectTab(int tab) {
        setSelectedIndex(tab);
    }

    /**
     * Puts the component into the tab, in place of what the tab showed before.
     */
    public void setTabContent(int tab, Component content) {
        JPanel holder = (JPanel) getComponentAt(tab);
        holder.removeAll();
        if (content != null) {
            holder.add(content, BorderLayout.CENTER);
        }
        holder.revalidate();
        holder.repaint();
    }
}
