package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;

import multime.MultiME;

/** The FileConnectionApi of JSR-75 phones: hands every call on to a javax.microedition.io.file.FileConnection. */
public class FileConnectionJsr75 implements FileConnectionApi {
    /**
     * Null until one of the open methods succeeds; every other method needs it set.
     */
    javax.microedition.io.file.FileConnection connection;

    static {
        // Reports the class to MultiME once it is loaded; the name must match the class.
        MultiME.classLoaded("FileConnectionJsr75");
    }

    public void open(String url) throws IOException {
        // The cast fails with ClassCastException when Connector.open returns another kind of
        // connection, for example for a URL that is not a file URL. Opening again replaces the
        // reference without closing the earlier connection, so close that first.
        connection = (javax.microedition.io.file.FileConnection) Connector.open(url);
    }

    public void open(String url, int mode) throws IOException {
        connection = (javax.microedition.io.file.FileConnection) Connector.open(url, mode);
    }

    public void open(String url, int mode, boolean timeouts) throws IOException {
        // The mode and the timeouts flag go to Connector.open unchanged.
        connection = (javax.microedition.io.file.FileConnection) Connector.open(url, mode, timeouts);
    }

    public boolean isOpen() {
        return connection.isOpen();
    }

    public InputStream openInputStream() throws IOException {
        return connection.openInputStream();
    }

    public DataInputStream openDataInputStream() throws IOException {
        return connection.openDataInputStream();
    }

    public OutputStream openOutputStream() throws IOException {
        return connection.openOutputStream();
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        return connection.openDataOutputStream();
    }

    public OutputStream openOutputStream(long byteOffset) throws IOException {
        return connection.openOutputStream(byteOffset);
    }

    public long totalSize() {
        return connection.totalSize();
    }

    public long availableSize() {
        return connection.availableSize();
    }

    public long usedSize() {
        return connection.usedSize();
    }

    public long directorySize(boolean includeSubDirs) throws IOException {
        return connection.directorySize(includeSubDirs);
    }

    public long fileSize() throws IOException {
        return connection.fileSize();
    }

    public boolean canRead() {
        return connection.canRead();
    }

    public boolean canWrite() {
        return connection.canWrite();
    }

    public boolean isHidden() {
        return connection.isHidden();
    }

    public void setReadable(boolean readable) throws IOException {
        connection.setReadable(readable);
    }

    public void setWritable(boolean writable) throws IOException {
        connection.setWritable(writable);
    }

    public void setHidden(boolean hidden) throws IOException {
        connection.setHidden(hidden);
    }

    public Enumeration list() throws IOException {
        return connection.list();
    }

    public Enumeration list(String filter, boolean includeHidden) throws IOException {
        return connection.list(filter, includeHidden);
    }

    public void create() throws IOException {
        connection.create();
    }

    public void mkdir() throws IOException {
        connection.mkdir();
    }

    public void close() throws IOException {
        // The reference stays set after closing; isOpen then reports false.
        connection.close();
    }

    public boolean exists() {
        return connection.exists();
    }

    public boolean isDirectory() {
        return connection.isDirectory();
    }

    public void delete() throws IOException {
        connection.delete();
    }

    public void rename(String newName) throws IOException {
        connection.rename(newName);
    }

    public void truncate(long byteOffset) throws IOException {
        connection.truncate(byteOffset);
    }

    public void setFileConnection(String additionalSlice) throws IOException {
        connection.setFileConnection(additionalSlice);
    }

    public String getName() {
        return connection.getName();
    }

    public String getPath() {
        return connection.getPath();
    }

    public String getURL() {
        return connection.getURL();
    }

    public long lastModified() {
        return connection.lastModified();
    }

    /**
     * Reports the class to MultiME again, the same call as the static block.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("FileConnectionJsr75");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
