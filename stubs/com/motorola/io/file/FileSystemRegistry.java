/*
 * Stand-in for the Motorola phones' file API (com.motorola.io.file), a device's API that no
 * registry serves: the roots of the memory card, as the phone's JSR-75
 * registry lists them.
 */
package com.motorola.io.file;

import java.util.Enumeration;

public class FileSystemRegistry {
    public static Enumeration listRoots() {
        return javax.microedition.io.file.FileSystemRegistry.listRoots();
    }
}
