package Centurion;

import static Centurion.Keys.cursorTo;
import static Centurion.Keys.key;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import Centurion.fm.Jsr75FileUtil;
import Centurion.fm.Screen;
import Centurion.fm.Settings;
import Centurion.fm.WidgetPainter;
import multime.Phone;

/** Centurion's options window ('3') and its file operations, on the memory card. */
public class OptionsTest {
    /**
     * '3' opens the options window; -8 is the clear key.
     */
    private static final int OPTIONS = 51, CLEAR = -8;

    @BeforeClass
    public static void startCenturion() throws Exception {
        Phone.start();
        // Sizes in bytes, all zero.
        write("rename/Old/f.txt", 3);
        write("delete/Full/sub/f.txt", 3);
        write("delete/Full/g.txt", 3);
        write("delete/keep.txt", 3);
        write("copy/from/a.txt", 10);
        write("copy/from/b.txt", 20);
        new File(Phone.card(), "copy/to").mkdir();
        new File(Phone.card(), "copy/moved").mkdir();
        // 1500 bytes, the size Properties is expected to show.
        write("props/p.bin", 1500);
        write("exists/D/f.txt", 3);
        new File(Phone.card(), "create").mkdir();
        Keys.start();
    }

    private static void write(String path, int size) throws Exception {
        File file = new File(Phone.card(), path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
    }

    @Before
    public void openTheCard() throws Exception {
        Settings.inputMode = 0;
        key(48, Phone.FIRE);
    }

    private static void open(String folder) throws Exception {
        cursorTo(folder + "/");
        key(Phone.FIRE);
        // Checks that the folder actually opened.
        assertTrue(Settings.currentPath.endsWith("/" + folder + "/"));
    }

    private static String[] listing() {
        // Sorted, so '[' (0x5B) comes after capitals and before small letters: "OlD/" before
        // "[..]", and "[..]" before "a.txt".
        String[] list = Arrays.copyOf(Settings.fileNames, Settings.listingIndex + 1);
        Arrays.sort(list);
        return list;
    }

    private static String[] card(String folder) {
        String[] names = new File(Phone.card(), folder).list();
        Arrays.sort(names);
        return names;
    }

    @Test
    public void createsAFolderAndAFile() throws Exception {
        open("create");
        // Create ► Folder, '*' to small letters, "new" typed at a person's pace, Fire ends the name, OK
        key(OPTIONS, Phone.DOWN, Phone.FIRE, Phone.FIRE, 42);
        // Multi-tap: 6 6 is 'n', 3 3 is 'e', 9 is 'w'.
        Keys.type(54, 54, 51, 51, 57);
        key(Phone.FIRE, Phone.FIRE);
        // Create ► File, "g", OK
        key(OPTIONS, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE, 52, Phone.FIRE, Phone.FIRE);
        assertTrue(new File(Phone.card(), "create/new").isDirectory());
        assertTrue(new File(Phone.card(), "create/g").isFile());
        assertArrayEquals(new String[] {"[..]", "g", "new/"}, listing());
    }

    @Test
    public void renamesAFolderUnderTheCursor() throws Exception {
        open("rename");
        cursorTo("Old/");
        // Rename (item 7), one letter off, "D" added, OK
        key(OPTIONS, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE, CLEAR, 51, Phone.FIRE, Phone.FIRE);
        assertArrayEquals(new String[] {"OlD"}, card("rename"));
        assertTrue(new File(Phone.card(), "rename/OlD/f.txt").isFile());
        assertArrayEquals(new String[] {"OlD/", "[..]"}, listing());
    }

    @Test
    public void deletesAFolderWithItsContentAfterTheQuestion() throws Exception {
        open("delete");
        cursorTo("Full/");
        // Delete (item 6); the question has the focus on "no": Fire keeps the folder
        key(OPTIONS, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE, Phone.FIRE);
        // The folder is still there, with keep.txt.
        assertArrayEquals(new String[] {"Full", "keep.txt"}, card("delete"));
        // Left to "yes"
        key(OPTIONS, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE, Phone.LEFT, Phone.FIRE);
        assertArrayEquals(new String[] {"keep.txt"}, card("delete"));
        assertArrayEquals(new String[] {"[..]", "keep.txt"}, listing());
    }

    @Test
    public void copiesAndMovesTwoMarkedFiles() throws Exception {
        open("copy");
        open("from");
        cursorTo("a.txt");
        key(49);
        cursorTo("b.txt");
        // '7' goes back up to copy/ before opening "to".
        key(49, 55);
        open("to");
        // Copy here (item 3)
        key(OPTIONS, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertArrayEquals(new String[] {"a.txt", "b.txt"}, card("copy/to"));
        assertEquals(20, new File(Phone.card(), "copy/to/b.txt").length());
        assertArrayEquals(new String[] {"[..]", "a.txt", "b.txt"}, listing());
        // Copying leaves no file marked, so both are marked again for the move.
        assertEquals(-1, Settings.markedIndex);

        key(55);
        open("from");
        cursorTo("a.txt");
        key(49);
        cursorTo("b.txt");
        key(49, 55);
        open("moved");
        // Move here (item 4)
        key(OPTIONS, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertArrayEquals(new String[] {"a.txt", "b.txt"}, card("copy/moved"));
        // The move leaves from/ empty.
        assertEquals(0, card("copy/from").length);
        assertArrayEquals(new String[] {"[..]", "a.txt", "b.txt"}, listing());
    }

    @Test
    public void showsTheSizeAndTheCardsSpace() throws Exception {
        open("props");
        cursorTo("p.bin");
        // Properties (item 8)
        key(OPTIONS, Phone.UP, Phone.UP, Phone.FIRE);
        int[] shown = Phone.pixels();
        // Six rows of 1.5 lines each, centred in the space above the status bar.
        int h = (Screen.lineHeight + Screen.lineHeight / 2) * 6;
        int y = (Screen.height - Screen.lineHeight - 5 - h) / 2;
        // the box drawn again with the values expected: header, path, size and total lines are the same
        int total = Jsr75FileUtil.totalSize("root1/props/");
        // Drawn over the screen with the expected values; only the rows compared below have to
        // match.
        WidgetPainter.drawFileInfo(4, y, Screen.width - 8, h, true, "root1/props/p.bin", "p.bin", 1500, total, 0);
        // A 1.25-line header, then three 1.5-line rows: path, size and total.
        int rows = Screen.lineHeight + Screen.lineHeight / 4 + (Screen.lineHeight + Screen.lineHeight / 2) * 3;
        int from = y * Screen.width;
        int to = (y + rows) * Screen.width;
        assertArrayEquals(Arrays.copyOfRange(Phone.pixels(), from, to), Arrays.copyOfRange(shown, from, to));
        // A size of 1499 has to change the pixels, so the comparison really covers the size row.
        WidgetPainter.drawFileInfo(4, y, Screen.width - 8, h, true, "root1/props/p.bin", "p.bin", 1499, total, 0);
        assertFalse(Arrays.equals(Arrays.copyOfRange(Phone.pixels(), from, to), Arrays.copyOfRange(shown, from, to)));
        key(Phone.FIRE);
    }

    @Test
    public void aNameThatExistsIsAnErrorAndChangesNothing() throws Exception {
        open("exists");
        int[] list = Keys.window();
        // Create ► Folder "D", which is there
        key(OPTIONS, Phone.DOWN, Phone.FIRE, Phone.FIRE, 51, Phone.FIRE, Phone.FIRE);
        // The error message changes the window; Fire closes it and the list returns unchanged.
        assertFalse(Arrays.equals(list, Keys.window()));
        key(Phone.FIRE);
        assertArrayEquals(list, Keys.window());
        assertArrayEquals(new String[] {"D"}, card("exists"));
        assertArrayEquals(new String[] {"f.txt"}, card("exists/D"));
    }
}
