/*
 * Stand-in for the Siemens phones' file API (com.siemens.mp.io.file), a device's API that no
 * registry serves: the roots of the memory card, as the phone's JSR-75
 * registry lists them.
 */
package com.siemens.mp.io.file;

import java.util.Enumeration;

public class FileSystemRegistry {
    public static Enumeration listRoots() {
        return javax.microedition.io.file.FileSystemRegistry.listRoots();
    }
}
