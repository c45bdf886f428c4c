/*
 * Lets FileSystemRegistry list storage roots through any of its adapters.
 */
package unnamed;

import java.util.Enumeration;

public interface FileSystemRegistryApi {
    Enumeration listRoots();
}
