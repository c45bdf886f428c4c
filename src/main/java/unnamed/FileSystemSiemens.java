/*
 * Supplies storage roots from the com.siemens.mp.io.file registry; FileSystemRegistry chooses it
 * when the standard API is absent.
 */
package unnamed;

import java.util.Enumeration;

import multime.MultiME;

public class FileSystemSiemens implements FileSystemRegistryApi {
    static {
        MultiME.classLoaded("FileSystemSiemens");
    }

    public Enumeration listRoots() {
        return com.siemens.mp.io.file.FileSystemRegistry.listRoots();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("FileSystemSiemens");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
