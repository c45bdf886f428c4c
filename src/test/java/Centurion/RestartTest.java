package Centurion;

import static Centurion.Keys.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Arrays;

import javax.microedition.lcdui.List;

import org.junit.Test;

import Centurion.fm.Screen;
import Centurion.fm.Settings;
import multime.Phone;

/** The main menu's language, font set and scheme, and Exit: the next start restores what was chosen. */
public class RestartTest {
    private static void startCenturion() throws Exception {
        Keys.start();
    }

    /** The rows of the screen under the tab strip, where the main menu opens. */
    private static int[] menuRows() throws Exception {
        int[] pixels = Phone.pixels();
        // Whole screen rows, from lineHeight+29 to 7*lineHeight+41. With lineHeight 10 that is
        // rows 39 up to 111.
        return Arrays.copyOfRange(pixels, Screen.width * (Screen.lineHeight + 29), Screen.width * (Screen.lineHeight * 7 + 41));
    }

    @Test
    public void keepsLanguageFontSetAndSchemeChosenInTheMainMenu() throws Exception {
        Phone.start();
        startCenturion();
        assertEquals(1, Settings.language);
        // Up from the first row to the tabs, the third tab's main menu, Language ►
        key(Phone.UP, Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.DOWN, Phone.DOWN);
        int[] russian = menuRows();
        key(Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals(2, Settings.language);
        // The menu's pixels must differ after the switch, proving it was redrawn in the new
        // language.
        assertFalse(Arrays.equals(russian, menuRows()));
        // Font ►, the small one; Colour scheme ►, the second; the menu closed
        key(Phone.DOWN, Phone.FIRE, Phone.UP, Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.LEFT);
        assertEquals(1, Settings.fontSize);
        assertEquals(2, Settings.schemeIndex);
        // the fourth tab's information menu, Exit (the last item), "yes"
        key(Phone.UP, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.UP, Phone.FIRE, Phone.LEFT);
        Phone.press(Phone.FIRE);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return Phone.current() instanceof List;
            }
        });
        // Other values are written before the restart, so the asserts below pass only if the start
        // reads back what was saved.
        Settings.language = 1;
        Settings.fontSize = 2;
        Settings.schemeIndex = 1;
        startCenturion();
        assertEquals(2, Settings.language);
        assertEquals(1, Settings.fontSize);
        assertEquals(2, Settings.schemeIndex);
        LineNumberReader english = new LineNumberReader(new InputStreamReader(
                RestartTest.class.getResourceAsStream("/Centurion/res/t/2.txt"), "UTF-8"));
        // The first line of language 2's text resource must be texts[0]: the texts were reloaded,
        // not just the number.
        assertEquals(english.readLine(), Settings.texts[0]);
    }
}
