package Centurion;

import static Centurion.Keys.cursorTo;
import static Centurion.Keys.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import Centurion.fm.Screen;
import Centurion.fm.Settings;
import Centurion.fm.StatusBarThread;
import Centurion.wc.ConvertThread;
import Centurion.wc.Converto;
import multime.Phone;

/** Converto, opened from the options window's Apps item, converting MP3s on the memory card. */
public class ConvertoTest {
    private static byte[] tone;

    @BeforeClass
    public static void startCenturion() throws Exception {
        Phone.start();
        tone = Files.readAllBytes(new File("src/test/resources/Centurion/tone.mp3").toPath());
        Files.write(new File(Phone.card(), "tone.mp3").toPath(), tone);
        Files.write(new File(Phone.card(), "tone16.mp3").toPath(), tone);
        // a named pipe, which feedLong() fills
        assertEquals(0, new ProcessBuilder("mkfifo", new File(Phone.card(), "long.mp3").getPath()).start().waitFor());
        Keys.start();
    }

    /**
     * Feeds long.mp3 to the next conversion so that it cannot end before it is aborted, however fast the machine:
     * the first pass counts two tones, the second gets one and then waits for more until the conversion is stopped.
     */
    private static void feedLong() {
        final File pipe = new File(Phone.card(), "long.mp3");
        Thread feeder = new Thread(() -> {
            try {
                // Opening a pipe to write blocks until a reader opens it.
                FileOutputStream count = new FileOutputStream(pipe); // opens when the first pass does
                // Read only after the open, when the conversion is already reading.
                final ConvertThread conversion = Converto.converter;
                count.write(tone);
                count.write(tone);
                count.close();
                // The first pass ends when this writer closes; progressTotal above 1 shows both
                // tones were counted.
                Phone.waitFor(() -> conversion.progressTotal > 1);
                // read and write: opens at once, and the tone waits in the pipe for the second pass
                RandomAccessFile rest = new RandomAccessFile(pipe, "rw");
                rest.write(tone);
                while (!conversion.stopRequested) Phone.pause(50);
                rest.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // A daemon, so a feeder left waiting cannot keep the JVM alive.
        feeder.setDaemon(true);
        feeder.start();
    }

    @Before
    public void openTheCard() throws Exception {
        key(48, Phone.FIRE);
    }

    /** The file under the cursor, then options ('3'), Apps (the last item), Converto (the last application). */
    private static void openConverto(String file) throws Exception {
        cursorTo(file);
        key(51, Phone.UP, Phone.RIGHT, Phone.UP, Phone.FIRE);
        // Slot 3 of the status bar belongs to Converto.
        assertTrue(StatusBarThread.activeSlots[3]);
    }

    /** Start, then OK on the priority asked; returns the conversion once it has begun. */
    private static ConvertThread start() throws Exception {
        key(Phone.FIRE, Phone.FIRE);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                // progressDone above 0 means the work has begun, not only that the thread exists.
                return Converto.converter != null && Converto.converter.progressDone > 0;
            }
        });
        return Converto.converter;
    }

    private static void waitUntilDone(final ConvertThread conversion) throws Exception {
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                // State 1 is a finished conversion; an aborted one stays at 0.
                return conversion.state == 1;
            }
        });
    }

    /** Exit (right-hand button) when nothing is left to abort. */
    private static void exit() throws Exception {
        key(Phone.RIGHT, Phone.FIRE);
        assertFalse(StatusBarThread.activeSlots[3]);
        // Four windows are open once Converto is gone; five while it is minimised.
        assertEquals(4, Settings.windowCount);
    }

    /** Exit while converting, and yes to the question. */
    private static void abort(ConvertThread conversion) throws Exception {
        key(Phone.RIGHT, Phone.FIRE);
        assertSame(conversion, Converto.converter);
        key(Phone.LEFT, Phone.FIRE);
        // Bounded, so a conversion that never stops fails the asserts instead of hanging.
        conversion.join(5000);
        assertTrue(conversion.stopRequested);
        assertEquals(0, conversion.state);
        assertFalse(StatusBarThread.activeSlots[3]);
        assertEquals(4, Settings.windowCount);
    }

    @Test
    public void convertsToAWavOfTheChosenRateAndLength() throws Exception {
        openConverto("tone16.mp3");
        key(Phone.UP, Phone.RIGHT, Phone.FIRE, Phone.DOWN); // 16 kHz, focus back on Start
        ConvertThread conversion = start();
        waitUntilDone(conversion);
        exit();
        conversion.join(5000);
        byte[] wav = Files.readAllBytes(new File(Phone.card(), "tone16.wav").toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, "ASCII"));
        // The RIFF size counts everything after its own 8 bytes.
        assertEquals(wav.length - 8, header.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8, "ASCII"));
        assertEquals(16, header.getInt(16));
        assertEquals(1, header.getShort(20)); // PCM
        assertEquals(1, header.getShort(22)); // mono
        assertEquals(16000, header.getInt(24));
        // Byte rate 16000 × 1 channel × 2 bytes = 32000, and block align 2.
        assertEquals(32000, header.getInt(28));
        assertEquals(2, header.getShort(32));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(wav, 36, 4, "ASCII"));
        assertEquals(wav.length - 44, header.getInt(40));
        // 40 MP3 frames of 1152 samples at 44.1 kHz
        assertEquals(40 * 1152 * 16000 / 44100, header.getInt(40) / 2);
        int loudest = 0;
        // A peak above 1000 tells a real tone from silent output.
        for (int i = 44; i < wav.length; i += 2) loudest = Math.max(loudest, Math.abs(header.getShort(i)));
        assertTrue("silent", loudest > 1000);
    }

    @Test
    public void abortStopsTheConversionAndConvertoStillWorks() throws Exception {
        openConverto("long.mp3");
        feedLong();
        abort(start());
        openConverto("tone.mp3");
        ConvertThread conversion = start();
        waitUntilDone(conversion);
        exit();
    }

    /** The left third of the status bar, where the first slot is. */
    private static int[] slotArea(int[] pixels) {
        int[] area = new int[0];
        // From the top of the status bar, Screen.lineHeight + 5 px above the bottom, down to the
        // last row.
        for (int y = Screen.height - Screen.lineHeight - 5; y < Screen.height; y++) {
            int[] row = Arrays.copyOfRange(pixels, y * Screen.width, y * Screen.width + Screen.width / 3);
            area = Arrays.copyOf(area, area.length + row.length);
            System.arraycopy(row, 0, area, area.length - row.length, row.length);
        }
        return area;
    }

    @Test
    public void aMinimisedConvertoWaitsInItsSlotAndResumesFromIt() throws Exception {
        int[] before = Phone.pixels();
        openConverto("long.mp3");
        feedLong();
        ConvertThread conversion = start();
        key(Phone.FIRE); // Hide
        assertTrue(Settings.minimized[3]);
        assertTrue(StatusBarThread.slotInverted[3]);
        assertEquals(5, Settings.windowCount);
        // Gives the status bar ten Settings.delay periods to draw the slot.
        Thread.sleep(Settings.delay * 10);
        assertFalse("no slot drawn", Arrays.equals(slotArea(before), slotArea(Phone.pixels())));

        while (Settings.listTop + Settings.listCursor < Settings.listingIndex) key(Phone.DOWN);
        key(Phone.DOWN, Phone.FIRE); // from the last row down to the slot
        assertFalse(Settings.minimized[3]);
        assertFalse(StatusBarThread.slotInverted[3]);
        abort(conversion);
    }
}
