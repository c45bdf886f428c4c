/*
 * Stand-in for the MultiME bundler's runtime (not served by any registry):
 * the one real MIDlet of the JAR. It lists the bundled programs named in the
 * application properties "MultiME-<n>: <name>, <icon>, <class>", starts the
 * chosen one and shows the list again when that program ends. The static
 * routines are the runtime services the bundled classes call.
 */
package multime;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import multime.misc.PublicKeys;

public class MultiME extends MIDlet implements CommandListener {
    public static MultiME instance;
    public static PrintStream out = System.out;

    private final Vector classes = new Vector();
    private final List list = new List("MultiME", List.IMPLICIT);
    private final Command exit = new Command("Exit", Command.EXIT, 1);
    private FakeMIDlet program;

    public MultiME() {
        instance = this;
        for (int n = 1; getAppProperty("MultiME-" + n) != null; n++) {
            String entry = getAppProperty("MultiME-" + n);
            list.append(entry.substring(0, entry.indexOf(',')).trim(), null);
            classes.addElement(entry.substring(entry.lastIndexOf(',') + 1).trim());
        }
        list.addCommand(exit);
        list.setCommandListener(this);
    }

    protected void startApp() {
        if (program == null) {
            Display.getDisplay(this).setCurrent(list);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (program != null) {
            try {
                program.destroyApp(unconditional);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c == exit) {
            destroyApp(true);
            notifyDestroyed();
            return;
        }
        int index = list.getSelectedIndex();
        try {
            program = (FakeMIDlet) Class.forName((String) classes.elementAt(index)).newInstance();
            program.startApp();
        } catch (Throwable e) {
            e.printStackTrace();
            program = null;
            list.setTitle(list.getString(index) + ": " + e);
            Display.getDisplay(this).setCurrent(list);
        }
    }

    void programEnded(FakeMIDlet ended) {
        if (program == ended) {
            program = null;
        }
        Display.getDisplay(this).setCurrent(list);
    }

    public static void classLoaded(String name) {
    }

    public static Image createImage(String path, String owner) throws IOException {
        return Image.createImage(path);
    }

    public static InputStream getResourceAsStream(Class c, String path, String owner) {
        return MultiME.class.getResourceAsStream(path);
    }

    public static RecordStore openRecordStore(String name, boolean create, String owner) throws RecordStoreException {
        return RecordStore.openRecordStore(name, create);
    }

    public static void deleteRecordStore(String name, String owner) throws RecordStoreException {
        RecordStore.deleteRecordStore(name);
    }

    public static boolean previewCommandAction(Object listener, Command c, Displayable d) {
        return false;
    }

    public static void globalKeyPressed(Canvas canvas, int keyCode) {
        ((PublicKeys) canvas).__keyPressed(keyCode);
    }

    public static void globalKeyReleased(Canvas canvas, int keyCode) {
        ((PublicKeys) canvas).__keyReleased(keyCode);
    }

    public static void globalKeyRepeated(Canvas canvas, int keyCode) {
        ((PublicKeys) canvas).__keyRepeated(keyCode);
    }
}
