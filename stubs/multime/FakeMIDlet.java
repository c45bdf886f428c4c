/*
 * Stand-in for the MultiME bundler's runtime (not served by any registry):
 * the base class of each bundled program. It hands on to the one real MIDlet,
 * MultiME; notifyDestroyed() brings the launcher's list back.
 */
package multime;

import javax.microedition.io.ConnectionNotFoundException;

public abstract class FakeMIDlet {
    protected abstract void startApp() throws Exception;

    protected abstract void pauseApp();

    protected abstract void destroyApp(boolean unconditional) throws Exception;

    public final String getAppProperty(String key) {
        return MultiME.instance.getAppProperty(key);
    }

    public final boolean platformRequest(String url) throws ConnectionNotFoundException {
        return MultiME.instance.platformRequest(url);
    }

    public final void notifyDestroyed() {
        MultiME.instance.programEnded(this);
    }
}
