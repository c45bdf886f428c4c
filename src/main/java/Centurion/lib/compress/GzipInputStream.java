package Centurion.lib.compress;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import multime.MultiME;

/** Reads a GZ stream: the JDK's GZIPInputStream. */
public class GzipInputStream extends GZIPInputStream
{
    static {
        MultiME.classLoaded("Centurion.lib.compress.GzipInputStream");
    }

    /**
     * The JDK reads the gzip header from in inside this constructor, so a bad or empty stream
     * fails here with an IOException, before any read call.
     */
    public GzipInputStream(InputStream in) throws IOException
    {
        super(in);
    }

    /**
     * Repeats the registration the static initializer makes, under the same class name.
     */
    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("Centurion.lib.compress.GzipInputStream");
    }

    public static void staticSuperCleaningRoutine() {}
}
