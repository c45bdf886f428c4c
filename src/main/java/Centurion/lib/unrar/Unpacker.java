package Centurion.lib.unrar;

import Centurion.fm.RarArchive;

import com.github.junrar.rarfile.BaseBlock;
import com.github.junrar.rarfile.BlockHeader;
import com.github.junrar.rarfile.FileHeader;
import com.github.junrar.unpack.ComprDataIO;
import com.github.junrar.unpack.Unpack;
import com.github.junrar.unpack.decode.Compress;

import multime.MultiME;

/**
 * The low-level RAR 1.5-4.x decoder that RarArchive drives: RarArchive
 * reads the block headers itself, sets unpackedSize and calls
 * unpack(version, solid) with the stream at the packed data. The decoding is
 * junrar's unpack engine; its reads and writes go through
 * RarArchive.readBuffer/writeBuffer, on inputBuffer/outputBuffer.
 */
public class Unpacker
{
    static {
        MultiME.classLoaded("Centurion.lib.unrar.Unpacker");
    }

    /** The buffer RarArchive.readBuffer fills. */
    public static byte[] inputBuffer;

    /** The buffer RarArchive.writeBuffer writes out. */
    public static byte[] outputBuffer;

    /** Size of the file the next unpack call decodes. */
    public int unpackedSize;

    private Unpack unpack;
    private byte[] window;

    /**
     * Gets the decoder ready for an archive. buf is the caller's read buffer;
     * the decoder keeps a window of its own (4 MB, as RAR 2.9 needs),
     * made at the first unpack.
     */
    public void init(byte[] buf, int size)
    {
        // A fresh Unpack per archive drops any solid state left from the previous one; buf and
        // size are not kept.
        unpack = new Unpack(new DataIO());
        window = null;
    }

    /** Decodes one file; solid keeps the previous file's window and tables. */
    public void unpack(int version, boolean solid) throws Exception
    {
        // The window is allocated on the first unpack only and reused afterwards. A non-solid file
        // reinitializes it, while a solid one keeps the previous file's contents.
        if (window == null) {
            window = new byte[Compress.MAXWINSIZE];
            unpack.init(window);
        } else if (!solid) {
            unpack.init(window);
        }
        // Must be set before doUnpack, from the size RarArchive stored in unpackedSize.
        unpack.setDestSize(unpackedSize);
        unpack.doUnpack(version, solid);
    }

    /**
     * After this, init must be called again before unpack, since unpack is null.
     */
    public void free()
    {
        if (unpack != null) {
            unpack.cleanUp();
        }
        unpack = null;
        window = null;
        inputBuffer = null;
        outputBuffer = null;
    }

    /** junrar's data I/O, handed on to RarArchive's callbacks. */
    private static final class DataIO extends ComprDataIO
    {
        private final FileHeader header;

        DataIO()
        {
            // No archive is given; all reads and writes go through the overrides below.
            super(null);
            header = compressedHeader();
        }

        public int unpRead(byte[] addr, int offset, int count)
        {
            // The shared static buffers point at junrar's arrays only for the length of this
            // callback, and RarArchive works on them with offset and count.
            inputBuffer = addr;
            return RarArchive.readBuffer(offset, count);
        }

        public void unpWrite(byte[] addr, int offset, int count)
        {
            outputBuffer = addr;
            RarArchive.writeBuffer(offset, count);
        }

        /** Unpack asks for the method only, to tell stored data (0x30). */
        public FileHeader getSubHeader()
        {
            return header;
        }

        /**
         * No dictionary size is refused here, since the window is always MAXWINSIZE.
         */
        public long getMaxDictionarySize()
        {
            return Long.MAX_VALUE;
        }

        /** A file header of a compressed (method 0x33) entry named "x". */
        private static FileHeader compressedHeader()
        {
            byte[] base = {0, 0, 0x74, 0, 0, 33, 0};
            byte[] file = new byte[22];
            file[14] = 0x33;
            file[15] = 1;
            file[21] = 'x';
            // A construction failure becomes an unchecked error, so creating DataIO fails at once
            // instead of later inside Unpack.
            try {
                return new FileHeader(new BlockHeader(new BaseBlock(base), new byte[4]), file);
            } catch (Exception e) {
                throw new IllegalStateException(e.toString());
            }
        }
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("Centurion.lib.unrar.Unpacker");
    }

    public static void staticSuperCleaningRoutine()
    {
        inputBuffer = null;
        outputBuffer = null;
    }
}
