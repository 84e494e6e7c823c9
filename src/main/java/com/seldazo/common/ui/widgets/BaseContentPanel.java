package com.seldazo.common.ui.widgets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A full screen of the application (login, change password, ...): the screen's title on top and its
 * main content below. The content is built by the subclass the first time the screen is shown.
 */
public abstract class BaseContentPanel extends JPanel {

    private boolean built;

    protected BaseContentPanel() {
        super(new BorderLayout());
        setOpaque(false);
    }

    /**
     * @return the title shown on top of the screen; empty for none.
     */
    protected abstract String getTitle();

    /**
     * @return the screen's content.
     */
    protected abstract JPanel getMainContentPanel();

    @Override
    public void addNotify() {
        super.addNotify();
        if (!built) {
            built = true;
            String title = getTitle();
            if (title != null && title.length() > 0) {
                JLabel titleLabel = new JLabel(title, SwingConstants.CENTER);
                titleLabel.setFont(new Font("Arial", Font.BOLD, 20));
                titleLabel.setForeground(Color.DARK_GRAY);
                titleLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
                add(titleLabel, BorderLayout.NORTH);
            }
            // the content keeps its own size, in the middle of the screen
            JPanel center = new JPanel(new GridBagLayout());
            center.setOpaque(false);
            center.add(getMainContentPanel());
            add(center, BorderLayout.CENTER);
            revalidate();
        }
    }
}
