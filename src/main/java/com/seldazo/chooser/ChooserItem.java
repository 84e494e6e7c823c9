/*
 * Wraps a contact, sheet item or transfer as a clickable list row, keeping the bean it came from
 * and a lowercase sort key. Each public constructor works out the title, detail line and key and
 * passes them to the private one, which lays out the check label and text lines; the bean is
 * stored only after that returns. Clicks flip the selected flag and restyle the row.
 */
package com.seldazo.chooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import com.seldazo.common.beans.persist.FtMarkupBean;
import com.seldazo.common.beans.persist.FtNoteBean;
import com.seldazo.common.beans.persist.FtSnapshotBean;
import com.seldazo.common.beans.persist.ProjectContactBean;
import com.seldazo.common.beans.wrappers.ProjectTransferBean;

/**
 * One selectable row of a {@link FilteringProjectComponentChooser}: a contact, snapshot, note, markup or
 * project transfer, with its name and (for items on a sheet) the sheet it lies on. A click toggles the
 * selection, which fires the property "selected" (old and new value as Booleans).
 * Rows sort by contact name, or by sheet and then title.
 */
public class ChooserItem extends JPanel implements Comparable<ChooserItem> {

    private static final Color SELECTED = new Color(255, 204, 102);
    private static final Color UNSELECTED = new Color(245, 245, 245);
    private static final Font TITLE_FONT = new Font("Arial", Font.BOLD, 16);
    private static final Font DETAIL_FONT = new Font("Arial", Font.PLAIN, 13);

    /**
     * At most one of these four is set, by the constructor used; a transfer row leaves all of them
     * null.
     */
    private ProjectContactBean contact;
    private FtSnapshotBean snapshot;
    private FtNoteBean note;
    private FtMarkupBean markup;
    /**
     * Lowercased once in the private constructor so ordering ignores case; a null key becomes "".
     */
    private final String sortKey;
    private final JLabel checkLabel = new JLabel("", SwingConstants.CENTER);
    private boolean selected;

    public ChooserItem(ProjectContactBean contact, boolean singleSelect) {
        this(String.valueOf(contact), detailOf(contact), String.valueOf(contact));
        this.contact = contact;
    }

    public ChooserItem(FtSnapshotBean snapshot, String sheetLabel, boolean singleSelect) {
        // Putting the sheet label before the title makes items group by sheet: label "A-2" and
        // title "Door" give the key "a-2 door".
        this(snapshot.getTitle(), sheetLabel, sheetLabel + " " + snapshot.getTitle());
        this.snapshot = snapshot;
    }

    public ChooserItem(FtNoteBean note, String sheetLabel, boolean singleSelect) {
        this(note.getTitle(), sheetLabel, sheetLabel + " " + note.getTitle());
        this.note = note;
    }

    public ChooserItem(FtMarkupBean markup, String sheetLabel, boolean singleSelect) {
        this(markup.getTitle(), sheetLabel, sheetLabel + " " + markup.getTitle());
        this.markup = markup;
    }

    public ChooserItem(ProjectTransferBean transfer, boolean singleSelect) {
        this(String.valueOf(transfer), null, String.valueOf(transfer));
    }

    private ChooserItem(String title, String detail, String sortKey) {
        super(new BorderLayout(8, 0));
        this.sortKey = sortKey == null ? "" : sortKey.toLowerCase();
        setOpaque(true);
        setBackground(UNSELECTED);
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY),
                BorderFactory.createEmptyBorder(6, 8, 6, 8)));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        checkLabel.setFont(TITLE_FONT);
        checkLabel.setPreferredSize(new java.awt.Dimension(24, 24));
        checkLabel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        add(checkLabel, BorderLayout.WEST);

        // Two rows when a detail is given; contact rows always get two, as detailOf returns ""
        // rather than null.
        JPanel text = new JPanel(new GridLayout(detail != null ? 2 : 1, 1));
        text.setOpaque(false);
        // A missing or empty title shows as one space, so the label still has a line of text to
        // size by.
        JLabel titleLabel = new JLabel(title == null || title.length() == 0 ? " " : title);
        titleLabel.setFont(TITLE_FONT);
        text.add(titleLabel);
        if (detail != null) {
            JLabel detailLabel = new JLabel(detail);
            detailLabel.setFont(DETAIL_FONT);
            detailLabel.setForeground(Color.DARK_GRAY);
            text.add(detailLabel);
        }
        add(text, BorderLayout.CENTER);

        // mouseClicked comes only when press and release happen without the pointer moving, so a
        // drag does not toggle.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                toggleSelection();
            }
        });
    }

    private static String detailOf(ProjectContactBean contact) {
        StringBuilder sb = new StringBuilder();
        if (contact.getTrade() != null) {
            sb.append(contact.getTrade());
        }
        if (contact.getCompanyName() != null && contact.getCompanyName().length() > 0) {
            // " - " goes in only after a trade: trade "Electrical" plus a company gives
            // "Electrical - " and then the company; with no trade, the company stands alone.
            sb.append(sb.length() > 0 ? " - " : "").append(contact.getCompanyName());
        }
        return sb.toString();
    }

    public ProjectContactBean getContact() {
        return contact;
    }

    public FtSnapshotBean getSnapshot() {
        return snapshot;
    }

    public FtNoteBean getNote() {
        return note;
    }

    public FtMarkupBean getMarkup() {
        return markup;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Selects the row if it was not, and the other way round; tells the listeners of "selected".
     */
    public void toggleSelection() {
        // Flipped first, so in the event below !selected is the value before the click.
        selected = !selected;
        checkLabel.setText(selected ? "\u2713" : "");
        setBackground(selected ? SELECTED : UNSELECTED);
        repaint();
        // Old and new always differ here, so Component.firePropertyChange passes every toggle on
        // to the listeners.
        firePropertyChange("selected", !selected, selected);
    }

    public int compareTo(ChooserItem other) {
        // Plain String order on the keys, one character at a time: "sheet 10" sorts before "sheet
        // 2".
        return sortKey.compareTo(other.sortKey);
    }
}
