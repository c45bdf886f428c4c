package Centurion;

import java.util.Arrays;

import Centurion.fm.Screen;
import Centurion.fm.Settings;
import multime.Phone;

/** Centurion's side of the test harness: started from the launcher, driven by keys. */
final class Keys {
    private Keys() {
    }

    /** Chooses Centurion in the launcher and waits for its list (a new one, when started again) and its first key. */
    static void start() throws Exception {
        // Cleared so that the wait sees the list of this start rather than a previous one.
        Settings.fileNames = null;
        Phone.choose("Centurion");
        Phone.waitFor(() -> Phone.current() == Screen.current && Settings.fileNames != null);
        idle();
    }

    /** Waits for Centurion (or the application of its on screen) to wait for a key. */
    static void idle() throws Exception {
        // Set here and cleared by the application when it waits for a key; the wait ends only
        // then.
        Settings.repeatStarted = true;
        Phone.waitFor(() -> !Settings.repeatStarted);
    }

    /** Presses keys, each time waiting for Centurion (or the application on screen) to wait for the next one. */
    static void key(int... keys) throws Exception {
        for (int k : keys) {
            Phone.press(k);
            idle();
        }
    }

    /** Types digits at a person's pace (each held 0.3 s, 0.3 s apart, a new letter not awaited), then waits for the next key. */
    static void type(int... digits) throws Exception {
        for (int k : digits) {
            long up = System.currentTimeMillis() + 300;
            Phone.hold(k, () -> System.currentTimeMillis() >= up);
            Phone.pause(240);
        }
        idle();
    }

    /** The screen above the status bar (whose clock may turn over during a test). */
    static int[] window() throws Exception {
        // The status bar takes the bottom Screen.lineHeight + 5 rows.
        return Arrays.copyOf(Phone.pixels(), Screen.width * (Screen.height - Screen.lineHeight - 5));
    }

    /** Moves the list's cursor up or down to a name of the folder shown. */
    static void cursorTo(String name) throws Exception {
        // The name must be in fileNames.
        int target = Arrays.asList(Settings.fileNames).indexOf(name);
        while (Settings.listTop + Settings.listCursor != target) {
            key(Settings.listTop + Settings.listCursor < target ? Phone.DOWN : Phone.UP);
        }
    }
}
