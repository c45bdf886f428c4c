package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import multime.Phone;

import org.junit.Test;

/** Photo Snap Mobile's settings: kept in the record store over a restart, and reset to defaults. */
public class PhotoSettingsTest {

    /**
     * Passing null only starts the program. Otherwise it exits to the launcher list first, and the
     * MIDlet returned must be a new instance.
     */
    static PhotoEditorMIDlet restart(PhotoEditorMIDlet running) throws Exception {
        if (running != null) {
            PhotoEditorTest.menu("Interface", "Exit");
            Phone.waitFor(new Phone.Condition() {
                public boolean holds() {
                    return Phone.current() instanceof List;
                }
            });
        }
        Phone.choose("Photo Snap Mobile");
        PhotoEditorMIDlet midlet = PhotoEditorTest.canvas().midlet;
        assertNotSame(running, midlet);
        return midlet;
    }

    @Test
    public void keepsSettingsOverARestartUntilDefault() throws Exception {
        Phone.start();
        PhotoEditorMIDlet midlet = restart(null);
        // Defaults on a first start: cord off and indexqt 1.
        assertFalse(midlet.cord);
        assertEquals(1, midlet.indexqt);

        PhotoEditorTest.menu("Interface", "Settings");
        midlet.cg_settings.setSelectedIndex(2, true);
        // A choice changed by code does not notify the ItemStateListener in MIDP, so the listener
        // is called here by hand.
        midlet.itemStateChanged(midlet.cg_settings);
        midlet.cg_qjpeg.setSelectedIndex(3, true);
        midlet.itemStateChanged(midlet.cg_qjpeg);
        midlet.tb_save.setString("root1/");
        midlet.commandAction(midlet.command_save, midlet.form_setting);

        midlet = restart(midlet);
        assertTrue(midlet.cord);
        assertTrue(midlet.cg_settings.isSelected(2));
        assertEquals(0, midlet.canvas.coordFrom);
        assertEquals(3, midlet.cg_qjpeg.getSelectedIndex());
        // Choice 3 of cg_qjpeg must give quality 50.
        assertEquals(50, midlet.quality);
        assertEquals("root1/", midlet.tb_save.getString());

        PhotoEditorTest.menu("Interface", "Settings");
        // Default must also reset the save folder to "/" once restarted.
        midlet.commandAction(midlet.command_default, midlet.form_setting);
        midlet = restart(midlet);
        assertFalse(midlet.cord);
        assertEquals(1, midlet.indexqt);
        assertEquals("/", midlet.patch_save);
    }
}
