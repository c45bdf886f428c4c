package Centurion;

import static Centurion.Keys.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import Centurion.fm.Screen;
import Centurion.fm.Settings;
import multime.Phone;

/** Centurion's status bar: the marks counted, the screen captured on the call key. */
public class StatusBarTest {
    @BeforeClass
    public static void openTheCard() throws Exception {
        Phone.start();
        new File(Phone.card(), "a.txt").createNewFile();
        Keys.start();
        Settings.captureEnabled = true; // the main menu's "Screen capture" tick
        Phone.press(Phone.FIRE);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return Settings.currentPath.equals("root1/");
            }
        });
    }

    /** The status bar's pixels in the colour of the marks' field. */
    private static int countFieldPixels() throws Exception {
        // Ten status-bar delays, so the bar has redrawn after the last key.
        Thread.sleep(Settings.delay * 10);
        int[] pixels = Phone.pixels();
        int[] c = Settings.colors[12];
        int count = 0;
        // From row height-lineHeight-5 to the end, the status bar's strip. With height 320 and
        // lineHeight 16 that starts at row 299.
        for (int i = Screen.width * (Screen.height - Screen.lineHeight - 5); i < pixels.length; i++) {
            // Scheme colours are held as r, g, b entries. Phone.pixels has already cleared the
            // alpha.
            if (pixels[i] == (c[0] << 16 | c[1] << 8 | c[2])) count++;
        }
        return count;
    }

    @Test
    public void showsTheMarksField() throws Exception {
        int unmarked = countFieldPixels();
        key(Phone.DOWN, 49);
        assertEquals(0, Settings.markedIndex);
        // A mark adds more than one line height of field pixels, and unmarking returns exactly to
        // the old count.
        assertTrue(countFieldPixels() > unmarked + Screen.lineHeight);
        key(49);
        assertEquals(unmarked, countFieldPixels());
    }

    @Test
    public void callKeySavesTheScreenAsBmpInTheOpenFolder() throws Exception {
        final File bmp = new File(Phone.card(), "Centurion_display_capture.bmp");
        // BMP rows are padded to a multiple of 4 bytes. Width 175 gives 525 bytes, padded to 528.
        final int rowSize = (Screen.width * 3 + 3) / 4 * 4;
        // Pressed on the canvas directly and not released until the file is complete.
        Screen.current.keyPressed(-10); // held until the status bar sees it
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                // 54-byte header plus every padded row. The full length means the capture is
                // finished.
                return bmp.length() == 54 + rowSize * Screen.height;
            }
        });
        Screen.current.keyReleased(-10);
        // Two delays after the release, so the bar has redrawn before the screen is read.
        Thread.sleep(Settings.delay * 2);
        int[] screen = Phone.pixels();
        byte[] data = Files.readAllBytes(bmp.toPath());
        ByteBuffer header = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("BM", new String(data, 0, 2, "ASCII"));
        assertEquals(Screen.width, header.getInt(18));
        assertEquals(Screen.height, header.getInt(22));
        assertEquals(24, header.getShort(28));
        // bottom row first, blue green red; the window above the status bar is as shown
        for (int y = 0; y < Screen.height - Screen.lineHeight - 5; y++) {
            for (int x = 0; x < Screen.width; x++) {
                // BMP stores the bottom row first, so screen row y is file row height-1-y.
                int at = 54 + (Screen.height - 1 - y) * rowSize + x * 3;
                int rgb = (data[at + 2] & 255) << 16 | (data[at + 1] & 255) << 8 | data[at] & 255;
                assertEquals(screen[y * Screen.width + x], rgb);
            }
        }
    }
}
