/*
 * Supplies storage roots from the com.motorola.io.file registry; FileSystemRegistry chooses it
 * only when the two earlier APIs are absent.
 */
package unnamed;

import java.util.Enumeration;

import multime.MultiME;

public class FileSystemMotorola implements FileSystemRegistryApi {
    static {
        MultiME.classLoaded("FileSystemMotorola");
    }

    public Enumeration listRoots() {
        return com.motorola.io.file.FileSystemRegistry.listRoots();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("FileSystemMotorola");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
