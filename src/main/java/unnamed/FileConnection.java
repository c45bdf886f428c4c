/*
 * Wraps whichever file API the device offers behind one class with the JSR 75 FileConnection
 * methods. Each constructor picks an implementation through createSystem and opens the URL on it;
 * every other method forwards straight to that object. If no supported API class is found, system
 * stays null and the open call in the constructor throws NullPointerException.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import multime.MultiME;

public class FileConnection {

    /**
     * Mode values passed unchanged to the open overloads.
     */
    public static final int READ = 1;
    public static final int WRITE = 2;
    public static final int READ_WRITE = 3;
    /**
     * Implementation chosen at construction; each FileConnection holds its own.
     */
    FileConnectionApi system;

    static {
        MultiME.classLoaded("FileConnection");
    }

    /**
     * Returns temp if it is already set. Otherwise it probes with Class.forName, first for the
     * standard javax.microedition.io.file.FileConnection and then for two vendor classes in turn,
     * and builds the adapter for the first one found. It returns null when none exists.
     */
    static FileConnectionApi createSystem(FileConnection connection, FileConnectionApi temp) {
        if (temp != null) {
            return temp;
        }

        try {
            // Loading the class only tests that the API is there; the matching adapter is built
            // only after the test passes.
            Class.forName("javax.microedition.io.file.FileConnection");
            temp = new FileConnectionJsr75();
            return temp;
        } catch (ClassNotFoundException cnfex1) {
            try {
                Class.forName("com.siemens.mp.io.file.FileConnection");
                temp = new FileConnectionSiemens();
                return temp;
            } catch (ClassNotFoundException cnfex2) {
                try {
                    Class.forName("com.motorola.io.file.FileConnection");
                    temp = new FileConnectionMotorola();
                    return temp;
                } catch (ClassNotFoundException cnfex3) {
                }
            }
        }
        return temp;
    }

    public boolean isOpen() {
        return system.isOpen();
    }

    public InputStream openInputStream() throws IOException {
        return system.openInputStream();
    }

    public DataInputStream openDataInputStream() throws IOException {
        return system.openDataInputStream();
    }

    public OutputStream openOutputStream() throws IOException {
        return system.openOutputStream();
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        return system.openDataOutputStream();
    }

    public OutputStream openOutputStream(long offset) throws IOException {
        return system.openOutputStream(offset);
    }

    public long totalSize() {
        return system.totalSize();
    }

    public long availableSize() {
        return system.availableSize();
    }

    public long usedSize() {
        return system.usedSize();
    }

    public long directorySize(boolean includeSubDirs) throws IOException {
        return system.directorySize(includeSubDirs);
    }

    /**
     * select and loadIcon cast this to int to size a whole-file read buffer.
     */
    public long fileSize() throws IOException {
        return system.fileSize();
    }

    public boolean canRead() {
        return system.canRead();
    }

    public boolean canWrite() {
        return system.canWrite();
    }

    public boolean isHidden() {
        return system.isHidden();
    }

    public void setReadable(boolean readable) throws IOException {
        system.setReadable(readable);
    }

    public void setWritable(boolean writable) throws IOException {
        system.setWritable(writable);
    }

    public void setHidden(boolean hidden) throws IOException {
        system.setHidden(hidden);
    }

    /**
     * showCurrDir relies on folder names in this listing ending with '/'.
     */
    public Enumeration list() throws IOException {
        return system.list();
    }

    public Enumeration list(String filter, boolean includeHidden) throws IOException {
        return system.list(filter, includeHidden);
    }

    public void create() throws IOException {
        system.create();
    }

    public void close() throws IOException {
        system.close();
    }

    public void mkdir() throws IOException {
        system.mkdir();
    }

    public boolean exists() {
        return system.exists();
    }

    public boolean isDirectory() {
        return system.isDirectory();
    }

    public void delete() throws IOException {
        system.delete();
    }

    public void rename(String newName) throws IOException {
        system.rename(newName);
    }

    public void truncate(long byteOffset) throws IOException {
        system.truncate(byteOffset);
    }

    public void setFileConnection(String additionalSlice) throws IOException {
        system.setFileConnection(additionalSlice);
    }

    public String getName() {
        return system.getName();
    }

    public String getPath() {
        return system.getPath();
    }

    public String getURL() {
        return system.getURL();
    }

    public long lastModified() {
        return system.lastModified();
    }

    /**
     * system is null on a fresh object, so each new connection probes again through createSystem
     * before opening the URL.
     */
    public FileConnection(String url) throws IOException {
        if (system == null) {
            system = createSystem(this, system);
        }

        system.open(url);
    }

    /**
     * Same as the one-argument form, with an access mode such as READ passed on.
     */
    public FileConnection(String url, int mode) throws IOException {
        if (system == null) {
            system = createSystem(this, system);
        }

        system.open(url, mode);
    }

    /**
     * Also passes the timeouts flag to the implementation's open.
     */
    public FileConnection(String url, int mode, boolean timeouts) throws IOException {
        if (system == null) {
            system = createSystem(this, system);
        }

        system.open(url, mode, timeouts);
    }

    /**
     * Makes the same call as the static initializer.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("FileConnection");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
