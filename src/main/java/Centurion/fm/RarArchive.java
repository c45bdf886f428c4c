package Centurion.fm;

import Centurion.lib.unrar.Unpacker;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import multime.MultiME;

/**
 * RAR archive reader.
 *
 * Provides methods to count the files in a RAR archive and extract its
 * contents to a destination directory.  The static streams are shared
 * with the unpacker through the static read/write callback helpers
 * (Unpacker.inputBuffer / Unpacker.outputBuffer).
 */
public final class RarArchive {

    /**
     * Shared with readBuffer. It holds the archive stream at the current entry's data while the
     * unpacker runs, and is nulled once either walk ends.
     */
    private static InputStream inputStream = null;
    /**
     * Shared with writeBuffer. It points at the entry file being written during extractArchive and
     * is null at other times.
     */
    private static OutputStream outputStream = null;

    /** Count the files in a RAR archive; 0 if there are more than maxItems. */
    public static final int countFiles(String archivePath) {
        // Returns the number of non-directory entries. It returns 0 when the signature check
        // fails, when an exception or OutOfMemoryError occurs, or when the count passes
        // Settings.maxItems. Entries with the directory bit set are stepped over and never
        // counted.
        StreamConnection sc = null;
        Unpacker decoder = new Unpacker();
        int fileCount = 0;

        try {
            byte[] buf = new byte[32768];
            int offset = 0;
            int available = 0;
            // hdr holds a 32-byte block header and then the entry name. A name length above 256
            // ends the walk.
            byte[] hdr = new byte[256];

            sc = (StreamConnection)Connector.open(new StringBuffer().append("file:///").append(archivePath).toString());
            inputStream = sc.openInputStream();

            // When available() reports 0, the stream is skipped as far as it will go and the
            // skipped count is used as the archive length. The stream is then reopened to return
            // to the start. A length of 0 leaves the loop below with nothing to do.
            available = inputStream.available();
            if (available == 0) {
                available = (int)inputStream.skip(268435455);
                if (available > 0) {
                    inputStream.close();
                    inputStream = sc.openInputStream();
                } else {
                    available = 0;
                }
            }
            // If fewer than 7 bytes can be read, or the first three bytes differ from the fixed
            // signature values, the file is rejected before the decoder is set up.
            if (inputStream.read(hdr, 0, 7) < 7 || hdr[0] != 82 || hdr[1] != 97 || hdr[2] != 114) {
                sc.close();
                inputStream.close();
                fileCount = 0;
                return fileCount;
            }

            decoder.init(buf, buf.length);

            // The first block header read sits 20 bytes into the file. The loop stops once fewer
            // than 10 bytes remain before the measured length.
            offset = 20;
            while (offset < available - 10) {
                int n = 0;
                int n2 = 0;
                int n3 = 0;
                int n6 = 0;
                int n7 = 0;
                // The stream only moves forward, so each block is reached by reopening it and
                // skipping to the block's absolute offset.
                inputStream.close();
                inputStream = sc.openInputStream();
                inputStream.skip(offset);
                if (inputStream.read(hdr, 0, 32) < 32) {
                    break;
                }
                // block header: header size, packed size, name length, attributes
                n = hdr[5] & 255;
                // Fields are little-endian: the low byte is added as is and each higher byte is
                // shifted by 8, 16 or 24 bits. For example, bytes 0x28 0x00 give a header size of
                // 40.
                n += (hdr[6] & 255) << 8;
                n2 = hdr[7] & 255;
                n2 += (hdr[8] & 255) << 8;
                n2 += (hdr[9] & 255) << 16;
                n2 += (hdr[10] & 255) << 24;
                n6 = hdr[26] & 255;
                n6 += (hdr[27] & 255) << 8;
                if (n6 > hdr.length) {
                    break;
                }
                n7 = hdr[28] & 255;
                inputStream.read(hdr, 0, n6);
                // n3 is the absolute start of the entry data. With offset 20, header size 40 and
                // packed size 1000, the data starts at 60 and the next block at 1060.
                n3 = n + offset;
                // Bit 0x10 of the attribute byte marks a directory entry.
                if ((n7 & 16) != 0) {
                    // directory entry
                    offset = n3 + n2;
                } else {
                    ++fileCount;
                    // Going past Settings.maxItems reports 0, not a partial count.
                    if (fileCount > Settings.maxItems) {
                        fileCount = 0;
                        break;
                    }
                    inputStream.close();
                    inputStream = sc.openInputStream();
                    inputStream.skip(n3);
                    offset = n3 + n2;
                }
            }

        } catch (Exception e) {
            // Any failure inside the walk, such as a header that runs past the end or an I/O
            // error, yields 0.
            fileCount = 0;
        } catch (OutOfMemoryError oom) {
            fileCount = 0;
        }

        // Closing sits in its own try so that a stream or connection left null by an early failure
        // cannot throw out of the method.
        try {
            inputStream.close();
            sc.close();
        } catch (Exception e2) {
            // ignore
        }

        inputStream = null;
        decoder.free();
        return fileCount;
    }

    /** Extract a RAR archive. totalFiles is the count for the progress dialog. */
    public static final boolean extractArchive(String archivePath, int totalFiles) {
        // Returns true once the walk ends, including when the user cancels in the progress dialog.
        // Returns false, after closing what was opened, if the destination directory cannot be
        // made, the signature check fails, or an exception or OutOfMemoryError occurs.
        Unpacker decoder = new Unpacker();
        StreamConnection sc = null;
        StreamConnection outputStreamConn = null;

        try {
            byte[] buf = new byte[32768];
            int offset = 0;
            int available = 0;
            byte[] hdr = new byte[256];

            sc = (StreamConnection)Connector.open(new StringBuffer().append("file:///").append(archivePath).toString());
            inputStream = sc.openInputStream();

            // The destination drops the last four characters of the path, so "/card/pics.rar"
            // becomes "/card/pics" before Settings.resolveDir adjusts it.
            String destDir = archivePath.substring(0, archivePath.length() - 4);
            destDir = Settings.resolveDir(destDir);
            boolean made;
            // Settings.storageMode selects the file API: 1 goes through Jsr75FileUtil, and any
            // other value goes through SiemensFileUtil.
            if (Settings.storageMode == 1) {
                made = Jsr75FileUtil.mkdir(destDir);
            } else {
                made = SiemensFileUtil.makeDirectory(destDir);
            }
            if (!made) {
                sc.close();
                inputStream.close();
                return false;
            }

            // This length probe and the signature check below work the same way as in countFiles.
            available = inputStream.available();
            if (available == 0) {
                available = (int)inputStream.skip(268435455);
                if (available > 0) {
                    inputStream.close();
                    inputStream = sc.openInputStream();
                } else {
                    available = 0;
                }
            }
            if (inputStream.read(hdr, 0, 7) < 7 || hdr[0] != 82 || hdr[1] != 97 || hdr[2] != 114) {
                sc.close();
                inputStream.close();
                return false;
            }

            decoder.init(buf, buf.length);

            offset = 20;
            int fileNum = 0;

            while (offset < available - 10) {
                int n = 0;
                int n2 = 0;
                int n3 = 0;
                int n4 = 0;
                int n5 = 0;
                int n7 = 0;
                int n8 = 0;
                String name = null;

                inputStream.close();
                inputStream = sc.openInputStream();
                inputStream.skip(offset);
                if (inputStream.read(hdr, 0, 32) < 32) {
                    break;
                }

                // block header: flags, header size, packed size, unpacked size,
                // version, name length, attributes
                n = hdr[3] & 255;
                // Unlike countFiles, this walk also reads the flags at bytes 3-4, the unpacked
                // size at bytes 11-14, and one byte at offset 24 that is later passed to unpack.
                n += (hdr[4] & 255) << 8;
                n2 = hdr[5] & 255;
                n2 += (hdr[6] & 255) << 8;
                n3 = hdr[7] & 255;
                n3 += (hdr[8] & 255) << 8;
                n3 += (hdr[9] & 255) << 16;
                n3 += (hdr[10] & 255) << 24;
                n4 = hdr[11] & 255;
                n4 += (hdr[12] & 255) << 8;
                n4 += (hdr[13] & 255) << 16;
                n4 += (hdr[14] & 255) << 24;
                n5 = hdr[24] & 255;
                n7 = hdr[26] & 255;
                n7 += (hdr[27] & 255) << 8;
                if (n7 > hdr.length) {
                    break;
                }
                n8 = hdr[28] & 255;
                inputStream.read(hdr, 0, n7);

                // n9 is the absolute start of the entry data, and n9 plus the packed size n3 is
                // the start of the next block.
                int n9 = n2 + offset;
                if ((n8 & 16) != 0) {
                    // directory entry
                    offset = n9 + n3;
                    continue;
                }

                hdr[n7] = 0;
                // The name bytes are decoded as CP866. Backslashes are then turned into '/', so
                // the path check and the file creation see only one kind of separator.
                name = decodeName(hdr, 0, n7);
                name = name.replace('\\', '/');

                // fileNum counts only file entries, as countFiles does, so the dialog shows
                // fileNum out of totalFiles. A true result from showProgress means cancel; it ends
                // the walk, and the method still returns true.
                ++fileNum;
                if (Settings.showProgress(new StringBuffer().append(Settings.texts[80]).append(": ").append(Settings.fileNames[Settings.listTop + Settings.listCursor]).toString(), name, totalFiles, fileNum)) {
                    break;
                }
                // Names that begin with a separator or contain a ".." segment, and names whose
                // file cannot be created under destDir, are skipped by jumping over their header
                // and packed data.
                if (isRelativeName(name) && createEntryFile(destDir, name)) {
                    // destDir and the entry name are joined with nothing added between them.
                    outputStreamConn = (StreamConnection)Connector.open(new StringBuffer().append("file:///").append(destDir).append(name).toString());
                    outputStream = outputStreamConn.openOutputStream();
                    // Reopening and skipping to n9 puts the shared inputStream at the packed data,
                    // which is where readBuffer reads from during unpack.
                    inputStream.close();
                    inputStream = sc.openInputStream();
                    inputStream.skip(n9);
                    // The unpacked size from the header is put on the decoder before unpack runs.
                    decoder.unpackedSize = n4;
                    // offset is moved to the next block before the copy, so the next iteration
                    // does not depend on how far the copy reads.
                    offset = n9 + n3;

                    // Equal packed and unpacked sizes, or an unpacked size of zero or less, are
                    // treated as a stored entry. An entry of 70000 bytes is copied as 32768, 32768
                    // and then 4464 bytes.
                    if (n4 == n3 || n4 <= 0) {
                        // stored entry: copy as is
                        int remaining = n4;
                        while (remaining > 0) {
                            int chunk = remaining >= buf.length ? buf.length : remaining;
                            inputStream.read(buf, 0, chunk);
                            outputStream.write(buf, 0, chunk);
                            remaining -= chunk;
                        }
                    } else {
                        // Other entries go to Unpacker together with the byte from header offset
                        // 24 and whether bit 0x10 of the flags is set.
                        decoder.unpack(n5, (n & 16) != 0);
                    }

                    // Each entry's output is closed before the next block, so at most one output
                    // connection is open at a time.
                    outputStream.close();
                    outputStreamConn.close();
                } else {
                    // This equals n9 + n3, the start of the next block.
                    offset += n2 + n3;
                }
            }

            // The shared fields are cleared and the decoder is freed on every way out: normal end,
            // exception and out of memory.
            outputStream = null;
            inputStream.close();
            sc.close();
            inputStream = null;
            decoder.free();
            return true;

        } catch (Exception e) {
            // The nested tries let a null outputStream or connection, as happens when no entry was
            // opened yet, fail without stopping the input from being closed.
            try {
                outputStream.close();
                outputStreamConn.close();
            } catch (Exception e2) {
                // ignore
            }
            outputStream = null;
            try {
                inputStream.close();
                sc.close();
            } catch (Exception e3) {
                // ignore
            }
            inputStream = null;
            decoder.free();
            return false;
        } catch (OutOfMemoryError oom) {
            try {
                outputStream.close();
                outputStreamConn.close();
            } catch (Exception e2) {
                // ignore
            }
            outputStream = null;
            try {
                inputStream.close();
                sc.close();
            } catch (Exception e3) {
                // ignore
            }
            inputStream = null;
            decoder.free();
            return false;
        }
    }

    /** Decode a CP866 file name; unsupported upper-half bytes become spaces. */
    static final String decodeName(byte[] data, int off, int len) {
        // Bytes below 128 pass through unchanged. Each upper-half byte becomes one char, and the
        // shared +1024 moves the per-range offsets into the Cyrillic block. For example, 0x80
        // gives 128 - 112 + 1024 = 0x410.
        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            int c = data[off + i] & 255;
            if (c >= 128) {
                if (c < 176) {
                    // 0x80-0xAF -> 0x410-0x43F
                    c -= 112;
                } else if (c >= 224 && c < 240) {
                    // 0xE0-0xEF -> 0x440-0x44F
                    c -= 160;
                } else if (c == 240) {
                    // Ё -> 0x401
                    c = 1;
                } else if (c == 241) {
                    // ё -> 0x451
                    c = 81;
                } else {
                    // space
                    c = -992;
                }
                // For the last branch, the -992 makes this addition yield 32, so bytes 176-223 and
                // 242-255 become spaces.
                c += 1024;
            }
            chars[i] = (char)c;
        }
        return new String(chars);
    }

    /** True if the entry name has no leading separator and no ".." segment. */
    private static boolean isRelativeName(String name) {
        // Letting i run one past the end closes the last segment, so "a/.." is refused just like
        // "../a". Only segments that are exactly two dots are refused, so "..a" and an empty name
        // both pass.
        int len = name.length();
        if (len > 0 && (name.charAt(0) == '/' || name.charAt(0) == '\\')) {
            return false;
        }
        int start = 0;
        for (int i = 0; i <= len; i++) {
            if (i == len || name.charAt(i) == '/' || name.charAt(i) == '\\') {
                if (i - start == 2 && name.charAt(start) == '.' && name.charAt(start + 1) == '.') {
                    return false;
                }
                start = i + 1;
            }
        }
        return true;
    }

    static final boolean createEntryFile(String destDir, String name) {
        // Chooses the backend by Settings.storageMode, with 1 meaning Jsr75FileUtil. A false
        // result makes extractArchive skip the entry.
        if (Settings.storageMode == 1) {
            return Jsr75FileUtil.createWithDirs(destDir, name);
        }
        return SiemensFileUtil.createPath(destDir, name);
    }

    /** Static callback: read up to n bytes into Unpacker.inputBuffer from the shared inputStream. */
    public static final int readBuffer(int bufOff, int n) {
        try {
            // Reads into Unpacker.inputBuffer from wherever the shared stream currently stands.
            // I/O errors are swallowed, and n is returned whatever read delivered.
            inputStream.read(Unpacker.inputBuffer, bufOff, n);
        } catch (Exception e) {
            // ignore
        }
        return n;
    }

    /** Static callback: write n bytes from Unpacker.outputBuffer to the shared outputStream. */
    public static final void writeBuffer(int bufOff, int n) {
        try {
            // Writes into the entry file that extractArchive opened last. Errors are swallowed.
            outputStream.write(Unpacker.outputBuffer, bufOff, n);
        } catch (Exception e) {
            // ignore
        }
    }

    static {
        // Passes a fixed key to MultiME.classLoaded and starts both shared streams at null.
        MultiME.classLoaded("Centurion.fm.e");
        inputStream = null;
        outputStream = null;
    }

    public static void staticClinitSuperClone() {
        // Does the same work as the static initializer when called directly.
        MultiME.classLoaded("Centurion.fm.e");
        inputStream = null;
        outputStream = null;
    }

    public static void staticSuperCleaningRoutine() {
        // Drops both shared stream references without closing them.
        inputStream = null;
        outputStream = null;
    }
}
