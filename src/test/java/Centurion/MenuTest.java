package Centurion;

import static Centurion.Keys.cursorTo;
import static Centurion.Keys.idle;
import static Centurion.Keys.key;
import static Centurion.Keys.window;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import Centurion.fm.Screen;
import Centurion.fm.Settings;
import multime.Phone;

/** A colour scheme opened from the card; Create ► HTTP downloading into the open folder. */
public class MenuTest {
    @BeforeClass
    public static void startCenturion() throws Exception {
        Phone.start();
        // Three header lines, then the numbers 1 to 45, three to a line, so the first triple is 1
        // 2 3.
        StringBuilder scheme = new StringBuilder("Centurion\r\nColor sheme\r\nCard\r\n");
        for (int i = 0; i < 45; i++) scheme.append(i + 1).append(i % 3 == 2 ? "\r\n" : " ");
        write("s/card.csc", scheme.toString().getBytes("ASCII"));
        // A value that is not a number makes the scheme broken.
        write("s/broken.csc", "Centurion\r\nColor sheme\r\nBroken\r\n1 2 x\r\n".getBytes("ASCII"));
        new File(Phone.card(), "dl").mkdir();
        new File(Phone.card(), "refused").mkdir();
        Keys.start();
    }

    private static void write(String path, byte[] data) throws Exception {
        File file = new File(Phone.card(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    @Before
    public void openTheCard() throws Exception {
        // Each test types starting from input mode 0, whatever the one before left.
        Settings.inputMode = 0;
        key(48, Phone.FIRE);
    }

    private static void open(String name) throws Exception {
        cursorTo(name);
        key(Phone.FIRE);
    }

    @Test
    public void appliesASchemeFromTheCardAndRefusesABrokenOne() throws Exception {
        open("s/");
        open("card.csc");
        assertEquals(3, Settings.schemeIndex);
        assertEquals("Card", Settings.customPath);
        assertArrayEquals(new int[] {1, 2, 3}, Settings.colors[0]);
        // the list's background is drawn in the new colours; the broken scheme, under the cursor, refused with a message
        key(Phone.UP);
        assertEquals("broken.csc", Settings.fileNames[Settings.listTop + Settings.listCursor]);
        // 0x010203 is the first triple, 1 2 3, as an RGB colour.
        assertTrue(Arrays.asList(Arrays.stream(window()).boxed().toArray()).contains(0x010203));
        int[] before = window();
        // The first Fire shows the refusal and the second closes it; scheme and colours stay as
        // they were.
        key(Phone.FIRE);
        assertFalse(Arrays.equals(before, window()));
        key(Phone.FIRE);
        assertArrayEquals(before, window());
        assertEquals(3, Settings.schemeIndex);
        assertArrayEquals(new int[] {1, 2, 3}, Settings.colors[0]);
    }

    /** Create ► HTTP, "http://" and "g/d" typed (small letters, '/' is the fifth on '0'), Fire, OK. */
    private static void download() throws Exception {
        // '*' switches to small letters, and '4' types 'g'.
        key(51, Phone.DOWN, Phone.FIRE, Phone.UP, Phone.FIRE, 42, 52);
        for (int i = 0; i < 5; i++) {
            // held long enough for the multi-tap to see it
            Screen.current.keyPressed(48);
            Phone.pause(250);
            Screen.current.keyReleased(48);
            Phone.pause(60);
        }
        idle();
        // '3' types 'd', then Fire ends the address and OK starts.
        key(51, Phone.FIRE, Phone.FIRE);
    }

    @Test
    public void downloadsAFileAndReportsARefusedConnection() throws Exception {
        final byte[] data = new byte[70000];
        new Random(7).nextBytes(data);
        // Port 0 takes any free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/d", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                exchange.sendResponseHeaders(200, data.length);
                OutputStream out = exchange.getResponseBody();
                out.write(data);
                out.close();
            }
        });
        server.start();
        // the line editor has no ':', so the server is reached as the JVM's HTTP proxy, for host "g"
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        open("dl/");
        download();
        // Fire closes the report shown after the download.
        key(Phone.FIRE);
        assertArrayEquals(data, Files.readAllBytes(new File(Phone.card(), "dl/d").toPath()));
        assertTrue(Arrays.asList(Settings.fileNames).contains("d"));
        server.stop(0);
        // '7' goes back to the card's root.
        key(55);
        open("refused/");
        int[] before = window();
        download();
        assertFalse(Arrays.equals(before, window()));
        key(Phone.FIRE);
        // A refused connection leaves no file behind.
        assertEquals(0, new File(Phone.card(), "refused").list().length);
    }
}
