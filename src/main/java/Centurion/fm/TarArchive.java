/*
 * Builds tar archives from stored files, and lists or unpacks the entries of a tar input stream.
 * writeFiles wraps the open write stream of Jsr75FileUtil or SiemensFileUtil, chosen by
 * Settings.storageMode, and calls writeFile for each file; writeFile reads the source through that
 * class's static read stream. On the reading side, readEntryNames checks a whole archive and
 * returns its names. extractEntries walks the entries in order and passes each chosen one to
 * extractFile, which writes it below a target directory unless its name holds a ".." segment.
 */
package Centurion.fm;

import java.io.InputStream;

import multime.MultiME;

public final class TarArchive
{
    static {
        MultiME.classLoaded("Centurion.fm.b");
    }

    /**
     * fileList and shortNames run in parallel: entry i stores fileList[i] under the name
     * shortNames[i]. Arrays of different lengths throw before anything is written.
     */
    public static final void writeFiles(String[] fileList, String[] shortNames, String prefix) throws Exception, OutOfMemoryError
    {
        Centurion.lib.tar.TarWriter z;
        
        if (fileList.length != shortNames.length) throw new Exception();
    
        if (Settings.storageMode == 1) {
            z = new Centurion.lib.tar.TarWriter(Jsr75FileUtil.writeStream);
        } else {
            z = new Centurion.lib.tar.TarWriter(SiemensFileUtil.writeStream);
        }
        
        try {
            for (int i = 0; i < fileList.length; i++) {
                // With several files, showProgress gets text 94, the short name and the position,
                // and a true return cancels: the writer is closed and Settings.lastResult is set
                // to -1. With a single file only the progress is updated.
                if (fileList.length > 1) {
                    if (Settings.showProgress(Settings.texts[94], shortNames[i], fileList.length, i + 1)) {
                        z.close();
                        Settings.lastResult = -1;
                        return;
                    }
                } else {
                    Settings.updateProgress();
                }
                writeFile(z, fileList[i], shortNames[i], prefix);
            }
            z.close();
        } catch (Exception e) {
            // Errors from writeFile end the loop here and are not rethrown, so the caller sees a
            // normal return with the entries written so far.
            z.close();
        } catch (OutOfMemoryError e) {
            z.close();
        }
    }

    /**
     * Adds one entry whose header carries shortName, prefix and the file size, then copies the
     * file in chunks of half the free memory, as GzipArchive does. A file that cannot be opened,
     * or is empty, is left out with no header.
     */
    public static final void writeFile(Centurion.lib.tar.TarWriter z, String selectedFile, String shortName, String prefix) throws Exception, OutOfMemoryError
    {
        try {
            int i, x;
            boolean a;

            if (Settings.storageMode == 1) {
                a = Jsr75FileUtil.openReadStream(selectedFile);
                x = (int) Jsr75FileUtil.readConnection.fileSize();
            } else {
                a = SiemensFileUtil.openReadStream(selectedFile);
                x = (int) SiemensFileUtil.readConnection.fileSize();
            }
            
            // Skip files that could not be opened or are empty
            if (!a | x == 0) {
                Settings.finishProgress();
                return;
            }

            Centurion.lib.tar.TarHeader h = new Centurion.lib.tar.TarHeader(shortName);
            h.setPrefix(prefix);
            h.setSize(x);
            z.putNextEntry(h);
        
            int chunk = Settings.freeMemory() / 2;
            byte[] b = null;

            if (x <= chunk) {
                b = new byte[x];
                if (Settings.storageMode == 1) {
                    Jsr75FileUtil.readStream.read(b);
                } else {
                    SiemensFileUtil.readStream.read(b);
                }
                z.write(b);
            } else {
                b = new byte[chunk];
                int remainder = WidgetPainter.modulo(x, chunk);

                for (i = 1; i <= x / chunk; i++) {
                    if (Settings.storageMode == 1) {
                        Jsr75FileUtil.readStream.read(b);
                    } else {
                        SiemensFileUtil.readStream.read(b);
                    }
                    z.write(b);
                }
                if (remainder != 0) {
                    byte[] v_1 = new byte[remainder];
                    if (Settings.storageMode == 1) {
                        Jsr75FileUtil.readStream.read(v_1);
                    } else {
                        SiemensFileUtil.readStream.read(v_1);
                    }
                    z.write(v_1);
                }
            }
            Settings.finishProgress();
            
            // The entry is closed only after all x bytes announced in its header have been passed
            // to the writer.
            z.closeEntry();
        } catch (Exception | OutOfMemoryError e) {
            Settings.finishProgress();
            z.closeEntry();
            throw new Exception();
        }
    }
    
    /**
     * Returns the entry names in archive order. Returns null when the archive has no entries, when
     * an entry's size is negative or above cut, when a name is exactly 100 characters, when there
     * are more than Settings.maxItems entries, or when reading fails. Three valid entries leave
     * ptr at 2 and give an array of three.
     */
    public static final String[] readEntryNames(InputStream z, int cut)
    {
        try {
            String[] b = new String[Settings.maxItems];
            int ptr = -1;

            Centurion.lib.tar.TarReader reader = new Centurion.lib.tar.TarReader(z);
            Centurion.lib.tar.TarHeader header;
            
            while ((header = reader.getNextEntry()) != null) {
                ptr++;
                b[ptr] = header.getName();
                // Reject the archive on an invalid size or an over-long name
                if (header.getSize() < 0 | header.getSize() > cut | b[ptr].length() == 100) {
                    ptr = -1;
                    break;
                }
            }
            reader.close();
            
            if (ptr == -1) return null;
            
            String[] q = new String[ptr + 1];
            for (int j = 0; j <= ptr; j++) q[j] = b[j];
            return q;
            
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
    
    /**
     * With selected null, the first limit entries are extracted in order. Otherwise each selected
     * name is searched for among at most limit further entries, and the first match is extracted.
     * The reader never rewinds, so names must come in archive order, and a search that runs past
     * the last entry gets a null header and ends in false. A cancel in showProgress returns true,
     * the same as success.
     */
    public static final boolean extractEntries(InputStream z, int limit, String[] selected, String destDir) throws Exception, OutOfMemoryError
    {
        Centurion.lib.tar.TarReader reader = new Centurion.lib.tar.TarReader(z);
        Centurion.lib.tar.TarHeader header;
        String fileName;

        try {
            if (selected == null) {
                for (int i = 0; i < limit; i++) {
                    header = reader.getNextEntry();
                    fileName = header.getName();
                    if (limit > 1) {
                        if (Settings.showProgress(Settings.texts[80] + ": " + Settings.fileNames[Settings.listTop + Settings.listCursor], fileName, limit, i + 1)) {
                            reader.close();
                            return true;
                        }
                    } else {
                        Settings.updateProgress();
                    }
                    TarArchive.extractFile(reader, destDir, fileName);
                }
            } else {
                for (int i = 0; i < selected.length; i++) {
                    for (int j = 0; j < limit; j++) {
                        header = reader.getNextEntry();
                        fileName = header.getName();
                        if (!fileName.equals(selected[i])) continue;
                        if (limit > 1) {
                            // Here i + 1 counts selected names while limit counts archive entries,
                            // so the shown total is the entry count, not the size of the
                            // selection.
                            if (Settings.showProgress(Settings.texts[80] + ": " + Settings.fileNames[Settings.listTop + Settings.listCursor], fileName, limit, i + 1)) {
                                reader.close();
                                return true;
                            }
                        } else {
                            Settings.updateProgress();
                        }
                        TarArchive.extractFile(reader, destDir, fileName);
                        break;
                    }
                }
            }         
            reader.close();
            return true;
        } catch (Exception e) {
            reader.close();
            return false;
        } catch (OutOfMemoryError e) {
            reader.close();
            return false;
        }
    }
    
    /**
     * Directory entries are skipped without any call. A name with a ".." segment, or a destination
     * that cannot be opened, ends the method after finishFile without reading the entry's data.
     * Otherwise the data is copied in 1024-byte blocks until the reader returns -1.
     */
    public static final void extractFile(Centurion.lib.tar.TarReader z, String destDir, String fileName) throws Exception, OutOfMemoryError
    {
        if (fileName.endsWith("/")) return;
        if (hasParentSegment(fileName)) {
            Settings.finishFile();
            return;
        }
        if (Settings.storageMode == 1) {
            if (!Jsr75FileUtil.openWriteCreatingDirs(destDir, fileName)) {
                Settings.finishFile();
                return;
            }
        } else {
            if (!SiemensFileUtil.openWriteWithDirs(destDir, fileName)) {
                Settings.finishFile();
                return;
            }
        }
        
        byte[] buffer = new byte[1024];
        int len;
        while ((len = z.read(buffer)) != -1) {
            if (Settings.storageMode == 1) {
                Jsr75FileUtil.writeStream.write(buffer, 0, len);
            } else {
                SiemensFileUtil.writeStream.write(buffer, 0, len);
            }
        }
        Settings.finishFile();
    }

    /**
     * Splits name on '/' and '\\' and reports whether any segment is exactly "..". For "x/../y"
     * the segment from 2 to 4 is "..", so it returns true; "..a" and "a.." do not match. Letting i
     * reach len closes the last segment, which has no trailing separator.
     */
    private static boolean hasParentSegment(String name)
    {
        int start = 0;
        int len = name.length();
        for (int i = 0; i <= len; i++) {
            if (i == len || name.charAt(i) == '/' || name.charAt(i) == '\\') {
                if (i - start == 2 && name.charAt(start) == '.' && name.charAt(start + 1) == '.') return true;
                start = i + 1;
            }
        }
        return false;
    }

    /**
     * Repeats the static initializer's call.
     */
    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("Centurion.fm.b");
    }

    public static void staticSuperCleaningRoutine() {}
    
}
