/*
 * Gives FileBrowser one static listRoots call over whichever root-listing API the device has. The
 * adapter is chosen on first use by probing the same three class names as FileConnection, in the
 * same order, and is kept in api. If none exists, an empty enumeration is returned, and the probe
 * runs again on the next call.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import multime.MultiME;

public class FileSystemRegistry {

    static FileSystemRegistryApi api;

    static {
        MultiME.classLoaded("FileSystemRegistry");
        api = null;
    }

    static FileSystemRegistryApi init(FileSystemRegistryApi temp) {
        if (temp != null) {
            return temp;
        }

        try {
            Class.forName("javax.microedition.io.file.FileConnection");
            temp = new FileSystemJsr75();
            return temp;
        } catch (ClassNotFoundException cnfex1) {
            try {
                Class.forName("com.siemens.mp.io.file.FileConnection");
                temp = new FileSystemSiemens();
                return temp;
            } catch (ClassNotFoundException cnfex2) {
                try {
                    Class.forName("com.motorola.io.file.FileConnection");
                    temp = new FileSystemMotorola();
                    return temp;
                } catch (ClassNotFoundException cnfex3) {
                }
            }
        }
        return temp;
    }

    public static Enumeration listRoots() {
        if (api == null) {
            api = init(api);
        }
        if (api == null) {
            return new Vector().elements();
        }
        return api.listRoots();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("FileSystemRegistry");
        api = null;
    }

    /**
     * Clearing api makes the next listRoots call probe again.
     */
    public static void staticSuperCleaningRoutine() {
        api = null;
    }
}
