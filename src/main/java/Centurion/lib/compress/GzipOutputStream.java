package Centurion.lib.compress;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import multime.MultiME;

/** Writes a GZ stream: the JDK's GZIPOutputStream. */
public class GzipOutputStream extends GZIPOutputStream
{
    static {
        MultiME.classLoaded("Centurion.lib.compress.GzipOutputStream");
    }

    /**
     * The JDK writes the gzip header to out inside this constructor, so a failing stream throws
     * here rather than on the first write.
     */
    public GzipOutputStream(OutputStream out) throws IOException
    {
        super(out);
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("Centurion.lib.compress.GzipOutputStream");
    }

    public static void staticSuperCleaningRoutine() {}
}
