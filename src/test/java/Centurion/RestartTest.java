package Centurion;

import static org.junit.Assert.assertEquals;

import java.io.InputStreamReader;
import java.io.LineNumberReader;

import javax.microedition.lcdui.List;

import org.junit.Test;

import Centurion.fm.Screen;
import Centurion.fm.Settings;
import multime.Phone;

/** Leaving Centurion brings the launcher back; the next start restores the settings it kept. */
public class RestartTest {
    private static void startCenturion() throws Exception {
        Settings.fileNames = null;
        Phone.choose("Centurion");
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return Phone.current() == Screen.current && Settings.fileNames != null;
            }
        });
    }

    @Test
    public void keepsLanguageFontSetAndScheme() throws Exception {
        Phone.start();
        startCenturion();
        Settings.language = 2;
        Settings.frameSet = 1;
        Settings.schemeIndex = 2;
        Phone.press(35);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return Phone.current() instanceof List;
            }
        });
        Settings.language = 1;
        Settings.frameSet = 2;
        Settings.schemeIndex = 1;
        startCenturion();
        assertEquals(2, Settings.language);
        assertEquals(1, Settings.frameSet);
        assertEquals(2, Settings.schemeIndex);
        LineNumberReader english = new LineNumberReader(new InputStreamReader(
                RestartTest.class.getResourceAsStream("/Centurion/res/t/2.txt"), "UTF-8"));
        assertEquals(english.readLine(), Settings.texts[0]);
    }
}
