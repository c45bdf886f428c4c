package Centurion;

import static Centurion.Keys.cursorTo;
import static Centurion.Keys.key;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.BeforeClass;
import org.junit.Test;

import Centurion.fm.RarArchive;
import Centurion.fm.TarArchive;
import Centurion.fm.ZipArchive;
import Centurion.fm.Jsr75FileUtil;
import Centurion.fm.Settings;
import multime.Phone;

/**
 * Centurion's archives on the memory card: packed from the options window and
 * unpacked by Fire, by keys; the RAR reader and the checks on entry names
 * through the archive classes.
 */
public class ArchiveTest {
    /**
     * Key '3' opens the options window.
     */
    private static final int OPTIONS = 51;
    private static final String[] FOLDERS = {"zip", "tar", "tgz", "gz"};
    /**
     * Filled with seed 6 in startCenturion, so every run packs the same bytes.
     */
    private static final byte[] A = new byte[70000];
    private static final byte[] B = "second file\n".getBytes();

    @BeforeClass
    public static void startCenturion() throws Exception {
        Phone.start();
        new Random(6).nextBytes(A);
        for (String folder : FOLDERS) {
            put(folder + "/a.bin", A);
            put(folder + "/sub/b.txt", B);
        }
        // The files are put on the card before Centurion starts, so its first listing holds them.
        Keys.start();
    }

    private static File file(String path) {
        return new File(Phone.card(), path);
    }

    private static void put(String path, byte[] data) throws Exception {
        file(path).getParentFile().mkdirs();
        Files.write(file(path).toPath(), data);
    }

    private static byte[] get(String path) throws Exception {
        return Files.readAllBytes(file(path).toPath());
    }

    private static InputStream open(String path) {
        // root1/ is the card as Centurion names it.
        return Jsr75FileUtil.openRead("root1/" + path);
    }

    @Test
    public void packsEachTypeAndUnpacksItByKeys() throws Exception {
        // The gz type packs a single file and is named after it.
        String[] archives = {".zip", ".tar", ".tar.gz", "a.bin.gz"};
        for (int type = 0; type < 4; type++) {
            String folder = FOLDERS[type];
            // The first three types keep the name Centurion offers, Settings.texts[81], plus their
            // extension.
            String name = type < 3 ? Settings.texts[81] + archives[type] : archives[type];
            // '0' goes back to the disks, and Fire opens root1/.
            key(48, Phone.FIRE);
            cursorTo(folder + "/");
            key(Phone.FIRE);
            cursorTo("a.bin");
            // '1' marks a.bin and sub/ for the types that take several entries; gz takes only the
            // file under the cursor.
            if (type < 3) {
                key(49);
                cursorTo("sub/");
                key(49);
            }
            // Create ► Archive, the name as it is, the type, OK (a ZIP: level 6, OK)
            key(OPTIONS, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE);
            // The types are listed in the order of FOLDERS, so type presses of DOWN choose one.
            for (int i = 0; i < type; i++) {
                key(Phone.DOWN);
            }
            key(Phone.FIRE, Phone.FIRE);
            // A ZIP asks for a level as well; ZipFile then counts both entries.
            if (type == 0) {
                key(Phone.FIRE, Phone.FIRE);
                assertEquals(2, new ZipFile(file("zip/" + name)).size());
            }
            // Packing leaves no file marked.
            assertEquals(-1, Settings.markedIndex);
            cursorTo(name);
            // the folder takes the archive's name, with '_' when a file has it
            String dir = type < 3 ? folder + "/" + Settings.texts[81] : "gz/a.bin_";
            if (type == 1) {
                // Choose files: b.txt only
                key(Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.LEFT, Phone.FIRE);
                // Only b.txt was chosen, so a.bin must not appear.
                assertFalse(file(dir + "/a.bin").exists());
            } else {
                // into a folder of the archive's name
                key(Phone.FIRE, Phone.FIRE, Phone.FIRE);
                assertArrayEquals(A, get(dir + "/a.bin"));
            }
            if (type < 3) {
                assertArrayEquals(B, get(dir + "/sub/b.txt"));
            }
        }
    }

    @Test
    public void rarUnpacksByFire() throws Exception {
        put("small.rar", Files.readAllBytes(new File("src/test/resources/archives/small.rar").toPath()));
        key(48, Phone.FIRE);
        cursorTo("small.rar");
        key(Phone.FIRE);
        StringBuffer abc = new StringBuffer();
        for (int i = 0; i < 100; i++) {
            abc.append("abc");
        }
        // Three hundred bytes of "abc", then the line.
        assertEquals(abc + "\nHello, RAR!\n", new String(get("small/a.txt"), "US-ASCII"));
        assertEquals("Stored in a sub-folder.\n", new String(get("small/sub/b.txt"), "US-ASCII"));
    }

    @Test
    public void zipNamesAreCp866() throws Exception {
        // The names are written in IBM866 without the UTF-8 flag, so readEntryNames has to decode
        // them as cp866.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file("ru.zip")), Charset.forName("IBM866"));
        zip.putNextEntry(new ZipEntry("\u041e\u0442\u0447\u0451\u0442.txt"));
        zip.write(B);
        zip.close();
        assertArrayEquals(new String[] {"\u041e\u0442\u0447\u0451\u0442.txt"}, ZipArchive.readEntryNames(open("ru.zip")));
        Jsr75FileUtil.closeRead();
    }

    @Test
    public void entriesClimbingOutStayInside() throws Exception {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file("climb.zip")));
        TarArchiveOutputStream tar = new TarArchiveOutputStream(new FileOutputStream(file("climb.tar")));
        // "../x" would land in the card's root if the path were followed; the check below requires
        // that it does not.
        for (String name : new String[] {"../x", "ok.txt"}) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(B);
            TarArchiveEntry entry = new TarArchiveEntry(name);
            entry.setSize(B.length);
            tar.putArchiveEntry(entry);
            tar.write(B);
            tar.closeArchiveEntry();
        }
        zip.close();
        tar.close();
        Jsr75FileUtil.mkdir("root1/cz/");
        ZipArchive.extractEntries(open("climb.zip"), 2, null, "root1/cz/");
        Jsr75FileUtil.closeRead();
        Jsr75FileUtil.mkdir("root1/ct/");
        TarArchive.extractEntries(open("climb.tar"), 2, null, "root1/ct/");
        Jsr75FileUtil.closeRead();
        put("climb.rar", Files.readAllBytes(new File("src/test/resources/archives/climb.rar").toPath()));
        // RAR unpacks into a folder named after the archive, as small.rar does into small/.
        RarArchive.extractArchive("root1/climb.rar", 2);
        assertFalse(file("x").exists());
        assertArrayEquals(B, get("cz/ok.txt"));
        assertArrayEquals(B, get("ct/ok.txt"));
        assertEquals("inside\n", new String(get("climb/ok.txt"), "US-ASCII"));
    }
}
