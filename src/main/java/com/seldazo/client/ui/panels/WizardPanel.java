package com.seldazo.client.ui.panels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A wizard shown in the main frame: a title line, the cards of the steps, and the button row.
 * The subclass calls {@link #buildLayout()} once its own fields are set (and again to rebuild).
 */
public abstract class WizardPanel extends JPanel {

    private final JLabel titleLabel = new JLabel();

    protected WizardPanel() {
        super(new BorderLayout());
        titleLabel.setFont(new Font("Arial", Font.BOLD, 20));
        titleLabel.setForeground(Color.WHITE);
        titleLabel.setOpaque(true); // the white title on the dark title bar of the screens' panes
        titleLabel.setBackground(new Color(62, 72, 77));
        titleLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    protected abstract JPanel buildButtonPanel();

    protected abstract JPanel buildCardPanel();

    protected abstract String getTitle();

    /**
     * (Re)builds the wizard: title, cards and buttons.
     */
    protected void buildLayout() {
        // Without removeAll a rebuild would keep the old card and button panels as children next
        // to the new ones, because BorderLayout only replaces which component it lays out in a
        // region.
        removeAll();
        titleLabel.setText(getTitle());
        add(titleLabel, BorderLayout.NORTH);
        add(buildCardPanel(), BorderLayout.CENTER);
        add(buildButtonPanel(), BorderLayout.SOUTH);
        // Children change after the panel may already be showing, so it has to be laid out and
        // painted again.
        revalidate();
        repaint();
    }

    /**
     * This text holds only until the next buildLayout(), which sets the title from getTitle()
     * again.
     */
    public void setTitle(String title) {
        titleLabel.setText(title);
    }
}
