package Centurion;

import static Centurion.Keys.cursorTo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import Centurion.fm.Settings;
import multime.Phone;

/** Centurion started from the launcher, browsing the memory card. */
public class BrowseTest {
    @BeforeClass
    public static void startCenturion() throws Exception {
        Phone.start();
        new File(Phone.card(), "Music").mkdir();
        new File(Phone.card(), "Photos").mkdir();
        new File(Phone.card(), "Music/x.mp3").createNewFile();
        new File(Phone.card(), "a.txt").createNewFile();
        new File(Phone.card(), "b.mp3").createNewFile();
        Keys.start();
    }

    @Before
    public void backToTheDisks() throws Exception {
        // '0' returns to the disks, where the path is empty, so each test starts from the same
        // place.
        press(48, "");
    }

    /**
     * Waits on currentPath rather than on the next key, so it returns only once the folder has
     * changed.
     */
    private static void press(int key, final String path) throws Exception {
        Phone.press(key);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return Settings.currentPath.equals(path);
            }
        });
    }

    private static String[] listing() {
        // listingIndex is the index of the last entry, so the listing has listingIndex + 1 names.
        return Arrays.copyOf(Settings.fileNames, Settings.listingIndex + 1);
    }

    private static String cursor() {
        // The row under the cursor is listTop + listCursor.
        return Settings.fileNames[Settings.listTop + Settings.listCursor];
    }

    private static void mark(int key, final int markedIndex) throws Exception {
        Phone.press(key);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return Settings.markedIndex == markedIndex;
            }
        });
    }

    @Test
    public void listsTheCardsRoots() {
        assertArrayEquals(new String[] {"root1/"}, listing());
    }

    @Test
    public void opensFoldersAndGoesBack() throws Exception {
        press(Phone.FIRE, "root1/");
        String[] list = listing();
        assertEquals("[..]", list[0]);
        // Only the group order is fixed (folders after "[..]", then files), so each group is
        // sorted before comparing.
        Arrays.sort(list, 1, 3);
        Arrays.sort(list, 3, 5);
        assertArrayEquals(new String[] {"[..]", "Music/", "Photos/", "a.txt", "b.mp3"}, list);
        cursorTo("Music/");
        press(53, "root1/Music/");
        assertArrayEquals(new String[] {"[..]", "x.mp3"}, listing());
        // '7' goes up a folder and leaves the cursor on the folder just left.
        press(55, "root1/");
        assertEquals("Music/", cursor());
        cursorTo("[..]");
        press(Phone.FIRE, "");
        assertEquals("root1/", cursor());
    }

    @Test
    public void marksAndUnmarks() throws Exception {
        press(Phone.FIRE, "root1/");
        cursorTo("a.txt");
        // markedIndex is the index of the last mark, -1 with none: the second mark gives 1, and
        // unmarking b.mp3 with '1' gives 0 again.
        mark(49, 0);
        cursorTo("b.mp3");
        mark(Phone.SOFT_LEFT, 1);
        mark(49, 0);
        assertEquals("root1/a.txt", Settings.markedFiles[0]);
    }
}
