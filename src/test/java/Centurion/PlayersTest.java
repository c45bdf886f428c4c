package Centurion;

import static Centurion.Keys.cursorTo;
import static Centurion.Keys.idle;
import static Centurion.Keys.key;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.microedition.lcdui.List;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import Centurion.fm.Screen;
import Centurion.fm.Settings;
import Centurion.fm.StatusBarThread;
import multime.Phone;

/** Gladius and Viso, opened by Fire on the files of the memory card. */
public class PlayersTest {
    /**
     * Runs once for the class. The card gets two real media files and two empty video files before
     * Centurion starts, so that its listing already shows all four.
     */
    @BeforeClass
    public static void startCenturion() throws Exception {
        Phone.start();
        for (String name : new String[] {"tone.wav", "tune.mid"}) {
            Files.copy(new File("src/test/resources/Centurion/" + name).toPath(), new File(Phone.card(), name).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        // The video files are empty. The Viso tests check its fields and call playerUpdate
        // themselves instead of waiting for playback.
        new File(Phone.card(), "clip.3gp").createNewFile();
        new File(Phone.card(), "film.mp4").createNewFile();
        Keys.start();
    }

    /**
     * Key 48 and Fire run before every test, so each test starts from the same listing whatever
     * the test before left on screen.
     */
    @Before
    public void openTheCard() throws Exception {
        key(48, Phone.FIRE);
    }

    /** Gladius's keys: each held until its loop takes it (inputLocked), after the one before is done. */
    private static void gladius(int... keys) throws Exception {
        // True once Gladius's slot is gone or minimised. After that inputLocked may never change
        // again, so both waits below also end on it.
        Phone.Condition left = () -> !StatusBarThread.activeSlots[0] || Settings.minimized[0];
        for (int k : keys) {
            // The next key waits until the previous one has been handled and inputLocked is clear
            // again.
            Phone.waitFor(() -> !Settings.inputLocked);
            // The key stays down until the loop shows it took it. Releasing earlier can lose a key
            // that is read only between frames.
            Phone.hold(k, () -> Settings.inputLocked || left.holds());
        }
        // Returns only after the last key is done, so the asserts that follow see its effect.
        Phone.waitFor(() -> !Settings.inputLocked || left.holds());
    }

    /**
     * Private static field read by reflection. A renamed field fails with NoSuchFieldException,
     * and values come back boxed.
     */
    private static Object sp(String name) throws Exception {
        Field f = Centurion.sp.Gladius.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static Object vp(String name) throws Exception {
        Field f = Centurion.vp.Viso.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Fire, then wait until the application it opens is up. */
    private static void fire(Phone.Condition opened) throws Exception {
        Phone.press(Phone.FIRE);
        Phone.waitFor(opened);
    }

    private static void backInTheList() throws Exception {
        idle();
        assertSame(Screen.current, Phone.current());
    }

    @Test
    public void gladiusPlaysTheMarkedFilesResumesAndKeepsTheVolume() throws Exception {
        cursorTo("tune.mid");
        key(49);
        cursorTo("tone.wav");
        key(49);
        // trackCount above 0 means the playlist is loaded.
        fire(() -> (Integer) sp("trackCount") > 0);
        assertEquals("Gladius", StatusBarThread.iconLabels[0]);
        // The marked files, in the order they were marked.
        assertArrayEquals(new String[] {"root1/tune.mid", "root1/tone.wav"}, (String[]) sp("tracks"));
        // trackIndex counts from 1: one "next" later it is 2.
        assertEquals(1, sp("trackIndex"));
        // The marks are cleared once Gladius has taken them.
        assertEquals(-1, Settings.markedIndex);
        Player midi = (Player) sp("player");
        assertNotNull(midi);
        gladius(Phone.UP, Phone.RIGHT, Phone.DOWN);
        assertEquals(60, sp("volumeLevel"));

        // stop (button 4), then play (button 3): the same player goes on, opened from the same source
        Object source = sp("useFileSource");
        gladius(Phone.RIGHT, Phone.FIRE, Phone.LEFT, Phone.FIRE);
        assertSame(midi, sp("player"));
        assertEquals(source, sp("useFileSource"));
        assertEquals(Player.STARTED, midi.getState());

        // minimise (button 7): the music goes on; Down from the last row and Fire resume it from its slot
        gladius(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        backInTheList();
        assertTrue(Settings.minimized[0] & StatusBarThread.slotInverted[0]);
        assertSame(midi, sp("player"));
        assertEquals(Player.STARTED, midi.getState());
        cursorTo(Settings.fileNames[Settings.listingIndex]);
        key(Phone.DOWN);
        fire(() -> !Settings.minimized[0]);
        assertSame(midi, sp("player"));

        // next (button 5), then exit (button 8)
        gladius(Phone.LEFT, Phone.LEFT, Phone.FIRE);
        assertEquals(2, sp("trackIndex"));
        gladius(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        assertFalse(StatusBarThread.activeSlots[0]);
        backInTheList();
        // Back to 4 once Gladius is closed. Minimised in ViewerTest, the count is 5.
        assertEquals(4, Settings.windowCount);

        // Centurion left and started again: Gladius comes back with the volume it kept
        // the disks, Up to the tabs, the information menu's Exit, "yes"
        key(48, Phone.UP, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.UP, Phone.FIRE, Phone.LEFT);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.current() instanceof List);
        // Centurion started again in the same JVM, from the launcher's List.
        Keys.start();
        key(48, Phone.FIRE);
        cursorTo("tone.wav");
        fire(() -> (Integer) sp("trackCount") > 0);
        assertEquals(60, sp("volumeLevel"));
        // Gladius is closed so its slot is free for whichever test runs next.
        gladius(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        backInTheList();
    }

    /** Viso's keys: each pressed once its loop waits for one (waitKeyCycle), held until the state it changes is seen. */
    private static void viso(int key, Phone.Condition done) throws Exception {
        // Waits until some thread is inside waitKeyCycle, found by method name in every thread's
        // stack. Renaming that method makes every viso call time out.
        Phone.waitFor(() -> {
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement e : stack) {
                    if (e.getMethodName().equals("waitKeyCycle")) return true;
                }
            }
            return false;
        });
        Phone.hold(key, done);
    }

    /** Up to the playback row, Right to its last button (exit), Fire. */
    private static void exitViso() throws Exception {
        viso(Phone.UP, () -> vp("menuIndex").equals(1));
        viso(Phone.RIGHT, () -> vp("buttonIndex").equals(1));
        viso(Phone.RIGHT, () -> vp("buttonIndex").equals(2));
        viso(Phone.RIGHT, () -> vp("buttonIndex").equals(3));
        // activeSlots[2] false means Viso has closed.
        viso(Phone.FIRE, () -> !StatusBarThread.activeSlots[2]);
        backInTheList();
        assertEquals(4, Settings.windowCount);
    }

    @Test
    public void visoOpensOnAVideoAndExitsToTheList() throws Exception {
        cursorTo("clip.3gp");
        fire(() -> StatusBarThread.activeSlots[2] && "clip.3gp".equals(vp("fileName")));
        assertEquals("Viso", StatusBarThread.iconLabels[2]);
        exitViso();
    }

    @Test
    public void visoMinimisedLeavesTheListInFrontWhenTheVideoEnds() throws Exception {
        cursorTo("clip.3gp");
        fire(() -> StatusBarThread.activeSlots[2] && "clip.3gp".equals(vp("fileName")));
        viso(Phone.UP, () -> vp("menuIndex").equals(1));
        viso(Phone.RIGHT, () -> vp("buttonIndex").equals(1));
        viso(Phone.RIGHT, () -> vp("buttonIndex").equals(2));
        viso(Phone.FIRE, () -> Settings.minimized[2]);
        backInTheList();
        // The window is captured before END_OF_MEDIA reaches a new Viso instance. It must be
        // unchanged afterwards, with the list still in front.
        int[] list = Keys.window();
        new Centurion.vp.Viso().playerUpdate(null, PlayerListener.END_OF_MEDIA, null);
        assertArrayEquals(list, Keys.window());
        // Down from the list's last row to its slot, Fire resumes it; its last button exits
        cursorTo(Settings.fileNames[Settings.listingIndex]);
        key(Phone.DOWN);
        fire(() -> !Settings.minimized[2]);
        // Resumed on button 2, where it was minimised, so one Right reaches exit at 3.
        viso(Phone.RIGHT, () -> vp("buttonIndex").equals(3));
        viso(Phone.FIRE, () -> !StatusBarThread.activeSlots[2]);
        backInTheList();
    }

    @Test
    public void visoTakesTheMarkedFiles() throws Exception {
        cursorTo("film.mp4");
        key(49);
        cursorTo("clip.3gp");
        key(49);
        // The first marked file opens first.
        fire(() -> StatusBarThread.activeSlots[2] && "film.mp4".equals(vp("fileName")));
        assertArrayEquals(new String[] {"root1/film.mp4", "root1/clip.3gp"}, (String[]) vp("files"));
        assertEquals(-1, Settings.markedIndex);
        exitViso();
    }
}
