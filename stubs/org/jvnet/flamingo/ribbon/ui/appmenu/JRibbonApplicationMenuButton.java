// Stand-in for Flamingo 4.x org.jvnet.flamingo.ribbon.ui.appmenu.JRibbonApplicationMenuButton (plain Swing ribbon stand-in).
package org.jvnet.flamingo.ribbon.ui.appmenu;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

import org.jvnet.flamingo.ribbon.RibbonApplicationMenu;
import org.jvnet.flamingo.ribbon.RibbonApplicationMenuEntry;
import org.jvnet.flamingo.ribbon.RibbonApplicationMenuEntryFooter;
import org.jvnet.flamingo.ribbon.RibbonApplicationMenuEntryPrimary;
import org.jvnet.flamingo.ribbon.RibbonApplicationMenuEntrySecondary;

/**
 * The round button at the ribbon's left: a click opens the application menu as a popup of primary
 * entries, the groups of the entry under the mouse beside them, and the footer entries below.
 */
public class JRibbonApplicationMenuButton extends JButton {

    private RibbonApplicationMenu applicationMenu;

    public JRibbonApplicationMenuButton() {
        super("Menu");
        setFocusable(false);
        setToolTipText("Application menu");
        setMargin(new java.awt.Insets(2, 4, 2, 4));
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (applicationMenu != null) {
                    createPopup().show(JRibbonApplicationMenuButton.this, 0, getHeight());
                }
            }
        });
    }

    /**
     * An icon replaces the "Menu" caption.
     */
    public void setIcon(javax.swing.Icon icon) {
        super.setIcon(icon);
        // With no icon this stub shows the caption "Menu"; Flamingo draws its application menu
        // button as a round button with no caption.
        setText(icon == null ? "Menu" : null);
    }

    public void setApplicationMenu(RibbonApplicationMenu applicationMenu) {
        this.applicationMenu = applicationMenu;
    }

    private JPopupMenu createPopup() {
        final JPopupMenu popup = new JPopupMenu();
        JPanel content = new JPanel(new BorderLayout(4, 4));
        content.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        final JPanel secondaryPanel = new JPanel();
        secondaryPanel.setPreferredSize(new Dimension(300, 260));
        secondaryPanel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Color.LIGHT_GRAY));
        showDefault(secondaryPanel);

        JPanel primaryPanel = new JPanel();
        primaryPanel.setLayout(new BoxLayout(primaryPanel, BoxLayout.Y_AXIS));
        for (final RibbonApplicationMenuEntryPrimary entry : applicationMenu.getPrimaryEntries()) {
            JButton button = createEntryButton(popup, entry, entry.getText());
            button.addMouseListener(new MouseAdapter() {
                public void mouseEntered(MouseEvent e) {
                    if (entry.getSecondaryGroups().isEmpty()) {
                        showDefault(secondaryPanel);
                    } else {
                        showGroups(popup, secondaryPanel, entry.getSecondaryGroups());
                    }
                }
            });
            primaryPanel.add(button);
        }
        content.add(primaryPanel, BorderLayout.WEST);
        content.add(secondaryPanel, BorderLayout.CENTER);

        JPanel footerPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
        for (RibbonApplicationMenuEntryFooter entry : applicationMenu.getFooterEntries()) {
            footerPanel.add(createEntryButton(popup, entry, entry.getText()));
        }
        content.add(footerPanel, BorderLayout.SOUTH);
        popup.add(content);
        return popup;
    }

    private void showDefault(JPanel secondaryPanel) {
        secondaryPanel.removeAll();
        if (applicationMenu.getDefaultCallback() != null) {
            applicationMenu.getDefaultCallback().menuEntryActivated(secondaryPanel);
        }
        secondaryPanel.revalidate();
        secondaryPanel.repaint();
    }

    private void showGroups(JPopupMenu popup, JPanel secondaryPanel,
            Map<String, List<RibbonApplicationMenuEntrySecondary>> groups) {
        secondaryPanel.removeAll();
        secondaryPanel.setLayout(new BorderLayout());
        Box box = Box.createVerticalBox();
        for (Map.Entry<String, List<RibbonApplicationMenuEntrySecondary>> group : groups.entrySet()) {
            JLabel title = new JLabel(group.getKey());
            title.setFont(title.getFont().deriveFont(Font.BOLD));
            title.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
            box.add(title);
            for (RibbonApplicationMenuEntrySecondary entry : group.getValue()) {
                String text = entry.getDescriptionText() == null ? entry.getText()
                        : "<html><b>" + entry.getText() + "</b><br>" + entry.getDescriptionText() + "</html>";
                box.add(createEntryButton(popup, entry, text));
            }
        }
        secondaryPanel.add(box, BorderLayout.NORTH);
        secondaryPanel.revalidate();
        secondaryPanel.repaint();
    }

    /**
     * Each entry becomes a flat plain button that shows no key tip and acts only as an action,
     * whatever its kind; Flamingo shows key tips for menu entries and gives popup-kind entries a
     * popup area.
     */
    private JButton createEntryButton(final JPopupMenu popup, final RibbonApplicationMenuEntry entry, String text) {
        final JButton button = new JButton(text, entry.getIcon());
        button.setHorizontalAlignment(SwingConstants.LEFT);
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setFocusable(false);
        button.setEnabled(entry.isEnabled());
        button.setMaximumSize(new Dimension(Short.MAX_VALUE, button.getPreferredSize().height));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                popup.setVisible(false);
                if (entry.getMainActionListener() != null) {
                    entry.getMainActionListener().actionPerformed(
                            new ActionEvent(button, ActionEvent.ACTION_PERFORMED, entry.getText()));
                }
            }
        });
        return button;
    }
}
