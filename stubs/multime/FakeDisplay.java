/*
 * Stand-in for the MultiME bundler's runtime (not served by any registry):
 * a bundled program's Display, handing on to the real MIDlet's Display.
 */
package multime;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class FakeDisplay {
    private final Display display;

    private FakeDisplay(Display display) {
        this.display = display;
    }

    public static FakeDisplay getDisplay(FakeMIDlet program) {
        return new FakeDisplay(Display.getDisplay(MultiME.instance));
    }

    public void setCurrent(Displayable next) {
        display.setCurrent(next);
    }

    public Displayable getCurrent() {
        return display.getCurrent();
    }
}
