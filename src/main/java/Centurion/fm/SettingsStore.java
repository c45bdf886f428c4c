/*
 * Stores the Settings fields and a 45-entry color array as single records in RMS and reads them
 * back. Each save builds a byte array with DataOutputStream and stores it as record 1. It
 * overwrites that record when the store already has one and adds it otherwise. Each load reads
 * record 1 with DataInputStream in the same order. Any field added on one side must be added on
 * the other side at the same position.
 */
package Centurion.fm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import multime.MultiME;

/**
 * RMS persistence for Settings and color scheme.
 */
public final class SettingsStore {

    /**
     * Save all settings to RMS.
     * Record store: "Settings_Centurion"
     */
    public static final boolean saveSettings() {
        // Any exception gives false, and in that case nothing is stored.
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);

            // A boolean takes one byte, an int takes four, and a string takes a two-byte length
            // plus modified UTF-8. A null path makes writeUTF throw, which also gives false.
            dos.writeBoolean(Settings.promptEnabled);
            dos.writeInt(Settings.language);
            dos.writeInt(Settings.menuIndex);
            dos.writeInt(Settings.fontSize);
            dos.writeInt(Settings.schemeIndex);
            dos.writeUTF(Settings.currentPath);
            dos.writeUTF(Settings.customPath);
            dos.writeInt(Settings.pageSize);
            dos.writeInt(Settings.scrollOffset);
            dos.writeInt(Settings.selectedIndex);
            dos.writeBoolean(Settings.captureEnabled);
            dos.writeInt(Settings.focusIndex);

            dos.close();
            byte[] data = bos.toByteArray();

            RecordStore rs = MultiME.openRecordStore("Settings_Centurion", true, "Centurion.fm.d");
            // The first addRecord in a new store gets id 1, which setRecord then overwrites on
            // later saves.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
            return true;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Load all settings from RMS.
     */
    public static final boolean loadSettings() {
        try {
            // Opening with create set to true means a first run finds an empty store. getRecord(1)
            // then throws, and the method returns false with Settings unchanged.
            RecordStore rs = MultiME.openRecordStore("Settings_Centurion", true, "Centurion.fm.d");
            byte[] data = rs.getRecord(1);
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);

            // Fields are assigned as they are read. If the record is cut short, the earlier fields
            // keep their new values and the later ones stay as they were.
            Settings.promptEnabled = dis.readBoolean();
            Settings.language      = dis.readInt();
            Settings.menuIndex     = dis.readInt();
            Settings.fontSize      = dis.readInt();
            Settings.schemeIndex   = dis.readInt();
            Settings.currentPath   = dis.readUTF();
            Settings.customPath    = dis.readUTF();
            Settings.pageSize      = dis.readInt();
            Settings.scrollOffset  = dis.readInt();
            Settings.selectedIndex = dis.readInt();
            Settings.captureEnabled = dis.readBoolean();
            Settings.focusIndex    = dis.readInt();

            dis.close();
            rs.closeRecordStore();
            return true;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Save 45-value color array.
     * Record store: "Color_sheme"
     */
    public static final boolean saveColors(int[] colors) {
        // Writes exactly 45 ints, which is 180 bytes. An array shorter than 45 throws inside the
        // loop, and the method returns false.
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);

            for (int i = 0; i < 45; i++) {
                dos.writeInt(colors[i]);
            }

            dos.close();
            byte[] data = bos.toByteArray();

            RecordStore rs = MultiME.openRecordStore("Color_sheme", true, "Centurion.fm.d");
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
            return true;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Load 45-value color array.
     * Errors are passed on to the caller unchanged.
     */
    public static final int[] loadColors(int[] colors) {
        try {
            // Fills the caller's array in place and returns it. A failure partway through leaves
            // the array partly overwritten, and the exception reaches the caller without a throws
            // clause.
            RecordStore rs = MultiME.openRecordStore("Color_sheme", true, "Centurion.fm.d");
            byte[] data = rs.getRecord(1);
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);

            for (int i = 0; i < 45; i++) {
                colors[i] = dis.readInt();
            }

            dis.close();
            rs.closeRecordStore();
            return colors;

        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    static {
        // This key is the same one passed as the third argument to every openRecordStore call
        // here.
        MultiME.classLoaded("Centurion.fm.d");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("Centurion.fm.d");
    }

    public static void staticSuperCleaningRoutine() {}

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast wraps nothing. The declared RuntimeException return type only lets
        // callers write "throw sneakyThrow(t)" so the compiler sees the method end.
        throw (T) thrown;
    }
}
