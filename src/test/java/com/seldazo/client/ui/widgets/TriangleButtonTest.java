/*
 * Checks the button with no window around it. Its preferred width must grow with the caption.
 * Painting into an off-screen image must look different while the mouse is down and return, pixel
 * for pixel, to the released look after the mouse is released.
 */
package com.seldazo.client.ui.widgets;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.Test;

public class TriangleButtonTest {

    @Test
    public void sizesItselfToItsCaption() {
        TriangleButton button = new TriangleButton();
        button.setText("Go");
        int shortWidth = button.getPreferredSize().width;
        button.setText("Go to the next sheet");
        assertTrue(button.getPreferredSize().width > shortWidth);
    }

    @Test
    public void drawsItselfPressedWhileTheMouseIsDown() {
        TriangleButton button = new TriangleButton();
        button.setForeground(Color.BLUE);
        button.setSize(120, 80);
        int[] up = paint(button);
        // The mouse handlers are called directly, so no event queue or showing window is needed.
        button.mousePressed(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, false));
        int[] down = paint(button);
        assertFalse(Arrays.equals(up, down));
        button.mouseReleased(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, 0, 0, 10, 10, 1, false));
        // The release must restore exactly the pixels painted before the press.
        assertTrue(Arrays.equals(up, paint(button)));
    }

    private static int[] paint(TriangleButton button) {
        BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        button.paintComponent(g);
        g.dispose();
        // Returns all 120×80 = 9600 ARGB pixels row by row, with a scan size of 120, so two
        // paintings can be compared with Arrays.equals.
        return image.getRGB(0, 0, 120, 80, null, 0, 120);
    }
}
