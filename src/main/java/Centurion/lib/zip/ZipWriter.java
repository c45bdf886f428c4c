package Centurion.lib.zip;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipOutputStream;

import multime.MultiME;

/**
 * Writes a ZIP stream: the JDK's ZipOutputStream (setMethod, setLevel,
 * write, closeEntry, close), with names in CP866.
 */
public class ZipWriter extends ZipOutputStream
{
    static {
        MultiME.classLoaded("Centurion.lib.zip.ZipWriter");
    }

    public ZipWriter(OutputStream out)
    {
        super(out, Charset.forName("IBM866"));
    }

    /** Start a new entry; its data follows through write. */
    public void putEntry(ZipItem entry) throws IOException
    {
        putNextEntry(entry);
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("Centurion.lib.zip.ZipWriter");
    }

    public static void staticSuperCleaningRoutine() {}
}
