package multime;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test harness: the launcher MIDlet running in MicroEmulator inside the test
 * JVM, without a window, on a temporary memory card with in-memory record
 * stores. One phone a JVM (surefire forks one for each test class).
 */
public final class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    private static File home;

    private Phone() {
    }

    /** Starts the launcher once for this JVM and waits for its list. */
    public static synchronized void start() throws Exception {
        // Later calls return at once. The emulator is started only once per JVM.
        if (home != null) {
            return;
        }
        home = Files.createTempDirectory("phone").toFile();
        card().mkdirs();
        // Set before Headless starts, so the card and the record stores land under the temporary
        // home that card() points to.
        System.setProperty("user.home", home.getPath());
        Headless.main(new String[] {"--impl", "org.microemu.cldc.file.FileSystem", "--appclassloader", "system",
                "--propertiesjad", "src/main/jad/multime.jad", "multime.MultiME"});
        waitFor(new Condition() {
            public boolean holds() {
                return current() instanceof List;
            }
        });
    }

    /** The memory card's root folder, file:///root1/. */
    public static File card() {
        return new File(home, ".microemulator/filesystem/root1");
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(MultiME.instance).getDisplayAccess();
    }

    public static Displayable current() {
        // Null until the MIDlet exists, so waitFor can poll from the very start.
        return MultiME.instance == null ? null : display().getCurrent();
    }

    /** Press and release one key on the current Displayable. */
    public static void press(int keyCode) {
        display().keyPressed(keyCode);
        // Held 150 ms, then a 60 ms gap, so a program that reads keys between frames sees both the
        // press and the release.
        pause(150);
        display().keyReleased(keyCode);
        pause(60);
    }

    /** Holds a key down until a condition holds: for a program that looks at the keys only between its frames. */
    public static void hold(int keyCode, Condition until) throws Exception {
        display().keyPressed(keyCode);
        try {
            waitFor(until);
        } finally {
            // Released even when waitFor times out, so a stuck key cannot leak into the next test.
            display().keyReleased(keyCode);
            pause(60);
        }
    }

    /** The items of the List on screen. */
    public static String[] listItems() {
        List list = (List) current();
        String[] items = new String[list.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = list.getString(i);
        }
        return items;
    }

    /** Chooses an item of the List on screen, as the user does with the joystick and Fire. */
    public static void choose(String item) {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(item)) {
                list.setSelectedIndex(i, true);
                display().commandAction(List.SELECT_COMMAND, list);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** The pixels the current Canvas shows, as 0xRRGGBB. */
    public static int[] pixels() throws Exception {
        Canvas canvas = (Canvas) current();
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        // paint is protected, so it is called by reflection on an offscreen image. The pixels are
        // what paint draws now.
        java.lang.reflect.Method paint = Canvas.class.getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        paint.invoke(canvas, image.getGraphics());
        int[] rgb = new int[canvas.getWidth() * canvas.getHeight()];
        image.getRGB(rgb, 0, canvas.getWidth(), 0, 0, canvas.getWidth(), canvas.getHeight());
        for (int i = 0; i < rgb.length; i++) {
            // Alpha is cleared so the pixels compare directly with 0xRRGGBB values.
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits up to 20 s for a condition, failing the test when it never holds. */
    public static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before the deadline, so one that holds at the last poll still
        // passes. Polls every 50 ms.
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; screen is " + current());
            }
            pause(50);
        }
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is restored instead of being swallowed.
            Thread.currentThread().interrupt();
        }
    }
}
