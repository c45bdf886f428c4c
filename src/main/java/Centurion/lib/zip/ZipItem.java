package Centurion.lib.zip;

import java.util.zip.ZipEntry;

import multime.MultiME;

/** A ZIP entry: the JDK's ZipEntry under the name ZipArchive uses. */
public class ZipItem extends ZipEntry
{
    static {
        MultiME.classLoaded("Centurion.lib.zip.ZipItem");
    }

    /**
     * The JDK rejects a null name and one longer than 0xFFFF bytes.
     */
    public ZipItem(String name)
    {
        super(name);
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("Centurion.lib.zip.ZipItem");
    }

    public static void staticSuperCleaningRoutine() {}
}
