package Centurion.lib.tar;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

import multime.MultiME;

/** Reads a TAR stream entry by entry through commons-compress. */
public class TarReader
{
    static {
        MultiME.classLoaded("Centurion.lib.tar.TarReader");
    }

    private final TarArchiveInputStream in;

    public TarReader(InputStream in)
    {
        this.in = new TarArchiveInputStream(in, "UTF-8");
    }

    /** The next entry's header, null at the end of the archive. */
    public TarHeader getNextEntry() throws IOException
    {
        TarArchiveEntry entry = in.getNextEntry();
        if (entry == null) {
            return null;
        }
        TarHeader header = new TarHeader(entry.getName());
        header.setSize(entry.getSize());
        return header;
    }

    /** Reads the current entry's data; -1 at its end. */
    public int read(byte[] b) throws IOException
    {
        return in.read(b, 0, b.length);
    }

    public void close() throws IOException
    {
        in.close();
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("Centurion.lib.tar.TarReader");
    }

    public static void staticSuperCleaningRoutine() {}
}
