package Centurion.lib.zip;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import multime.MultiME;

/**
 * Reads a ZIP stream entry by entry: the JDK's ZipInputStream, with names
 * in CP866 as the phones wrote them (entries flagged UTF-8 stay UTF-8).
 */
public class ZipReader extends ZipInputStream
{
    static {
        MultiME.classLoaded("Centurion.lib.zip.ZipReader");
    }

    public ZipReader(InputStream in)
    {
        super(in, Charset.forName("IBM866"));
    }

    /** The next entry, null at the end of the archive. */
    public ZipItem nextEntry() throws IOException
    {
        return (ZipItem) getNextEntry();
    }

    protected ZipEntry createZipEntry(String name)
    {
        return new ZipItem(name);
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("Centurion.lib.zip.ZipReader");
    }

    public static void staticSuperCleaningRoutine() {}
}
