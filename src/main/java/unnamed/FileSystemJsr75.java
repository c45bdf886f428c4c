/*
 * Supplies storage roots from the standard JSR 75 registry; FileSystemRegistry chooses it whenever
 * the javax.microedition.io.file API is present.
 */
package unnamed;

import java.util.Enumeration;

import multime.MultiME;

public class FileSystemJsr75 implements FileSystemRegistryApi {
    static {
        MultiME.classLoaded("FileSystemJsr75");
    }

    public Enumeration listRoots() {
        return javax.microedition.io.file.FileSystemRegistry.listRoots();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("FileSystemJsr75");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
