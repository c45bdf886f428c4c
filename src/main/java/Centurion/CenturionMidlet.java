/*
 * Drives the app lifecycle over the MultiME FakeMIDlet layer: the constructor stores the instance
 * and display, startApp shows a new Screen, and destroyApp saves settings, clears Screen's static
 * panes and then reports destruction.
 */
package Centurion;

import Centurion.fm.Screen;
import Centurion.fm.Settings;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

public class CenturionMidlet extends FakeMIDlet
{
    public static CenturionMidlet instance;
    static public FakeDisplay display;

    static {
        MultiME.classLoaded("Centurion.m");
    }

    public CenturionMidlet()
    {
        instance = this;
        Screen.fullScreen = false;
        display = FakeDisplay.getDisplay(this);
    }

    public final void startApp()
    {
        Screen.current = new Screen();
        display.setCurrent(Screen.current);
    }
    
    public final void pauseApp() {}
    
    public final void destroyApp(boolean unconditional)
    {
        // A failed save is ignored, so teardown and notifyDestroyed still run.
        try {
            Settings.saveState();
        } catch (Exception e) {}
        Screen.release();
        Screen.leftPane = null;
        Screen.rightPane = null;
        Screen.dialog = null;
        Screen.current = null;
        notifyDestroyed();
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("Centurion.m");
    }

    public static void staticSuperCleaningRoutine()
    {
        // After this clears the fields, display stays null until the constructor runs again.
        instance = null;
        display = null;
    }
}
