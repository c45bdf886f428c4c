package unnamed;

import java.util.Enumeration;

public interface FileSystemListener {
    Enumeration listRoots();
}
