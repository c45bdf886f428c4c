/*
 * Defines the file-access contract that FileConnection forwards to, one method per call. An
 * implementation is opened with one of the open overloads before the other methods are used. The
 * rest mirror the JSR 75 FileConnection operations for streams, sizes, attributes, listing,
 * creation, deletion and naming.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public interface FileConnectionApi {

    void open(String url) throws IOException;

    void open(String url, int mode) throws IOException;

    void open(String url, int mode, boolean timeouts) throws IOException;

    boolean isOpen();

    InputStream openInputStream() throws IOException;

    DataInputStream openDataInputStream() throws IOException;

    OutputStream openOutputStream() throws IOException;

    DataOutputStream openDataOutputStream() throws IOException;

    OutputStream openOutputStream(long byteOffset) throws IOException;

    long totalSize();

    long availableSize();

    long usedSize();

    long directorySize(boolean includeSubDirs) throws IOException;

    long fileSize() throws IOException;

    boolean canRead();

    boolean canWrite();

    boolean isHidden();

    void setReadable(boolean readable) throws IOException;

    void setWritable(boolean writable) throws IOException;

    void setHidden(boolean hidden) throws IOException;

    /**
     * Entries come back as Strings; FileBrowser casts each one and treats a trailing '/' as a
     * folder.
     */
    Enumeration list() throws IOException;

    Enumeration list(String filter, boolean includeHidden) throws IOException;

    void create() throws IOException;

    void mkdir() throws IOException;

    void close() throws IOException;

    boolean exists();

    boolean isDirectory();

    void delete() throws IOException;

    void rename(String newName) throws IOException;

    void truncate(long byteOffset) throws IOException;

    void setFileConnection(String additionalSlice) throws IOException;

    String getName();

    String getPath();

    String getURL();

    long lastModified();
}
