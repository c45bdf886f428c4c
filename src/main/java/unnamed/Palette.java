/*
 * Loads the palette image once and copies its pixels into palaray, then keeps a cursor (posX,
 * posY) inside it whose colour is cached in thiscol. Each move method steps the cursor, clamps it
 * and re-reads the colour. drawPalette draws the image, a cursor marker and a swatch of the
 * colour, and select hands the colour to the canvas.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public class Palette {

    PhotoCanvas canvas;
    Image palette = null;
    int[] palaray = null;
    int posX, posY, paletteW, paletteH;
    int thiscol;

    static {
        MultiME.classLoaded("Palette");
    }

    public void init() {
        try {
            palette = MultiME.createImage("/res/palette.png", "Palette");
        } catch (IOException ioe) {
            MultiME.out.println(ioe.getMessage());
        }
        paletteW = palette.getWidth();
        paletteH = palette.getHeight();

        // The cursor starts 9 pixels in from the right edge and halfway down, so a 100x40 image
        // starts at (91, 20).
        posX = paletteW - 9;
        posY = paletteH / 2;

        palaray = new int[paletteW * paletteH];
        palette.getRGB(palaray, 0, paletteW, 0, 0, paletteW, paletteH);
        readColor(posX, posY);
    }

    // Reads the RGB value at (x, y), dropping the alpha channel
    public void readColor(int x, int y) {
        // Pixels are stored row by row, so (x, y) sits at x + y * paletteW; masking each channel
        // turns 0xFF123456 into 0x123456.
        thiscol = (((palaray[(x) + (y) * paletteW] >> 16) & 0xff) << 16) |
                (((palaray[(x) + (y) * paletteW] >> 8) & 0xff) << 8) |
                (((palaray[(x) + (y) * paletteW]) & 0xff));
    }

    public int getColor() {
        return thiscol;
    }

    public void drawPalette(Graphics g, int posX, int posY) {
        g.setColor(0x656565);
        g.drawImage(palette, posX, posY, Graphics.TOP | Graphics.RIGHT);

        // The image is anchored by its right edge, so its left edge is posX - paletteW; the 3x3
        // outline is drawn one pixel up and left so it centres on the cursor.
        g.drawRect(posX - paletteW + this.posX - 1, posY + this.posY - 1, 2, 2);

        g.setColor(thiscol);
        // The swatch is half the palette's height wide and sits just left of the image.
        g.fillRect(posX - paletteW - paletteH / 2, posY, paletteH / 2, paletteH);
        g.setColor(0x656565);
        g.drawRect(posX - paletteW - paletteH / 2, posY, paletteW + paletteH / 2, paletteH);
        g.drawLine(posX - paletteW, posY, posX - paletteW, posY + paletteH);
    }

    public void select() {
        canvas.stringColor(thiscol);
    }

    public void moveUp() {
        posY--;
        // The cursor stays within 1 to paletteH - 1, so row 0 is never read.
        if (posY < 1) posY = 1;
        readColor(posX, posY);
    }

    public void moveDown() {
        posY++;
        if (posY > paletteH - 1) posY = (paletteH - 1);
        readColor(posX, posY);
    }

    public void moveLeft() {
        posX--;
        if (posX < 1) posX = 1;
        readColor(posX, posY);
    }

    public void moveRight() {
        posX++;
        if (posX > paletteW - 1) posX = (paletteW - 1);
        readColor(posX, posY);
    }

    public Palette(PhotoCanvas canv) {
        canvas = canv;
        init();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("Palette");
    }

    public static void staticSuperCleaningRoutine() {}
}
