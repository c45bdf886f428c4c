package Centurion.fm;

import com.siemens.mp.io.file.FileConnection;
import com.siemens.mp.io.file.FileSystemRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;

import multime.MultiME;

public final class SiemensFileUtil
{
    /**
     * Filled by openRead or openReadStream and emptied by closeRead; callers also use
     * readConnection for fileSize after opening.
     */
    public static FileConnection readConnection = null;
    public static InputStream readStream = null;
    /**
     * Filled by openWrite or openWriteWithDirs and emptied by closeWrite.
     */
    private static FileConnection writeConnection = null;
    public static OutputStream writeStream = null;
    /**
     * A second read pair, used through openAltRead and closeAltRead, so another file can be read
     * while readStream is held.
     */
    public static FileConnection altConnection = null;
    public static InputStream altStream;

    static {
        MultiME.classLoaded("Centurion.fm.a");
    }
    
    /**
     * Stores up to 18 root names in Settings.roots and leaves Settings.rootIndex at the last
     * filled index, so three roots give 2 and none gives -1. A nineteenth root would throw an
     * index exception out of the method.
     */
    public static final void loadRoots() throws Exception
    {
        Enumeration roots = FileSystemRegistry.listRoots();
        Settings.roots = new String[18];
        Settings.rootIndex = 0;
        
        while (roots.hasMoreElements()) {
            Settings.roots[Settings.rootIndex] = (String) roots.nextElement();
            Settings.rootIndex++;
        }
        Settings.rootIndex--;
    }
    
    /**
     * Keeps only entries ending in "/", hidden ones included through the true flag, in a 400-slot
     * array. Settings.fileCount ends at the last filled index, so two directories give 1 and none
     * gives -1; unused slots stay null.
     */
    public static final String[] listDirectories(String dir) throws Exception
    {
        String[] entries = new String[400];
        Settings.fileCount = 0;
        
        FileConnection connection = (FileConnection) Connector.open("file:///" + dir);
        Enumeration list = connection.list("*", true);
        connection.close();
        
        while (list.hasMoreElements()) {
            String name = (String) list.nextElement();
            if (name.endsWith("/")) {
                entries[Settings.fileCount] = name;
                Settings.fileCount++;
            }
        }
        Settings.fileCount--;
        return entries;
    }
    
    /**
     * Same as listDirectories, but keeps the entries without a trailing "/".
     */
    public static final String[] listFiles(String dir) throws Exception
    {
        String[] entries = new String[400];
        Settings.fileCount = 0;
        
        FileConnection connection = (FileConnection) Connector.open("file:///" + dir);
        Enumeration list = connection.list("*", true);
        connection.close();
        
        while (list.hasMoreElements()) {
            String name = (String) list.nextElement();
            if (!name.endsWith("/")) {
                entries[Settings.fileCount] = name;
                Settings.fileCount++;
            }
        }
        Settings.fileCount--;
        return entries;
    }
    
    /**
     * Builds Settings.fileNames as "[..]" at index 0, then each directory, then each file. With
     * two directories and three files the entries fill 0 to 5, and Settings.listingIndex ends at
     * 5. The fileCount > -1 checks skip a group that has no entries.
     */
    public static final void loadDirectory(String dir) throws Exception
    {
        int i;
        Settings.fileNames = new String[800];
        Settings.listingIndex = 0;

        Settings.fileNames[Settings.listingIndex] = "[..]";
        Settings.listingIndex++;
        
        String[] names = listDirectories(dir);

        if (Settings.fileCount > -1) {
            for (i = 0; i <= Settings.fileCount; i++) {
                Settings.fileNames[Settings.listingIndex] = names[i];
                Settings.listingIndex++;
            }
        }
        names = listFiles(dir);
        if (Settings.fileCount > -1) {
            for (i = 0; i <= Settings.fileCount; i++) {
                Settings.fileNames[Settings.listingIndex] = names[i];
                Settings.listingIndex++;
            }
        }
        
        Settings.listingIndex--;
        // Reset because the two listing calls left fileCount at their own last index.
        Settings.fileCount = 0;
    }
    
    public static final boolean deleteFile(String path)
    {
        try {
            FileConnection x = (FileConnection) Connector.open("file:///" + path);
            x.delete();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * This and the other size queries return -1 when the path cannot be opened or the query
     * throws, and narrow the long result to int.
     */
    public static final int getFileSize(String path)
    {
        int y = -1;
        try {
            FileConnection x = (FileConnection) Connector.open("file:///" + path);
            y = (int) x.fileSize();
        } catch (Exception e) {}
        return y;
    }
    
    public static final int getDirectorySize(String path, boolean subdirs)
    {
        int y = -1;
        try {
            FileConnection x = (FileConnection) Connector.open("file:///" + path);
            y = (int) x.directorySize(subdirs);
        } catch (Exception e) {}
        return y;
    }
    
    public static final int getTotalSize(String path)
    {
        int y = -1;
        try {
            FileConnection x = (FileConnection) Connector.open("file:///" + path);
            y = (int) x.totalSize();
        } catch (Exception e) {}
        return y;
    }
    
    public static final int getAvailableSize(String path)
    {
        int y = -1;
        try {
            FileConnection x = (FileConnection) Connector.open("file:///" + path);
            y = (int) x.availableSize();
        } catch (Exception e) {}
        return y;
    }
    
    public static final boolean fileExists(String path)
    {
        try {
            FileConnection x = (FileConnection) Connector.open("file:///" + path);
            return x.exists();
        } catch (Exception e) {
            return false;
        }
    }

    public static final boolean canWrite(String path)
    {
        try {
            FileConnection x = (FileConnection) Connector.open("file:///" + path);
            return x.canWrite();
        } catch (Exception e) {
            return false;
        }
    }
    
    public static final boolean makeDirectory(String path)
    {
        try {
            FileConnection x = (FileConnection) Connector.open("file:///" + path);
            x.mkdir();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    public static final boolean createFile(String path)
    {
        try {
            FileConnection x = (FileConnection) Connector.open("file:///" + path);
            x.create();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    public static final boolean renameFile(String path, String name)
    {
        try {
            FileConnection x = (FileConnection) Connector.open("file:///" + path);
            x.rename(name);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Replaces any existing file with the whole array, and lets exceptions, OutOfMemoryError
     * included, reach the caller. writeBytesSafe below runs the same steps but reports any failure
     * as false.
     */
    public static final synchronized void writeBytes(byte[] b, String path) throws Exception, OutOfMemoryError
    {
        FileConnection x = (FileConnection) Connector.open("file:///" + path);
        if (x.exists()) x.delete();
        x.create();
        OutputStream y = x.openOutputStream();
        y.write(b);
        y.flush();
        y.close();
        x.close();
    }

    public static final boolean writeBytesSafe(byte[] b, String path)
    {
        try {
            FileConnection x = (FileConnection) Connector.open("file:///" + path);
            if (x.exists()) x.delete();
            x.create();
            OutputStream y = x.openOutputStream();
            y.write(b);
            y.flush();
            y.close();
            x.close();
        } catch (OutOfMemoryError e) {
            return false;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Treats a zero-length file as a failure. On any error closeRead clears both read fields and
     * null is returned; otherwise the returned stream is also kept in readStream.
     */
    public static final InputStream openRead(String path)
    {
        try {
            readConnection = (FileConnection) Connector.open("file:///" + path);
            if ((int) readConnection.fileSize() == 0) throw new Exception();
            readStream = readConnection.openInputStream();
            return readStream;
        } catch (Exception e) {
            closeRead();
            return null;
        }
    }

    /**
     * Unlike openRead, an empty file opens normally here; callers such as GzipArchive check the
     * size themselves.
     */
    public static final boolean openReadStream(String path)
    {
        try {
            readConnection = (FileConnection) Connector.open("file:///" + path);
            readStream = readConnection.openInputStream();
            return true;
        } catch (Exception e) {
            closeRead();
            return false;
        }
    }
    
    /**
     * The fields are set to null only after both closes succeed, so a close that throws leaves
     * them as they were.
     */
    public static final void closeRead()
    {
        try {
            if (readStream != null) readStream.close();
            if (readConnection != null) readConnection.close();
            readStream = null;
            readConnection = null;
        } catch (Exception e) {}
    }
   
    /**
     * Creates each parent of path under root, then recreates the file and opens writeStream. For
     * path "a/b/c.txt", baseDir starts as "a/b/". The first pass appends "a/" to pp and leaves
     * "b/"; the second appends "b/" and leaves "". That creates root+"a/" and then root+"a/b/". A
     * path with no '/' gives an empty baseDir and skips this step.
     */
    public static final boolean openWriteWithDirs(String root, String path)
    {
        try {
            String baseDir = path.substring(0, path.lastIndexOf('/') + 1);
            if (baseDir.endsWith("/")) {
                // Create every parent directory of the path one level at a time
                String pp = "";
                do {
                    try {
                        pp += baseDir.substring(0, baseDir.indexOf('/') + 1);
                        baseDir = baseDir.substring(baseDir.indexOf('/') + 1, baseDir.lastIndexOf('/') + 1);
                        writeConnection = (FileConnection) Connector.open("file:///" + root + pp);
                        // mkdir throws on a directory that already exists, and the inner catch
                        // ignores that so the loop can go on to the next level.
                        writeConnection.mkdir();
                    } catch (Exception e) {}
                } while (baseDir.length() != 0);
            }
            writeConnection = (FileConnection) Connector.open("file:///" + root + path);
            if (writeConnection.exists()) writeConnection.delete();
            writeConnection.create();
            writeStream = writeConnection.openOutputStream();
            return true;
        } catch (Exception e) {
            closeWrite();
            return false;
        }
    }
    
    /**
     * Like openWriteWithDirs but without creating parents. Any existing file is deleted first, and
     * failures are thrown to the caller without clearing the write fields.
     */
    public static final void openWrite(String path) throws Exception
    {
        writeConnection = (FileConnection) Connector.open("file:///" + path);
        if (writeConnection.exists()) writeConnection.delete();
        writeConnection.create();
        writeStream = writeConnection.openOutputStream();
    }
    
    public static final void closeWrite()
    {
        try {
            if (writeStream != null) writeStream.close();
            if (writeConnection != null) writeConnection.close();
            writeStream = null;
            writeConnection = null;
        } catch (Exception e) {}
    }
    
    public static final boolean openAltRead(String path)
    {
        try {
            altConnection = (FileConnection) Connector.open("file:///" + path);
            altStream = altConnection.openInputStream();
            return true;
        } catch (Exception | OutOfMemoryError e) {
            closeAltRead();
            return false;
        }
    }
    
    /**
     * Returns false when a close fails or a field is null, leaving the fields as they were.
     * openAltRead calls it on failure even when nothing was opened.
     */
    public static final boolean closeAltRead()
    {
        try {
            altStream.close();
            altConnection.close();
            altStream = null;
            altConnection = null;
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    
    /**
     * Copies source to a newly created destination. create throws if the destination already
     * exists, which makes the method return false.
     */
    public static final boolean copyFile(String source, String destination)
    {
        int i, free, temp;

        // Copy in chunks of at most two thirds of the free memory
        System.gc();
        // After a collection, the buffer is limited to free memory minus a third of it, so 9 000
        // free bytes give 6 000. Under 1 024 the copy is refused before any file is touched.
        free = Settings.freeMemory();
        temp = free - (free / 3);
        if (temp < 1024) return false;
        
        try {
            FileConnection fc_s = (FileConnection) Connector.open("file:///" + source);
            InputStream s = fc_s.openInputStream();
            
            FileConnection fc_d = (FileConnection) Connector.open("file:///" + destination);
            fc_d.create();
            OutputStream d = fc_d.openOutputStream();

            int size = (int) fc_s.fileSize();
            // A file of up to temp bytes is copied in one buffer. A 15 000-byte file with temp 6
            // 000 takes two full 6 000-byte passes, then a tail buffer sized by
            // WidgetPainter.modulo.
            if (size <= temp) {
                byte[] u = new byte[size];
                s.read(u);
                d.write(u);
            } else {
                byte[] u = new byte[temp];
                int remainder = WidgetPainter.modulo(size, temp);
                
                for (i = 1; i <= size / temp; i++) {
                    s.read(u);
                    d.write(u);
                }
                
                if (remainder != 0) {
                    byte[] v = new byte[remainder];
                    s.read(v);
                    d.write(v);
                }
            }
            
            s.close();
            d.flush();
            d.close();
            
            fc_s.close();
            fc_d.close();
            
            System.gc();
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    
    /**
     * Makes sure each directory along path exists under root, then the file itself, leaving
     * existing ones alone. For "a/b/c.txt", index becomes 2 and then 4, opening root+"a/" and
     * root+"a/b/"; the next search gives -1 + 1 = 0, which ends the loop. Only IOException turns
     * into false; other exceptions leave the method.
     */
    public static final boolean createPath(String root, String path)
    {
        FileConnection fc;
        int index = 0;
        try {
            while ((index = path.indexOf('/', index) + 1) > 0) {
                fc = (FileConnection) Connector.open("file:///" + root + path.substring(0, index));
                if (!fc.exists()) fc.mkdir();
                fc.close();
            }

            fc = (FileConnection) Connector.open("file:///" + root + path);
            if (!fc.exists()) fc.create();
            fc.close();

        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Opens path, hands the stream to Startup.parseScheme and returns its array. Errors from
     * opening or parsing are thrown to the caller.
     */
    public static final int[] readScheme(String path) throws Exception
    {
        FileConnection fc_s = (FileConnection) Connector.open("file:///" + path);
        InputStream s = fc_s.openInputStream();
        int[] g = Startup.parseScheme(s);
        s.close();
        fc_s.close();
        return g;
    }

    /**
     * Repeats the static initializer's call and clears five stream fields, leaving altStream as it
     * was. staticSuperCleaningRoutine below clears all six.
     */
    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("Centurion.fm.a");
        readConnection = null;
        readStream = null;
        writeConnection = null;
        writeStream = null;
        altConnection = null;
    }

    public static void staticSuperCleaningRoutine()
    {
        readConnection = null;
        readStream = null;
        writeConnection = null;
        writeStream = null;
        altConnection = null;
        altStream = null;
    }
}
