// Stand-in for the sheet scans a FastCat server holds: writes the small seed sheet images (TIFF).
package com.seldazo.server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes one 1-bit TIFF per sheet number given: a border, a drawing grid, a few walls and a title block.
 * Usage: <code>MakeSheetImages &lt;folder&gt; A-101 A-102 ...</code>; the files are named &lt;number&gt;.tif.
 */
public class MakeSheetImages {

    public static void main(String[] args) throws IOException {
        File folder = new File(args[0]);
        folder.mkdirs();
        for (int i = 1; i < args.length; i++) {
            write(draw(args[i], i), new File(folder, args[i] + ".tif"));
        }
    }

    static BufferedImage draw(String number, int seed) {
        int w = 1100, h = 850;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(3));
        g.drawRect(20, 20, w - 40, h - 40);
        g.setStroke(new BasicStroke(1));
        for (int x = 100; x < w - 250; x += 100) {
            g.drawLine(x, 40, x, h - 40);
        }
        for (int y = 100; y < h - 40; y += 100) {
            g.drawLine(40, y, w - 250, y);
        }
        g.setStroke(new BasicStroke(6));
        g.drawRect(150 + 20 * seed, 150, 500, 400 + 10 * seed);
        g.drawLine(150 + 20 * seed, 350, 650 + 20 * seed, 350);
        g.drawLine(400, 150, 400, 550 + 10 * seed);
        g.setStroke(new BasicStroke(2));
        g.drawRect(w - 230, h - 230, 200, 200);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 40));
        g.drawString(number, w - 215, h - 80);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 16));
        g.drawString("FastCat seed sheet", w - 215, h - 180);
        g.dispose();
        return img;
    }

    static void write(BufferedImage img, File file) throws IOException {
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("tiff");
        ImageWriter writer = writers.next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionType("CCITT T.6");
        file.delete();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(img, null, null), param);
        } finally {
            writer.dispose();
        }
    }
}
