/*
 * Stand-in for MMAPI's (JSR-135) VideoControl. MicroEmulator's MMAPI has no
 * video: it declares no VideoControl and its players hand out no such control,
 * so Viso and Coliseum's camera fall back through their catch blocks. Only the
 * members the programs call, with MMAPI's signatures.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height) throws MediaException;

    void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

    void setVisible(boolean visible);

    int getSourceWidth();

    int getSourceHeight();

    int getDisplayWidth();

    int getDisplayHeight();

    byte[] getSnapshot(String imageType) throws MediaException;
}
