package com.seldazo.client.ui.widgets;

import com.seldazo.client.controller.ClientAction;
import com.seldazo.client.controller.FastCatController;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * ThumbNailPanel
 * Shows a bitmap thumbnail with a caption, a placeholder with a (possibly wrapped) name, or a 2 or 3 line label.
 */
public class ThumbnailPanel extends JPanel {

    /**
     * Painting places the image from these two constants, not from the actual bounds: it is inset
     * by (170 - 165) / 2 = 2 and (112 - 108) / 2 = 2 pixels.
     */
    public static final Dimension PANEL_SIZE = new Dimension(170, 112);
    public static final Dimension IMAGE_SIZE = new Dimension(165, 108);

    /**
     * The title font draws the caption over a bitmap, and the label font draws placeholder and
     * multi-line text.
     */
    private final Font titleFont = new Font("Calibri", Font.BOLD, 34);
    private final Font captionFont = new Font("Calibri", Font.BOLD, 20);
    private final Font labelFont = new Font("Calibri", Font.BOLD, 21);

    private static final String LOADING_TEXT = "Loading..";

    // is the button being pressed
    private boolean pressed;

    // is this thumbnail currently selected
    private boolean selected;

    // is this thumbnail highlighted
    private boolean highlighted;

    // true  if this thumbnail is a place holder
    // false if this is a normal thumbnail
    private boolean placeholder;

    private boolean dimmed;
    private boolean checked;

    // document name shown as caption
    private String documentName;

    private BufferedImage thumbnail;
    private Integer index;

    // image file
    private File file;

    // when pressed, the content moves by this offset
    protected int offsetX = 0;
    protected int offsetY = 0;

    // for paint of caption, title and label
    private FontMetrics captionMetrics = null;
    private FontMetrics titleMetrics = null;
    private FontMetrics labelMetrics = null;
    private String subtitle;

    // used in multiline label version
    private String footer;

    // if card face to be labelled with a 2 or 3 line label, rather than just the caption
    private boolean multiLine = false;

    /**
     * Shared by every panel and created lazily by the first factory call, so it stays null until
     * one has run.
     */
    private static DropShadow shadowEffect;


    /**
     * Constructor for image and caption.
     */
    public ThumbnailPanel(final String documentName,
                          final BufferedImage thumbnail,
                          final Integer index) {

        this.documentName = documentName;
        this.thumbnail = thumbnail;
        this.index = index;

        initialize();
    }

    /**
     * Constructor for image and caption but for File.
     */
    public ThumbnailPanel(final String documentName,
                          final BufferedImage thumbnail,
                          final File file) {

        this.documentName = documentName;
        this.thumbnail = thumbnail;
        this.file = file;

        initialize();
    }

    /**
     * Constructor for a placeholder panel.
     */
    public ThumbnailPanel(final boolean placeholder) {

        this.placeholder = placeholder;

        initialize();
    }

    /**
     * Constructor for a placeholder panel that also holds a name.
     */
    public ThumbnailPanel(final boolean placeholder,
                          final String documentName,
                          final Integer index) {

        this.documentName = documentName;
        this.placeholder = placeholder;
        this.index = index;

        initialize();
    }


    /**
     * Constructor for displaying a label of up to 3 lines.
     */
    public ThumbnailPanel(final String documentName,
                          final String subtitle,
                          final String footer,
                          final Integer index) {

        this.documentName = documentName;
        this.subtitle = subtitle;
        this.footer = footer;
        multiLine = true;
        this.index = index;

        initialize();
    }

    /**
     * initialize
     */
    private void initialize() {

        // Not opaque, so wherever nothing is painted (for example a placeholder without a name)
        // the parent shows through.
        setOpaque(false);

        // All four sizes are pinned so layout managers cannot stretch the panel away from the
        // constants used in painting.
        setSize(PANEL_SIZE);
        setPreferredSize(PANEL_SIZE);
        setMaximumSize(PANEL_SIZE);
        setMinimumSize(PANEL_SIZE);
    }

    /**
     * Set how far the content should move to give a feeling it is activated.
     *
     * @param degrees direction in degrees, 0 = right, 90 = down, etc.
     * @param length  how far the content should move (pix)
     */
    public void setOffset(final float degrees, final int length) {
        // Results are truncated toward zero: 45 degrees and length 5 give (3, 3), and 90 degrees
        // and length 5 give (0, 5).
        double radians = Math.toRadians(degrees);
        offsetX = (int) (Math.cos(radians) * length);
        offsetY = (int) (Math.sin(radians) * length);
    }

    /**
     * toString -
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        if (placeholder) {
            sb.append("ThumbnailPanel - placeholder.");

            if (documentName != null) {
                sb.append(" for document ");
                sb.append(documentName);
            }
        } else {
            sb.append("ThumbnailPanel - [");
            sb.append(this.documentName);
            sb.append("].");
        }

        return sb.toString();
    }

    /**
     * <p/>
     * Handles painting a thumbnail panel.
     * <p/>
     * A multi-line panel is drawn with white background and up to three centered lines of text.
     * <p/>
     * If the panel is a placeholder, it is drawn with white background and its name, if any. Long names are chopped
     * into several lines to fit.
     * <p/>
     * Otherwise the bitmap is drawn with the caption centered over it.
     */
    @Override
    protected void paintComponent(final Graphics g) {
        // With opaque false the delegate leaves the background unfilled, so each branch below
        // paints its own.
        super.paintComponent(g);

        final Graphics2D g2d = (Graphics2D) g;

        // Modes are checked in this order, so a multi-line panel ignores the placeholder flag, and
        // the bitmap branch runs only when neither flag is set.
        if (multiLine) {
            // A blank or whitespace-only field counts as absent.
            boolean documentNameExists =
                    (documentName != null) && (documentName.trim().length() > 0);

            boolean creatorExists =
                    (subtitle != null) && (subtitle.trim().length() > 0);

            boolean dateExists =
                    (footer != null) && (footer.trim().length() > 0);

            // save current font and paint
            final Font oldFont = g2d.getFont();
            final Paint oldPaint = g2d.getPaint();

            // select label font and color
            g2d.setFont(labelFont);
            g2d.setColor(Color.white);

            // cover background with white
            g2d.fillRect(0, 0, getBounds().width, getBounds().height);

            // put the text on
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

            // line height from the largest character bounds
            FontMetrics fm = getFontMetrics(labelFont);
            // The line height is the height of the tallest glyph box, with no leading added.
            Rectangle2D rect = fm.getMaxCharBounds(getGraphics());
            int lineHeight = (int) rect.getHeight();

            int namePixelLen = SwingUtilities.computeStringWidth(fm, documentName);
            int width = getBounds().width;
            int height = getBounds().height;

            // Only name-only and name-plus-subtitle get their own layouts. Every other combination
            // uses the three-slot layout and leaves absent slots blank, so a lone footer lands in
            // the third slot.
            if (documentNameExists && !creatorExists && !dateExists) {
                // get center text
                int offsetX = (width - namePixelLen) / 2;
                // Example: height 112 and lineHeight 26 give a top of 43 and a baseline of 69.
                int offsetY = (height - lineHeight) / 2;
                int cardNameY = offsetY + lineHeight; // +lineHeight to adjust for baseline

                // display name in blue
                g2d.setPaint(Color.blue);
                g2d.drawString(documentName, offsetX, cardNameY);
            } else if (documentNameExists && creatorExists && !dateExists) {
                int creatorPixelLen = SwingUtilities.computeStringWidth(fm, subtitle);

                int offsetX = (width - namePixelLen) / 2;
                int offsetX2 = (width - creatorPixelLen) / 2;
                int blockHeight = 2 * lineHeight;
                // Three equal gaps around two lines. With height 112 and lineHeight 26 the gap is
                // 20, giving baselines 46 and 92.
                int offsetY = (height - blockHeight) / 3;

                int cardNameY = offsetY + lineHeight;               // +lineHeight to adjust for baseline
                int creatorY = offsetY * 2 + (2 * lineHeight);      // +lineHeight to adjust for baseline

                // display both lines in blue
                g2d.setPaint(Color.blue);
                g2d.drawString(documentName, offsetX, cardNameY);
                g2d.drawString(subtitle, offsetX2, creatorY);
            } else { // display all 3 fields
                int creatorPixelLen = SwingUtilities.computeStringWidth(fm, subtitle);
                int datePixelLen = SwingUtilities.computeStringWidth(fm, footer);

                int offsetX = (width - namePixelLen) / 2;
                int offsetX2 = (width - creatorPixelLen) / 2;
                int offsetX3 = (width - datePixelLen) / 2;
                int blockHeight = 3 * lineHeight;
                // Four equal gaps around three lines. With height 112 and lineHeight 26 the gap is
                // 8, giving baselines 34, 68 and 102.
                int offsetY = (height - blockHeight) / 4;

                int cardNameY = offsetY + lineHeight;               // +lineHeight to adjust for baseline
                int creatorY = offsetY * 2 + (2 * lineHeight);      // +lineHeight to adjust for baseline
                int dateY = offsetY * 3 + (3 * lineHeight);         // +lineHeight to adjust for baseline

                // display all lines in blue
                g2d.setPaint(Color.blue);
                if (documentNameExists) g2d.drawString(documentName, offsetX, cardNameY);
                if (creatorExists) g2d.drawString(subtitle, offsetX2, creatorY);
                if (dateExists) g2d.drawString(footer, offsetX3, dateY);
            }

            // restore previously saved font and paint
            g2d.setFont(oldFont);
            g2d.setPaint(oldPaint);

            return;
        } else if (placeholder) {
            g2d.setColor(Color.white);

            // don't draw anything without a document name
            if (documentName == null) return;

            // cover background with white
            g2d.fillRect(0, 0, getBounds().width, getBounds().height);

            // put the text on
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

            // line height from the largest character bounds plus leading
            FontMetrics fm = getFontMetrics(labelFont);
            Rectangle2D rect = fm.getMaxCharBounds(getGraphics());
            // Unlike the multi-line layout, this line height includes the font's leading.
            int lineHeight = (int) rect.getHeight() + fm.getLeading() + 0;

            int namePixelLen = SwingUtilities.computeStringWidth(fm, documentName);

            // break the name into multiple lines of a certain number of letters (to fit inside the place holder)
            ArrayList<String> lines = new ArrayList<String>();

            // Wrapping is decided against the full bounds width, and the border insets are not
            // subtracted.
            if (namePixelLen > getBounds().width) {
                // need to wrap text over multiple lines
                int maxLines = 0;
                int nameY = lineHeight;
                // nameY roughly doubles on each pass, so this is not a count of stacked lines.
                // With lineHeight 26 and height 112 it goes 26, 57, 119, giving maxLines 2. If
                // lineHeight alone reaches the height, maxLines is 0, no lines are added and
                // nothing is drawn.
                while (nameY < getBounds().height) {
                    nameY = nameY + nameY + 5;
                    maxLines++;
                }

                // need to know how many characters will fit on one line
                String oneLine = documentName;
                // Two characters are dropped per pass, so the width found can be one character
                // short of what would fit.
                while (SwingUtilities.computeStringWidth(fm, oneLine) > getBounds().width) {
                    oneLine = oneLine.substring(0, oneLine.length() - 2);
                }

                // Later lines are cut to this character count and are not measured again.
                int charsPerLine = oneLine.length();

                String remainingText = documentName;
                String thisline = null;
                for (int i = 0; i < maxLines; ++i) {
                    try {
                        if (remainingText.length() >= charsPerLine) {
                            thisline = remainingText.substring(0, charsPerLine);
                        } else {
                            thisline = remainingText;
                        }

                        lines.add(thisline);

                        remainingText = remainingText.substring(charsPerLine, remainingText.length());
                    } catch (Exception e) {
                    }
                }
            } else {
                lines.add(documentName);
            }

            // create metrics for label
            if (labelMetrics == null) labelMetrics = g2d.getFontMetrics(labelFont);

            // figure out where to draw label
            Rectangle rectangle = getBounds();
            // The single-line case centres the whole name, measured with the label font.
            int stringWidth = labelMetrics.stringWidth(documentName);
            int backupY = labelMetrics.getHeight();

            // select label font and color
            Font oldFont = g2d.getFont();
            Paint oldPaint = g2d.getPaint();
            g2d.setFont(labelFont);

            // An empty list (maxLines 0) matches neither branch, so only the white background is
            // drawn.
            if (lines.size() == 1) { // single line label
                // get center text
                int posX = (rectangle.width - stringWidth) / 2;
                int posY = (rectangle.height - backupY) / 2;

                // +backupY to adjust for baseline
                posY += backupY;

                // correct for offsets when pressed
                if (isPressed()) {
                    posX += offsetX;
                    posY += offsetY;
                }

                // set up shadow
                Composite oldComposite = g2d.getComposite();
                // The shadow is drawn first at 35% black, 2 pixels down and right. The composite
                // is then restored so the blue text on top is fully opaque.
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.35f));
                g2d.setColor(Color.black);
                g2d.drawString(documentName, posX + 2, posY + 2);
                g2d.setComposite(oldComposite);

                // display name in blue
                g2d.setPaint(Color.blue);
                g2d.drawString(documentName, posX, posY);
            } else if (lines.size() > 1) { // multiple line label
                // figure out all the vertical position
                int posY = (rectangle.height - backupY) / 2;

                // process all the lines
                for (String line : lines) {
                    int lineStringWidth = labelMetrics.stringWidth(line);
                    int posX = (rectangle.width - lineStringWidth) / 2;

                    if (isPressed()) {
                        posX += offsetX;
                        posY += offsetY;
                    }

                    // set up shadow
                    Composite oldComposite = g2d.getComposite();
                    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.35f));
                    g2d.setColor(Color.black);
                    g2d.drawString(line, posX + 2, posY + 2);
                    g2d.setComposite(oldComposite);

                    // display line in blue
                    g2d.setPaint(Color.blue);
                    g2d.drawString(line, posX, posY);

                    // select next location
                    posY += backupY;
                }
            }

            // restore previously saved font and paint
            g2d.setFont(oldFont);
            g2d.setPaint(oldPaint);
        } else {
            // figure out placement of thumb nail picture
            int posX = (PANEL_SIZE.width - IMAGE_SIZE.width) / 2;
            int posY = (PANEL_SIZE.height - IMAGE_SIZE.height) / 2;
            int shadowX = 0;
            int shadowY = 0;

            if (isPressed()) {
                // move image by the press offset
                shadowX = posX + offsetX;
                shadowY = posY + offsetY;
            } else {
                // put image on panel surface
                shadowX = posX;
                shadowY = posY;

                // draw panel edge (for drop shadow)
                g2d.setColor(Color.black);
                g2d.fillRect(posX + offsetX, posY + offsetY, IMAGE_SIZE.width, IMAGE_SIZE.height);
            }

            // draw the thumb nail
            g2d.drawImage(thumbnail, shadowX, shadowY, IMAGE_SIZE.width, IMAGE_SIZE.height, this);

            /* Begin of title drawing */

            // put the text on
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

            // create metrics for label
            if (titleMetrics == null) titleMetrics = g2d.getFontMetrics(titleFont);

            // figure out where to draw label
            Rectangle rectangle = getBounds();
            int stringWidth = titleMetrics.stringWidth(documentName);
            int backupY = titleMetrics.getHeight();

            // select label font and color
            Font oldFont = g2d.getFont();
            Paint oldPaint = g2d.getPaint();
            g2d.setFont(titleFont);

            // get center text
            int titlePosX = (rectangle.width - stringWidth) / 2;
            // The caption is centred on the whole panel bounds and drawn over the image in the
            // larger title font.
            int titlePosY = (rectangle.height - backupY) / 2;

            // +backupY to adjust for baseline
            titlePosY += backupY;

            // correct for offsets when pressed
            if (isPressed()) {
                titlePosX += offsetX;
                titlePosY += offsetY;
            }

            // set up shadow
            Composite oldComposite = g2d.getComposite();
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.35f));
            g2d.setColor(Color.black);
            g2d.drawString(documentName, titlePosX + 2, titlePosY + 2);
            g2d.setComposite(oldComposite);

            // display name in blue
            g2d.setPaint(Color.blue);
            g2d.drawString(documentName, titlePosX, titlePosY);

            // restore previously saved font and paint
            g2d.setFont(oldFont);
            g2d.setPaint(oldPaint);

            /* End of title drawing */
        }
    }

    /**
     * Returns this thumbnail's document name.
     */
    public String getDocumentName() {
        return documentName;
    }

    /**
     * Sets the document name used by this thumbnail.
     */
    public void setDocumentName(final String documentName) {
        this.documentName = documentName;
    }

    public File getFile() {
        return file;
    }

    public void setFile(final File file) {
        this.file = file;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(final boolean _selected) {
        this.selected = _selected;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(final Integer index) {
        this.index = index;
    }

    /**
     * Returns the image used by this thumbnail.
     */
    public BufferedImage getThumbnail() {
        return thumbnail;
    }

    /**
     * Sets the image used by this thumbnail.
     */
    public void setThumbnail(final BufferedImage bufferedImage) {
        this.thumbnail = bufferedImage;
    }

    /**
     * Returns whether this thumbnail is highlighted.
     */
    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(final boolean _highlighted) {
        this.highlighted = _highlighted;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setPressed(final boolean pressed) {
        this.pressed = pressed;

        // Repaints so the press offset shows or clears at once.
        repaint();
    }

    public boolean isDimmed() {
        return dimmed;
    }

    public void setDimmed(final boolean dimmed) {
        this.dimmed = dimmed;

        repaint();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(final boolean checked) {
        this.checked = checked;
    }

    /**
     * Creates a thumbnail panel that loads its sheet into the given grid when released.
     */
    public static ThumbnailPanel createThumbnail(final String documentName,
                                                 final BufferedImage thumbnail,
                                                 final int index,
                                                 final String gridName) {

        // Created only on the first factory call and shared afterwards.
        if (shadowEffect == null) {
            shadowEffect = new DropShadow(5, 0.2f, Color.BLACK);
        }

        final ThumbnailPanel panel = new ThumbnailPanel(documentName, thumbnail, Integer.valueOf(index));
        // paintComponent measures from the bounds and never reads the insets, so this border only
        // reserves space.
        panel.setBorder(new EmptyBorder(2, 4, 6, 20));
        // Bitmap thumbnails shift diagonally by (3, 3) when pressed.
        panel.setOffset(45, 5);
        panel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(final MouseEvent e) {
                // un-press button
                ThumbnailPanel facet = (ThumbnailPanel) e.getComponent();
                facet.setPressed(false);

                FastCatController.showOverlay(panel);

                // gridName must not be null, because equals is called on it at every release. Only
                // these two grid names are marked loaded before the load action.
                if (gridName.equals("designGrid") || gridName.equals("shopGrid")) {
                    FastCatController.getSheetManager(gridName).markSheetLoaded();
                }

                // The index is read at release time, so a later setIndex changes which sheet
                // loads.
                FastCatController.doUIAction(ClientAction.LOAD_SHEET, gridName, facet.getIndex());
            }

            @Override
            public void mousePressed(final MouseEvent e) {
                ThumbnailPanel facet = (ThumbnailPanel) e.getComponent();
                facet.setPressed(true);
            }

            @Override
            public void mouseClicked(final MouseEvent e) {
            }
        });

        return panel;
    }

    /**
     * Creates a placeholder panel that loads its sheet into the given grid when released.
     */
    public static ThumbnailPanel createPlaceholder(final String documentName,
                                                   final int index,
                                                   final String gridName) {

        if (shadowEffect == null) {
            shadowEffect = new DropShadow(5, 0.2f, Color.BLACK);
        }

        final ThumbnailPanel panel = new ThumbnailPanel(true, documentName, new Integer(index));
        panel.setBorder(new EmptyBorder(2, 4, 6, 20));
        // Placeholders shift straight down by (0, 5) when pressed.
        panel.setOffset(90, 5);
        panel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(final MouseEvent e) {
                // un-press button
                ThumbnailPanel facet =
                        (ThumbnailPanel) e.getComponent();
                facet.setPressed(false);

                FastCatController.showOverlay(panel);

                if (gridName.equals("designGrid") || gridName.equals("shopGrid")) {
                    FastCatController.getSheetManager(gridName).markSheetLoaded();
                }

                FastCatController.doUIAction(ClientAction.LOAD_SHEET, gridName, facet.getIndex());
            }

            @Override
            public void mousePressed(final MouseEvent e) {
                ThumbnailPanel facet =
                        (ThumbnailPanel) e.getComponent();
                facet.setPressed(true);
            }

            @Override
            public void mouseClicked(final MouseEvent e) {
            }
        });

        return panel;
    }
}
