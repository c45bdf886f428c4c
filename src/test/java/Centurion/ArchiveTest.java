package Centurion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.BeforeClass;
import org.junit.Test;

import Centurion.fm.ArchiveExtractor;
import Centurion.fm.ArchiveReader;
import Centurion.fm.ArchiveTool;
import Centurion.fm.ArchiveWriter;
import Centurion.fm.FileUtil2;
import Centurion.fm.Screen;
import Centurion.fm.Settings;
import Centurion.lib.compress.DecompressingInputStream;
import multime.Phone;

/**
 * Centurion's archive code on the memory card: two files, one in a
 * sub-folder, packed and unpacked as the controller does (it opens the
 * archive's write or read stream, the archive code does the rest).
 */
public class ArchiveTest {
    private static final String[] PATHS = {"root1/in/a.bin", "root1/in/sub/b.txt"};
    private static final String[] NAMES = {"a.bin", "sub/b.txt"};
    private static final byte[] A = new byte[70000];
    private static final byte[] B = "second file\n".getBytes();

    @BeforeClass
    public static void startCenturion() throws Exception {
        Phone.start();
        new Random(6).nextBytes(A);
        put("in/a.bin", A);
        put("in/sub/b.txt", B);
        Phone.choose("Centurion");
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return Phone.current() == Screen.current && Settings.fileNames != null;
            }
        });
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
        return FileUtil2.openRead("root1/" + path);
    }

    private static void assertUnpacked(String dir) throws Exception {
        assertArrayEquals(A, get(dir + "/a.bin"));
        assertArrayEquals(B, get(dir + "/sub/b.txt"));
    }

    private static void packTar(String tar) throws Exception {
        FileUtil2.openWrite("root1/" + tar);
        ArchiveExtractor.extractAll(PATHS, NAMES, "");
        FileUtil2.closeWrite();
    }

    @Test
    public void zipPacksAndUnpacks() throws Exception {
        FileUtil2.openWrite("root1/t.zip");
        ArchiveTool.writeFiles(PATHS, NAMES, 9);
        FileUtil2.closeWrite();
        String[] names = ArchiveTool.readEntryNames(open("t.zip"));
        FileUtil2.closeRead();
        assertArrayEquals(NAMES, names);
        FileUtil2.mkdir("root1/zip/");
        assertTrue(ArchiveTool.extractEntries(open("t.zip"), names.length, null, "root1/zip/"));
        FileUtil2.closeRead();
        assertUnpacked("zip");
    }

    @Test
    public void tarPacksAndUnpacks() throws Exception {
        packTar("t.tar");
        String[] names = ArchiveExtractor.readEntryNames(open("t.tar"), Integer.MAX_VALUE);
        FileUtil2.closeRead();
        assertArrayEquals(NAMES, names);
        FileUtil2.mkdir("root1/tar/");
        assertTrue(ArchiveExtractor.extractEntries(open("t.tar"), names.length, null, "root1/tar/"));
        FileUtil2.closeRead();
        assertUnpacked("tar");
    }

    @Test
    public void tarGzPacksAndUnpacks() throws Exception {
        packTar("t2.tar");
        FileUtil2.openWrite("root1/t2.tar.gz");
        ArchiveWriter.writeFileToArchive("root1/t2.tar");
        FileUtil2.closeWrite();
        FileUtil2.mkdir("root1/tgz/");
        assertTrue(ArchiveExtractor.extractEntries(new DecompressingInputStream(open("t2.tar.gz")), 2, null, "root1/tgz/"));
        FileUtil2.closeRead();
        assertUnpacked("tgz");
    }

    @Test
    public void gzPacksAndUnpacks() throws Exception {
        FileUtil2.openWrite("root1/a.bin.gz");
        ArchiveWriter.writeFileToArchive(PATHS[0]);
        FileUtil2.closeWrite();
        assertEquals(1, ArchiveWriter.saveStream(open("a.bin.gz"), "root1/a.bin"));
        FileUtil2.closeRead();
        assertArrayEquals(A, get("a.bin"));
    }

    @Test
    public void rarUnpacks() throws Exception {
        put("small.rar", Files.readAllBytes(new File("src/test/resources/archives/small.rar").toPath()));
        assertEquals(2, ArchiveReader.countFiles("root1/small.rar"));
        assertTrue(ArchiveReader.extractArchive("root1/small.rar", 2));
        StringBuffer abc = new StringBuffer();
        for (int i = 0; i < 100; i++) {
            abc.append("abc");
        }
        assertEquals(abc + "\nHello, RAR!\n", new String(get("small/a.txt"), "US-ASCII"));
        assertEquals("Stored in a sub-folder.\n", new String(get("small/sub/b.txt"), "US-ASCII"));
    }

    @Test
    public void zipNamesAreCp866() throws Exception {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file("ru.zip")), Charset.forName("IBM866"));
        zip.putNextEntry(new ZipEntry("\u041e\u0442\u0447\u0451\u0442.txt"));
        zip.write(B);
        zip.close();
        assertArrayEquals(new String[] {"\u041e\u0442\u0447\u0451\u0442.txt"}, ArchiveTool.readEntryNames(open("ru.zip")));
        FileUtil2.closeRead();
    }

    @Test
    public void entriesClimbingOutStayInside() throws Exception {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file("climb.zip")));
        TarArchiveOutputStream tar = new TarArchiveOutputStream(new FileOutputStream(file("climb.tar")));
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
        FileUtil2.mkdir("root1/cz/");
        ArchiveTool.extractEntries(open("climb.zip"), 2, null, "root1/cz/");
        FileUtil2.closeRead();
        FileUtil2.mkdir("root1/ct/");
        ArchiveExtractor.extractEntries(open("climb.tar"), 2, null, "root1/ct/");
        FileUtil2.closeRead();
        put("climb.rar", Files.readAllBytes(new File("src/test/resources/archives/climb.rar").toPath()));
        ArchiveReader.extractArchive("root1/climb.rar", 2);
        assertFalse(file("x").exists());
        assertArrayEquals(B, get("cz/ok.txt"));
        assertArrayEquals(B, get("ct/ok.txt"));
        assertEquals("inside\n", new String(get("climb/ok.txt"), "US-ASCII"));
    }
}
