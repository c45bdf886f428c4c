package Centurion.lib.tar;

import multime.MultiME;

/**
 * A TAR entry's header: its name, the ustar name prefix and the size of its
 * data. TarWriter and TarReader hand it on to commons-compress.
 */
public class TarHeader
{
    static {
        MultiME.classLoaded("Centurion.lib.tar.TarHeader");
    }

    private String name;
    private String prefix = "";
    private long size;

    public TarHeader(String name)
    {
        this.name = name;
    }

    /** The ustar prefix: the entry's path is prefix + "/" + name. */
    public void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    public String getName()
    {
        return name;
    }

    public long getSize()
    {
        return size;
    }

    /** The entry's whole path, as tar joins prefix and name. */
    String getPath()
    {
        if (prefix == null || prefix.length() == 0) {
            return name;
        }
        if (prefix.endsWith("/")) {
            return prefix + name;
        }
        return prefix + "/" + name;
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("Centurion.lib.tar.TarHeader");
    }

    public static void staticSuperCleaningRoutine() {}
}
