package Centurion.lib.tar;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

import multime.MultiME;

/**
 * Writes a TAR stream through commons-compress: each entry's data must be
 * exactly the size its header gives. Long names are written as POSIX
 * (pax) headers, names in UTF-8.
 */
public class TarWriter
{
    static {
        MultiME.classLoaded("Centurion.lib.tar.TarWriter");
    }

    private final TarArchiveOutputStream out;

    public TarWriter(OutputStream out)
    {
        this.out = new TarArchiveOutputStream(out, "UTF-8");
        this.out.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
    }

    public void putNextEntry(TarHeader header) throws IOException
    {
        TarArchiveEntry entry = new TarArchiveEntry(header.getPath());
        entry.setSize(header.getSize());
        out.putArchiveEntry(entry);
    }

    public void write(byte[] b) throws IOException
    {
        out.write(b, 0, b.length);
    }

    public void closeEntry() throws IOException
    {
        out.closeArchiveEntry();
    }

    /** Ends the archive and closes the stream under it. */
    public void close() throws IOException
    {
        out.close();
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("Centurion.lib.tar.TarWriter");
    }

    public static void staticSuperCleaningRoutine() {}
}
