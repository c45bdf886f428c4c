/*
 * Builds and unpacks ZIP archives over the file streams of Jsr75FileUtil or SiemensFileUtil,
 * picked by Settings.storageMode, where 1 means Jsr75FileUtil. writeFiles calls writeFile once per
 * source file, all into one ZipWriter over the backend's writeStream, which must already be open.
 * extractEntries walks a ZipReader forward and hands each wanted entry to extractEntry, which
 * opens the backend's writeStream for that entry. readEntryNames and readEntry scan a stream once
 * and return the names or one entry's bytes. Progress is reported through Settings.
 */
package Centurion.fm;

import Centurion.lib.zip.ZipItem;
import Centurion.lib.zip.ZipReader;
import Centurion.lib.zip.ZipWriter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import multime.MultiME;

/**
 * Higher-level ZIP read/write operations.
 *
 * Wraps ZipReader and ZipWriter with file-system integration.
 */
public final class ZipArchive {

    /**
     * Add files to a new zip written to the shared write stream of
     * SiemensFileUtil/Jsr75FileUtil.  The zip writer is closed afterwards.
     */
    public static final void writeFiles(String[] realPaths, String[] names, int level)
        throws Exception, OutOfMemoryError {
        // Paths and entry names are paired by index, so unequal lengths throw before anything is
        // written.
        if (realPaths.length != names.length) {
            throw new Exception();
        }

        ZipWriter zipWriter;
        if (Settings.storageMode == 1) {
            // The backend's writeStream is used as it is, so the caller must open the target file
            // first.
            zipWriter = new ZipWriter(Jsr75FileUtil.writeStream);
        } else {
            zipWriter = new ZipWriter(SiemensFileUtil.writeStream);
        }

        try {
            // The writer gets method 8 and the caller's level before any entry is added.
            zipWriter.setMethod(8);
            zipWriter.setLevel(level);

            for (int fileIdx = 0; fileIdx < realPaths.length; fileIdx++) {
                // With several files, each step shows a cancellable dialog. A cancel closes the
                // writer, sets Settings.lastResult to -1 and returns. A single file only refreshes
                // the progress display.
                if (realPaths.length > 1) {
                    if (Settings.showProgress(Settings.texts[94], names[fileIdx], realPaths.length, fileIdx + 1)) {
                        zipWriter.close();
                        Settings.lastResult = -1;
                        return;
                    }
                } else {
                    Settings.updateProgress();
                }
                writeFile(zipWriter, realPaths[fileIdx], names[fileIdx]);
            }

            zipWriter.close();

        } catch (Exception e) {
            // Failures from writeFile are swallowed after the writer is closed, so the caller sees
            // a normal return.
            zipWriter.close();
        } catch (OutOfMemoryError oom) {
            zipWriter.close();
        }
    }

    /** Write a single file entry. */
    public static final void writeFile(ZipWriter zipWriter, String realPath, String entryName)
        throws Exception, OutOfMemoryError {
        // Copies one source file into a new entry. On any failure it finishes progress, closes the
        // entry and throws a plain Exception, so the original cause is lost.
        try {
            boolean exists;
            int fileSize;

            if (Settings.storageMode == 1) {
                exists = Jsr75FileUtil.openReadStream(realPath);
                fileSize = (int)Jsr75FileUtil.readConnection.fileSize();
            } else {
                exists = SiemensFileUtil.openReadStream(realPath);
                fileSize = (int)SiemensFileUtil.readConnection.fileSize();
            }

            // Missing or empty files get no entry. Both tests are evaluated because '|' does not
            // short-circuit.
            if (!exists | fileSize == 0) {
                Settings.finishProgress();
                return;
            }

            zipWriter.putEntry(new ZipItem(entryName));

            // Half of Settings.freeMemory() caps the buffer size. A file that fits is read in one
            // array; a larger one is read in full chunks plus a remainder.
            int chunkSize = Settings.freeMemory() / 2;

            if (fileSize <= chunkSize) {
                byte[] data = new byte[fileSize];
                if (Settings.storageMode == 1) {
                    Jsr75FileUtil.readStream.read(data);
                } else {
                    SiemensFileUtil.readStream.read(data);
                }
                zipWriter.write(data);
            } else {
                byte[] buf = new byte[chunkSize];
                int remainder = WidgetPainter.modulo(fileSize, chunkSize);

                // For a 10000-byte file and a 4000-byte chunk, this loop runs twice. An array
                // sized by the modulo result then takes what is left.
                for (int chunk = 1; chunk <= fileSize / chunkSize; chunk++) {
                    if (Settings.storageMode == 1) {
                        Jsr75FileUtil.readStream.read(buf);
                    } else {
                        SiemensFileUtil.readStream.read(buf);
                    }
                    zipWriter.write(buf);
                }
                if (remainder != 0) {
                    byte[] remData = new byte[remainder];
                    if (Settings.storageMode == 1) {
                        Jsr75FileUtil.readStream.read(remData);
                    } else {
                        SiemensFileUtil.readStream.read(remData);
                    }
                    zipWriter.write(remData);
                }
            }

            // finishProgress runs before closeEntry, both here and in the failure path.
            Settings.finishProgress();
            zipWriter.closeEntry();

        } catch (Exception | OutOfMemoryError e) {
            Settings.finishProgress();
            zipWriter.closeEntry();
            throw new Exception();
        }
    }

    /**
     * Read entry names from a zip entry stream.  Returns null on error.
     */
    public static final String[] readEntryNames(InputStream zipStream) {
        try {
            // The name array is sized by Settings.maxItems. An archive with more entries overruns
            // it, and the method returns null, as it does for any other failure.
            String[] names = new String[Settings.maxItems];
            int count = -1;
            ZipReader reader = new ZipReader(zipStream);

            ZipItem entry;
            while ((entry = reader.nextEntry()) != null) {
                ++count;
                names[count] = entry.getName();
            }
            reader.close();

            // count stays at -1 when there are no entries, so an empty archive also gives null.
            if (count == -1) {
                return null;
            }

            // The names are copied into an array of exactly count + 1 elements.
            String[] cropped = new String[count + 1];
            for (int i = 0; i <= count; ++i) {
                cropped[i] = names[i];
            }
            return cropped;

        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError oom) {
            return null;
        }
    }

    /**
     * Read all bytes of a named entry from a zip stream.  Returns null if
     * the entry is not found.
     */
    public static final byte[] readEntry(InputStream zipStream, String entryName) {
        try {
            // Entries are scanned in order until one name matches exactly. The reader is then read
            // in 1 KB pieces until it returns -1. An error also gives null, so null does not tell
            // a missing entry apart from a read failure.
            ZipReader reader = new ZipReader(zipStream);
            boolean found = false;

            ZipItem entry;
            while ((entry = reader.nextEntry()) != null) {
                if (entryName.equals(entry.getName())) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                reader.close();
                return null;
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = reader.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            reader.close();
            return out.toByteArray();

        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError oom) {
            return null;
        }
    }

    /**
     * Extract entries from a zip stream into a directory.
     *
     * @param zipStream  open input stream on the zip file
     * @param totalCount total number of entries (used for progress)
     * @param names      array of names to extract, or null for all
     * @param destDir    target directory
     * @return false if reading the archive failed
     */
    public static final boolean extractEntries(InputStream zipStream, int totalCount,
                                               String[] names, String destDir)
        throws Exception, OutOfMemoryError {
        // Returns false on any failure. A cancel in the dialog returns true, just like a full run.
        ZipReader reader = new ZipReader(zipStream);

        try {
            if (names == null) {
                // extract every entry
                for (int i = 0; i < totalCount; ++i) {
                    // totalCount must not exceed the number of entries in the archive. A null from
                    // nextEntry makes getName throw, and the method returns false.
                    ZipItem entry = reader.nextEntry();
                    String entryName = entry.getName();

                    if (totalCount > 1) {
                        if (Settings.showProgress(new StringBuffer().append(Settings.texts[80]).append(": ").append(Settings.fileNames[Settings.listTop + Settings.listCursor]).toString(), entryName, totalCount, i + 1)) {
                            reader.close();
                            return true;
                        }
                    } else {
                        Settings.updateProgress();
                    }
                    extractEntry(reader, destDir, entryName);
                }
            } else {
                // extract only named entries, in archive order
                for (int i = 0; i < names.length; ++i) {
                    // The reader only moves forward and is never reset between names, so names
                    // must be given in archive order. A name that comes before the previous match
                    // is never found, and each inner scan may use up to totalCount entries.
                    for (int j = 0; j < totalCount; ++j) {
                        ZipItem entry = reader.nextEntry();
                        String entryName = entry.getName();

                        if (entryName.equals(names[i])) {
                            if (totalCount > 1) {
                                // The dialog position is the index within names plus one, shown
                                // out of totalCount.
                                if (Settings.showProgress(new StringBuffer().append(Settings.texts[80]).append(": ").append(Settings.fileNames[Settings.listTop + Settings.listCursor]).toString(), entryName, totalCount, i + 1)) {
                                    reader.close();
                                    return true;
                                }
                            } else {
                                Settings.updateProgress();
                            }
                            extractEntry(reader, destDir, entryName);
                            break;
                        }
                    }
                }
            }

            reader.close();
            return true;

        } catch (Exception e) {
            reader.close();
            return false;
        } catch (OutOfMemoryError oom) {
            reader.close();
            return false;
        }
    }

    /** Extract a single zip entry to the file system. */
    public static final void extractEntry(ZipReader reader, String destDir, String entryName)
        throws Exception, OutOfMemoryError {
        // Names ending in '/' return without calling Settings.finishFile, unlike the other two
        // early exits.
        if (entryName.endsWith("/")) {
            return; // directory entry, skip
        }

        // Absolute names and names with a ".." segment are skipped, the same rule RarArchive
        // applies.
        if (!isRelativeName(entryName)) {
            Settings.finishFile();
            return;
        }

        boolean ready;
        if (Settings.storageMode == 1) {
            // Opens the backend's writeStream for destDir plus entryName. A false result skips the
            // entry.
            ready = Jsr75FileUtil.openWriteCreatingDirs(destDir, entryName);
        } else {
            ready = SiemensFileUtil.openWriteWithDirs(destDir, entryName);
        }

        if (!ready) {
            Settings.finishFile();
            return;
        }

        byte[] buf = new byte[1024];
        int n;
        // Copies in pieces of up to 1024 bytes until the reader returns -1.
        while ((n = reader.read(buf)) != -1) {
            if (Settings.storageMode == 1) {
                Jsr75FileUtil.writeStream.write(buf, 0, n);
            } else {
                SiemensFileUtil.writeStream.write(buf, 0, n);
            }
        }

        // Runs after the copy whether or not any bytes were written.
        Settings.finishFile();
    }

    static {
        // Passes this class's key to MultiME.classLoaded.
        MultiME.classLoaded("Centurion.fm.f");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("Centurion.fm.f");
    }

    public static void staticSuperCleaningRoutine() {}

    /** True if the entry name has no leading separator and no ".." segment. */
    private static boolean isRelativeName(String name) {
        // Works the same way as RarArchive.isRelativeName: the i == len step checks the final
        // segment, and only segments that are exactly ".." are refused.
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
}
