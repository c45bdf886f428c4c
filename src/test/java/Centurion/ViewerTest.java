package Centurion;

import static Centurion.Keys.key;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import Centurion.fm.Screen;
import Centurion.fm.Settings;
import Centurion.fm.StatusBarThread;
import multime.Phone;

/** Coliseum, the image viewer, opened with Fire on an image of the memory card. */
public class ViewerTest {
    private static final int YELLOW = 0xFFFF00, GREEN = 0x00C000, RED = 0xFF0000, BLUE = 0x0000FF;
    // the toolbar's cursor and scroll, as the test moved them since Coliseum opened
    private static int cursor, offset;

    @BeforeClass
    public static void startCenturion() throws Exception {
        Phone.start();
        for (String folder : new String[] {"walk", "edit", "save", "del"}) {
            new File(Phone.card(), folder).mkdir();
            // Each folder has its own a.png, so one test's edit, save or delete leaves the others'
            // files alone.
            ImageIO.write(solid(60, 40, YELLOW), "png", new File(Phone.card(), folder + "/a.png"));
        }
        // JPEG is lossy, so shown() knows b.jpg by its bounding box, not an exact count.
        ImageIO.write(solid(50, 30, GREEN), "jpg", new File(Phone.card(), "walk/b.jpg"));
        ImageIO.write(solid(20, 20, GREEN), "png", new File(Phone.card(), "del/b.png"));
        new File(Phone.card(), "full").mkdir();
        // 201 copies, one more than Coliseum takes.
        for (int i = 0; i < 201; i++) {
            Files.copy(new File(Phone.card(), "save/a.png").toPath(), new File(Phone.card(), "full/" + i + ".png").toPath());
        }
        ImageWriter gif = ImageIO.getImageWritersByFormatName("gif").next();
        ImageOutputStream out = ImageIO.createImageOutputStream(new File(Phone.card(), "walk/c.gif"));
        gif.setOutput(out);
        gif.prepareWriteSequence(null);
        // Two 30x30 frames, one red and one blue, so each frame can be seen on its own.
        gif.writeToSequence(new IIOImage(solid(30, 30, RED), null, null), null);
        gif.writeToSequence(new IIOImage(solid(30, 30, BLUE), null, null), null);
        gif.endWriteSequence();
        out.close();
        Keys.start();
    }

    private static BufferedImage solid(int w, int h, int rgb) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        return image;
    }

    private static List<String> listing() {
        // Only entries up to listingIndex belong to the current listing.
        return Arrays.asList(Arrays.copyOf(Settings.fileNames, Settings.listingIndex + 1));
    }

    /** Opens a folder of the card and Fire on one of its files. */
    private static void view(String folder, String file) throws Exception {
        key(48, Phone.FIRE);
        for (String name : new String[] {folder + "/", file}) {
            // listTop+listCursor is the row under the cursor. Fails after 9 Downs.
            for (int i = 0; !name.equals(Settings.fileNames[Settings.listTop + Settings.listCursor]); i++) {
                assertTrue("no " + name, i < 9);
                key(Phone.DOWN);
            }
            key(Phone.FIRE);
        }
        assertTrue(StatusBarThread.activeSlots[1]);
        cursor = 0;
        offset = 0;
    }

    /** Fire on toolbar button n (1 save ... 16 about), scrolling the toolbar with its arrows when needed. */
    private static void button(int n) throws Exception {
        // Toolbar buttons are 21 pixels wide. Slots 0 and last+1 are arrows, each Fire on them
        // shifting the offset by one, and button n sits at slot n-offset. Width 240 gives last 9,
        // so button 15 needs offset 6.
        int last = Screen.width / 21 - 2;
        int want = n > last ? n - last : 0;
        for (; offset < want; offset++) {
            moveTo(0);
            key(Phone.FIRE);
        }
        for (; offset > want; offset--) {
            moveTo(last + 1);
            key(Phone.FIRE);
        }
        moveTo(n - offset);
        key(Phone.FIRE);
    }

    private static void moveTo(int slot) throws Exception {
        for (; cursor < slot; cursor++) key(Phone.RIGHT);
        for (; cursor > slot; cursor--) key(Phone.LEFT);
    }

    /** The pixels of the screen near a colour: their count, and the width and height of their bounding box. */
    private static int[] drawn(int rgb) throws Exception {
        int[] p = Phone.pixels();
        int w = Screen.width, count = 0, x0 = w, y0 = p.length, x1 = -1, y1 = -1;
        for (int i = 0; i < p.length; i++) {
            int d = 0;
            // A summed channel difference under 90 counts as the colour, allowing for JPEG and
            // scaling error.
            for (int s = 0; s < 24; s += 8) d += Math.abs((p[i] >> s & 255) - (rgb >> s & 255));
            if (d < 90) {
                count++;
                x0 = Math.min(x0, i % w);
                x1 = Math.max(x1, i % w);
                y0 = Math.min(y0, i / w);
                y1 = Math.max(y1, i / w);
            }
        }
        // With no match the count is 0 and both sizes come out as negative.
        return new int[] {count, x1 - x0 + 1, y1 - y0 + 1};
    }

    /** The image shown: the PNG (yellow), the JPEG (green) or a frame of the GIF (red or blue). */
    private static String shown() throws Exception {
        // The unscaled PNG covers exactly 60*40 pixels.
        if (drawn(YELLOW)[0] == 60 * 40) return "a.png";
        if (Arrays.equals(new int[] {50, 30}, Arrays.copyOfRange(drawn(GREEN), 1, 3))) return "b.jpg";
        // Either GIF frame alone fills the 30*30.
        if (drawn(RED)[0] + drawn(BLUE)[0] == 30 * 30) return "c.gif";
        return "?";
    }

    @Test
    public void walksTheImagesOfTheFolderAndPlaysTheGif() throws Exception {
        view("walk", "b.jpg");
        assertEquals("b.jpg", shown());
        // the image under the cursor, then the other images in the folder's order
        List<String> others = listing().subList(1, 4).stream().filter(n -> !n.equals("b.jpg")).collect(java.util.stream.Collectors.toList());
        button(6);
        assertEquals(others.get(0), shown());
        button(6);
        assertEquals(others.get(1), shown());
        button(6);
        assertEquals("b.jpg", shown());
        button(5);
        assertEquals(others.get(1), shown());
        // One more "previous" when the GIF is not the image reached.
        if (!others.get(1).equals("c.gif")) button(5);
        boolean red = false, blue = false;
        // Up to 40 samples, 50 ms apart; both frames must be seen.
        for (int i = 0; i < 40 & !(red & blue); i++) {
            red |= drawn(RED)[0] == 900;
            blue |= drawn(BLUE)[0] == 900;
            Phone.pause(50);
        }
        assertTrue("both frames shown", red & blue);
        button(3);
        assertFalse(StatusBarThread.activeSlots[1]);
    }

    @Test
    public void zoomAndRotateChangeTheImageDrawn() throws Exception {
        view("edit", "a.png");
        assertArrayEquals(new int[] {2400, 60, 40}, drawn(YELLOW));
        button(9);
        // One zoom step gives 110%: 60x40 becomes 66x44. Two steps back give 90%, 54x36.
        assertArrayEquals(new int[] {66 * 44, 66, 44}, drawn(YELLOW));
        button(10);
        button(10);
        assertArrayEquals(new int[] {54 * 36, 54, 36}, drawn(YELLOW));
        button(9);
        button(13);
        int[] turned = drawn(YELLOW);
        assertTrue(Arrays.toString(turned), turned[1] >= 65 & turned[2] >= 49 & Math.abs(turned[0] - 2400) < 120);
        // zoomed after the turn: the turned picture grows, it is not squeezed back into 66x44
        button(9);
        int[] grown = drawn(YELLOW);
        assertTrue(Arrays.toString(grown), grown[1] >= turned[1] * 108 / 100 & grown[2] >= turned[2] * 108 / 100);
        button(10);
        button(12);
        // Button 12 brings back the 60x40 image.
        assertArrayEquals(new int[] {2400, 60, 40}, drawn(YELLOW));
        button(3);
    }

    @Test
    public void savesAsPngAndBmp() throws Exception {
        view("save", "a.png");
        // the name field (Fire keeps "a"), then the format: BMP, PNG; then OK
        button(1);
        key(Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        button(1);
        key(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        button(3);
        // Both files are saved beside the original with "_" added, and must appear in the listing.
        for (String name : new String[] {"a_.png", "a_.bmp"}) {
            BufferedImage saved = ImageIO.read(new File(Phone.card(), "save/" + name));
            assertEquals(name, 60, saved.getWidth());
            assertEquals(name, 40, saved.getHeight());
            assertEquals(name, YELLOW, saved.getRGB(30, 20) & 0xFFFFFF);
            assertTrue(name, listing().contains(name));
        }
    }

    @Test
    public void takesTwoHundredOfTheMarkedAndSavesIntoTheFullList() throws Exception {
        // Options, Mark all: 201 images marked; Fire opens Coliseum on the first 200
        key(48, Phone.FIRE);
        Keys.cursorTo("full/");
        key(Phone.FIRE, Phone.DOWN, 51, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        // Counted from 0: 201 marks give 200.
        assertEquals(200, Settings.markedIndex);
        key(Phone.FIRE);
        cursor = 0;
        offset = 0;
        // saved as PNG (the name kept, Down, PNG, Down, OK): the copy is shown
        button(1);
        key(Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertTrue(StatusBarThread.activeSlots[1]);
        assertEquals(2400, drawn(YELLOW)[0]);
        button(3);
        // The 201 copies plus the one saved.
        assertEquals(202, new File(Phone.card(), "full").list().length);
    }

    @Test
    public void deletesTheFileShownAfterTheQuestion() throws Exception {
        view("del", "a.png");
        button(2);
        key(Phone.LEFT, Phone.FIRE);
        assertFalse(new File(Phone.card(), "del/a.png").exists());
        // Once a.png is deleted, b.png is shown, 20*20 green pixels.
        assertEquals(400, drawn(GREEN)[0]);
        button(3);
        assertEquals(Arrays.asList("[..]", "b.png"), listing());
    }

    @Test
    public void minimisesAndResumesFromTheStatusBar() throws Exception {
        view("edit", "a.png");
        button(15);
        assertTrue(Settings.minimized[1] & StatusBarThread.slotInverted[1]);
        assertEquals(5, Settings.windowCount);
        assertEquals("edit/", Settings.currentPath.substring(Settings.currentPath.length() - 5));
        // Down from the list's last row reaches the slots; Fire resumes Coliseum where it was
        key(Phone.DOWN, Phone.FIRE);
        assertFalse(Settings.minimized[1]);
        assertEquals(2400, drawn(YELLOW)[0]);
        button(3);
        assertEquals(4, Settings.windowCount);
    }
}
