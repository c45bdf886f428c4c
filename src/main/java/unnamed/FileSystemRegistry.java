package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import multime.MultiME;

public class FileSystemRegistry {

    static FileSystemListener listener;

    static {
        MultiME.classLoaded("FileSystemRegistry");
        listener = null;
    }

    static FileSystemListener init(FileSystemListener temp) {
        if (temp != null) {
            return temp;
        }

        try {
            Class.forName("javax.microedition.io.file.FileConnection");
            temp = new FileSystemJsr75();
            return temp;
        } catch (ClassNotFoundException cnfex1) {
            try {
                Class.forName("com.siemens.mp.io.file.FileConnection");
                temp = new FileSystemSiemens();
                return temp;
            } catch (ClassNotFoundException cnfex2) {
                try {
                    Class.forName("com.motorola.io.file.FileConnection");
                    temp = new FileSystemMotorola();
                    return temp;
                } catch (ClassNotFoundException cnfex3) {
                }
            }
        }
        return temp;
    }

    public static Enumeration listRoots() {
        if (listener == null) {
            listener = init(listener);
        }
        if (listener == null) {
            return new Vector().elements();
        }
        return listener.listRoots();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("FileSystemRegistry");
        listener = null;
    }

    public static void staticSuperCleaningRoutine() {
        listener = null;
    }
}
