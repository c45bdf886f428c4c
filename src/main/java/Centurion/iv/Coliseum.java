/*
 * Runs an image viewer window inside the host file manager: showViewer builds a file list from the
 * marked files or the current folder, shows the chosen picture and then loops, handling keys,
 * redrawing and waiting, until the user closes or minimizes it. All state lives in static fields,
 * so a minimized viewer keeps its list, zoom and rotation for the next showViewer call, while
 * release and reset clear them. Every picture change goes through loadCurrentImage, which decodes
 * the file (GIF through GifDecoder, others through the platform), applies rotation and zoom, and
 * recomputes layout, scrollbars and toolbar button states. Animated GIFs are cycled by a separate
 * thread that swaps currentImage. Toolbar actions add panning, deleting, saving as BMP or PNG,
 * camera capture and a full-screen mode that is stored in a record store.
 */
package Centurion.iv;

import Centurion.fm.Jsr75FileUtil;
import Centurion.fm.SiemensFileUtil;
import Centurion.fm.Screen;
import Centurion.fm.Settings;
import Centurion.fm.StatusBarThread;
import Centurion.fm.Startup;
import Centurion.fm.WidgetPainter;
import Centurion.lib.ImageUtil;
import Centurion.lib.TextRenderer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.rms.RecordStore;

import multime.MultiME;

/**
 * An instance is created only to start the GIF frame thread through the constructor; every other
 * member is static and shared.
 */
public final class Coliseum implements Runnable {
    /**
     * Index 0 is the app icon scaled to the line height for the title bar; 1 to 16 are 16-pixel
     * toolbar icons cut from one strip, and icons[1] supplies the icon size used by every layout
     * calculation.
     */
    private static Image[] icons;
    /**
     * Same indexing as icons, but only twelve entries are filled; indices 8, 9, 12 and 16 stay
     * null, and the buttons drawn with those icons are never disabled.
     */
    private static Image[] disabledIcons;
    /**
     * Four 5x9 arrow images for the two toolbar scroll buttons; drawToolbar draws entries 2 and 3
     * instead of 0 and 1 when the icons cannot shift further that way.
     */
    private static Image[] navButtons;
    /**
     * Fourteen localized lines read by loadMessages; indices 0 to 13 serve as dialog titles,
     * labels and error texts.
     */
    private static String messages[];
    /**
     * Full paths of the pictures to browse, fixed at 200 slots; only the first fileCount entries
     * are valid, and removed slots are set to empty strings.
     */
    private static String fileList[];
    private static int fileCount;

    /**
     * Name of the current file without its folder, also the default name in the save dialog;
     * saveImage briefly stores the full written path here before loadCurrentImage trims it again.
     */
    private static String fileName;
    /**
     * Position in fileList of the shown picture; it becomes -1 when the only remaining file is
     * removed.
     */
    private static int fileIndex;

    /**
     * The picture being drawn, already rotated and zoomed; the frame thread replaces it with each
     * new GIF frame.
     */
    private static Image currentImage;
    /**
     * Non-null while currentImage is a rendered message instead of a picture; drawScreen then
     * hides the size label and updateLayout turns zoom and rotation off.
     */
    private static String statusText;

    /**
     * Kept only while a GIF is shown, because the frame thread reads its frames and delays from
     * it.
     */
    private static GifDecoder gifDecoder;
    
    /**
     * Stored together with photoCounter; full screen drops the title bar, frames and status line
     * and paints the background black.
     */
    private static boolean fullScreen;
    /**
     * Set by the close action; showViewer's loop checks it right after each handled key and
     * leaves.
     */
    private static boolean stopRequested;
    /**
     * True while a GIF with two or more frames is shown; the wait loops keep repainting so new
     * frames appear without key presses.
     */
    private static boolean animated;

    /**
     * Index of the right-hand scroll button; slots 1 to toolbarSlots - 1 hold icon buttons, slot 0
     * is the left scroll button.
     */
    private static int toolbarSlots;

    /**
     * frameCount, frameIndex and currentImage are shared between the key loop and the frame thread
     * without locking.
     */
    private static int frameCount;
    private static int frameIndex;
    /**
     * viewWidth and viewHeight give the area the picture is clipped to, computed by
     * computeViewSize.
     */
    private static int viewWidth;
    
    private static int viewHeight;
    /**
     * Size of currentImage as last measured, set by updateLayout and again at the top of each
     * showViewer loop turn.
     */
    private static int imageWidth;
    private static int imageHeight;
    /**
     * Top-left corner of the picture on screen; negative values mean it reaches past the view's
     * left or top edge.
     */
    private static int imageX;
    private static int imageY;
    
    /**
     * Pixels the picture has moved from its centered position, positive when scrolled right or
     * down; drawScreen turns them into scrollbar thumb positions.
     */
    private static int panX;
    private static int panY;
    private static boolean scrollableX;
    private static boolean scrollableY;

    /**
     * Top of the toolbar: one line plus 6 pixels down in windowed mode, 2 in full screen.
     */
    private static int toolbarY;
    /**
     * When false, updateLayout leaves the zoom and rotate buttons as they are; callers clear it
     * around a relayout that must keep those states.
     */
    private static boolean autoFit;

    /**
     * Angle in degrees, stepped by zoomStep and wrapped into 0..350 by the rotate actions.
     */
    private static int rotation;
    /**
     * Percent added to the decoded size: 20 turns a 120-pixel side into 120 + 24 = 144, and -10
     * turns it into 108.
     */
    private static int zoomPercent;
    /**
     * Set to 10 by initViewer and used as the step for both zoom and rotation.
     */
    private static int zoomStep;

    /**
     * Focused toolbar slot: 0 is the left scroll button, toolbarSlots the right one, anything in
     * between an icon button.
     */
    private static int toolbarCursor;
    /**
     * Number of actions scrolled past; the icon in slot s runs action s + toolbarOffset and is
     * shown enabled by buttonEnabled[s + toolbarOffset - 1].
     */
    private static int toolbarOffset;

    /**
     * Pressed look for the left scroll button, any icon button and the right scroll button, in
     * that order.
     */
    private static boolean[] buttonPressed;
    /**
     * One flag per toolbar action, indexed by action number minus one: 0 save, 1 delete, 2 close,
     * 3 pan, 4 previous, 5 next, 6 remove from list, 7 full screen, 8 zoom in, 9 zoom out, 11 and
     * 12 rotate, 13 camera, 14 minimize, 15 about.
     */
    private static boolean[] buttonEnabled;

    /**
     * Set once a file has been taken off the list without deleting it, so an empty list shows
     * messages[7] instead of messages[6].
     */
    private static boolean filesDropped;
    /**
     * Whether the current folder accepts writes; save and delete are re-enabled from this after
     * each successful load.
     */
    private static boolean folderWritable;
    /**
     * Number appended to camera file names, increased per capture and stored with the settings so
     * numbering continues across sessions.
     */
    private static int photoCounter;

    /**
     * The frame thread loops only while running is true and it is still the thread stored in
     * worker.
     */
    private static boolean running;
    private static Thread worker;

    static {
        // Reports the class to MultiME under the same name that is passed to its image and record
        // store calls below.
        MultiME.classLoaded("Centurion.iv.a");
    }
    
    /**
     * Each construction starts a fresh frame thread; storing it in worker makes any older thread
     * leave its loop at its next check. Priority 8 is above Thread.NORM_PRIORITY so frames keep
     * pace with the key loop.
     */
    public Coliseum() {
        running = true;
        worker = new Thread(this);
        worker.setPriority(8);
        worker.start();
    }

    /**
     * Entry point from the host. Which setup runs depends on two host flags for slot 1: with
     * neither set it is a fresh start that loads icons, the file list and saved settings; with
     * both set the file list is rebuilt while icons and layout are kept; otherwise only folder
     * writability is checked again. The key loop then runs until close or minimize; close releases
     * everything, minimize keeps it.
     */
    public static final void showViewer() throws Exception {
        System.gc();
        WidgetPainter.drawGradientHeader(false, 1, 1, Screen.width - 2, Settings.icons[0], Settings.appTitle,
                Screen.width - 10);

        // Show the progress dialog only on a fresh start
        if (!Settings.minimized[1] & !Settings.reloadRequested[1]) {
            WidgetPainter.drawProgressPopup(true, Settings.ivAppName, 3, 0);
        }

        // Texts are loaded first because every failure path after this shows them; without them
        // the viewer returns at once.
        loadMessages();
        if (messages == null) {
            WidgetPainter.drawProgressPopup(false, Settings.ivAppName, 3, 0);
            Settings.showMessage(Settings.texts[51], Settings.texts[74], false, false, false, true);
            System.gc();
            return;
        }

        if (!Settings.minimized[1] & !Settings.reloadRequested[1]) {
            WidgetPainter.drawProgressPopup(true, Settings.ivAppName, 3, 1);
            loadIcons();
            // The non-short-circuit or evaluates both checks; a missing set of images aborts,
            // since every layout calculation reads icons[1].
            if (icons == null | navButtons == null) {
                WidgetPainter.drawProgressPopup(false, Settings.ivAppName, 3, 1);
                Settings.showMessage(Settings.texts[51], Settings.texts[74], false, false, false, true);
                System.gc();
                return;
            }
            WidgetPainter.drawProgressPopup(true, Settings.ivAppName, 3, 2);
            loadFileList();
            WidgetPainter.drawProgressPopup(true, Settings.ivAppName, 3, 3);
            // initViewer reads icons[1] for the slot count and restores fullScreen from the record
            // store; setupToolbar then allocates buttonEnabled, which loadCurrentImage writes
            // into, so this order must hold.
            initViewer();
            setupToolbar();
        } else if (Settings.minimized[1] & Settings.reloadRequested[1]) {
            // The marked or listed files may have changed, so the list is rebuilt and viewing
            // restarts at its first entry with no zoom or rotation, while icons and toolbar
            // geometry are kept.
            loadFileList();
            fileIndex = 0;
            setupToolbar();
            zoomPercent = 0;
            rotation = 0;
        } else {
            // Resuming only: the folder may have turned read-only meanwhile, so save and delete
            // follow a fresh check.
            buttonEnabled[0] = canWriteFolder();
            buttonEnabled[1] = buttonEnabled[0];
            folderWritable = buttonEnabled[0];
        }

        // loadCurrentImage shows the wait image only when viewWidth + viewHeight is non-zero, so
        // on a fresh start the first decode runs without it.
        loadCurrentImage();

        // Clearing both flags makes the next call a fresh start unless the host sets them again.
        Settings.minimized[1] = false;
        Settings.reloadRequested[1] = false;
        StatusBarThread.slotInverted[1] = false;
        System.gc();

        try {
            while (true) {
                // Keys are handled before measuring, because an action may have replaced
                // currentImage.
                if (Screen.keyCode != 0 & !Settings.inputLocked) {
                    handleKey();
                }

                // Measured every turn, since both actions and the frame thread replace
                // currentImage.
                imageWidth = currentImage.getWidth();
                imageHeight = currentImage.getHeight();

                // Minimize sets Settings.minimized[1] inside handleKey; in both cases the frame
                // thread is stopped before the loop ends.
                if (stopRequested | Settings.minimized[1]) {
                    stopAnimation();
                    break;
                }

                System.gc();
                drawScreen(true, true);
                paintImage();
                waitForKey();
            }
        } catch (OutOfMemoryError | Exception e) {
            clearStatus();
            Settings.showMessage(Settings.texts[4], Settings.texts[75], false, true, false, true);
            release();
        }

        // A minimized viewer keeps all static state; its status bar slot is shown inverted and the
        // next showViewer resumes from it.
        if (Settings.minimized[1]) {
            buttonPressed[1] = false;
            StatusBarThread.slotInverted[1] = true;
        } else {
            release();
            // Closing gives back one of the host's window counts, but only while the count is
            // above 4.
            if (Settings.windowCount > 4) {
                Settings.windowCount--;
            }
        }

        // The host list is refreshed because saves, deletions and captures may have changed the
        // folder contents.
        if (Settings.currentPath.length() > 0) {
            Settings.refreshFileList(true);
        }

        System.gc();
    }

    /**
     * Stores settings and clears every viewer field through reset, then clears both status bar
     * slot flags.
     */
    public static final void release() throws Exception {
        reset();
        StatusBarThread.activeSlots[1] = false;
        StatusBarThread.slotInverted[1] = false;
    }

    /**
     * Blocks until the next key press, repainting between sleeps so GIF frames keep moving. With
     * key repeat on and a held key other than fire, the first repeat waits up to 17 half-delay
     * sleeps and later repeats one full delay; example with delay 100: about 900 ms before
     * repeating begins, then a step every 150 ms including the final half-delay sleep. Otherwise
     * it first waits for release, so one press triggers one action.
     */
    private static final void waitForKey() throws Exception {
        if (Settings.keyRepeat & Screen.keyCode != Settings.keyFire & Screen.keyCode != 53) {
            if (animated) {
                paintImage();
            }
            WidgetPainter.repaintScreen();

            if (!Settings.repeatStarted) {
                int attempt = 0;
                while (true) {
                    Thread.sleep(Settings.delay / 2);
                    if (Screen.keyCode == 0 | attempt == 16) {
                        Settings.repeatStarted = true;
                        break;
                    }
                    attempt++;
                }
            } else {
                Thread.sleep(Settings.delay);
            }
        } else {
            while (Screen.keyCode != 0) {
                if (animated) {
                    paintImage();
                }
                WidgetPainter.repaintScreen();
                Thread.sleep(Settings.delay / 2);
            }
        }

        // repeatStarted is cleared on each idle turn, so releasing a key restores the long first
        // delay; inputLocked is cleared only when a new key arrives.
        while (true) {
            if (animated) {
                paintImage();
            }
            WidgetPainter.repaintScreen();
            Thread.sleep(Settings.delay / 2);
            if (Screen.keyCode != 0) {
                Settings.inputLocked = false;
                break;
            }
            Settings.repeatStarted = false;
        }
    }

    // Cycles the frames of an animated GIF
    public final void run() {
        // The identity check lets a newer thread take over: after startAnimation creates another
        // instance, this thread ends at its next turn even though running is true again.
        while (running & worker == Thread.currentThread()) {
            try {
                // Each frame stays up for its own delay; after the last frame the index is set to
                // -1 so the increment wraps it to 0, for example 0, 1, 2, 0 with three frames.
                // Exceptions are ignored and the loop carries on while running holds.
                Thread.sleep(gifDecoder.getDelay(frameIndex));
                currentImage = gifDecoder.getFrame(frameIndex);
                if (frameIndex == frameCount - 1) {
                    frameIndex = -1;
                }
                frameIndex++;
            } catch (Exception e) {
                continue;
            }
        }
    }

    /**
     * Only a GIF with at least two frames gets a thread; playback continues from the current
     * frameIndex.
     */
    private static final void startAnimation() {
        if (animated) {
            new Coliseum();
        }
    }

    /**
     * Clears running, then sleeps two delays to give the frame thread time to notice before the
     * caller changes currentImage or the decoder.
     */
    private static final void stopAnimation() {
        if (animated) {
            running = false;
            try {
                Thread.sleep(Settings.delay * 2);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Moves the toolbar focus with left or right (or the codes 52 and 54), wrapping at both ends,
     * and on fire runs the focused action. The action number is toolbarCursor + toolbarOffset, so
     * with offset 3 the icon in slot 2 runs action 5, previous file, and checks buttonEnabled[4].
     * A disabled action does nothing. Actions that change the picture stop the frame thread first
     * and rely on loadCurrentImage to start it again.
     */
    private static final void handleKey() throws Exception {
        if (Screen.keyCode == Settings.keyLeft | Screen.keyCode == 52) {
            toolbarCursor--;
            if (toolbarCursor < 0) {
                toolbarCursor = toolbarSlots;
            }
        }

        if (Screen.keyCode == Settings.keyRight | Screen.keyCode == 54) {
            toolbarCursor++;
            if (toolbarCursor > toolbarSlots) {
                toolbarCursor = 0;
            }
        }

        if (Screen.keyCode == Settings.keyFire | Screen.keyCode == 53) {
            // Left scroll button: shifts the icons by one while the offset is at most 16 -
            // toolbarSlots, so action 16 can reach the last icon slot. Example: toolbarSlots 7
            // shows six icons and the offset stops at 10, showing actions 11 to 16.
            if (toolbarCursor == 0 & toolbarOffset <= 16 - toolbarSlots) {
                buttonPressed[0] = true;
                drawToolbar(true);
                WidgetPainter.repaintScreen();
                Thread.sleep(Settings.delay * 4);
                toolbarOffset++;
                buttonPressed[0] = false;
                return;
            } else if (toolbarCursor == toolbarSlots & toolbarOffset > 0) {
                buttonPressed[2] = true;
                drawToolbar(true);
                WidgetPainter.repaintScreen();
                Thread.sleep(Settings.delay * 4);
                toolbarOffset--;
                buttonPressed[2] = false;
                return;
            } else if (toolbarCursor > 0 && toolbarCursor < toolbarSlots && toolbarCursor + toolbarOffset == 1
                    && buttonEnabled[0]) {
                stopAnimation();
                buttonPressed[1] = true;
                drawScreen(false, false);
                paintImage();
                runSaveDialog();
                buttonPressed[1] = false;
                startAnimation();
                return;
            } else if (toolbarCursor > 0 && toolbarCursor < toolbarSlots && toolbarCursor + toolbarOffset == 2
                    && buttonEnabled[1]) {
                buttonPressed[1] = true;
                stopAnimation();
                drawScreen(false, false);

                paintImage();

                // Delete asks for confirmation; on success the entry goes through
                // removeCurrentFile, so the picture shown next is the one moved into this slot. On
                // failure an error is shown and the same file is reloaded; cancelling just
                // restarts the stopped animation.
                if (Settings.confirm(Settings.texts[33],
                        new StringBuffer().append(Settings.texts[29]).append(" ").append(Settings.texts[35]).append(
                                " ").append(fileName).append(" ").append(Settings.texts[36]).toString(), true)) {
                    showWaitFrame();

                    boolean deleted;
                    if (Settings.storageMode == 1) {
                        deleted = Jsr75FileUtil.delete(fileList[fileIndex]);
                    } else {
                        deleted = SiemensFileUtil.deleteFile(fileList[fileIndex]);
                    }

                    if (!deleted) {
                        Settings.showMessage(Settings.texts[4], Settings.texts[38], false, true, false, true);
                        loadCurrentImage();
                    } else {
                        zoomPercent = 0;
                        rotation = 0;
                        removeCurrentFile();
                        loadCurrentImage();
                    }
                } else {
                    startAnimation();
                }

                buttonPressed[1] = false;
                return;
            } else if (toolbarCursor > 0 & toolbarCursor < toolbarSlots && toolbarCursor + toolbarOffset == 3) {
                buttonPressed[1] = true;
                if (Settings.windowCount > 4) {
                    drawScreen(true, false);
                } else {
                    drawScreen(true, true);
                }
                paintImage();
                WidgetPainter.repaintScreen();
                stopRequested = true;
                return;
            } else if (toolbarCursor > 0 && toolbarCursor < toolbarSlots && toolbarCursor + toolbarOffset == 4
                    && buttonEnabled[3]) {
                stopAnimation();
                panImage();
                startAnimation();
                return;
            } else if (toolbarCursor > 0 && toolbarCursor < toolbarSlots && toolbarCursor + toolbarOffset == 5
                    && buttonEnabled[4]) {
                stopAnimation();
                flashButton();
                fileIndex--;
                if (fileIndex < 0) {
                    fileIndex = fileCount - 1;
                }
                rotation = 0;
                zoomPercent = 0;
                loadCurrentImage();
                return;
            } else if (toolbarCursor > 0 && toolbarCursor < toolbarSlots && toolbarCursor + toolbarOffset == 6
                    && buttonEnabled[5]) {
                stopAnimation();
                flashButton();
                fileIndex++;
                if (fileIndex > fileCount - 1) {
                    fileIndex = 0;
                }
                rotation = 0;
                zoomPercent = 0;
                loadCurrentImage();
                return;
            } else if (toolbarCursor > 0 && toolbarCursor < toolbarSlots && toolbarCursor + toolbarOffset == 7
                    && buttonEnabled[6]) {
                stopAnimation();
                flashButton();
                removeCurrentFile();
                filesDropped = true;
                zoomPercent = 0;
                rotation = 0;
                loadCurrentImage();
                return;
            } else if (toolbarCursor > 0 & toolbarCursor < toolbarSlots && toolbarCursor + toolbarOffset == 8) {
                flashButton();
                if (fullScreen) {
                    fullScreen = false;
                    toolbarY = Screen.lineHeight + 6;
                } else {
                    fullScreen = true;
                    toolbarY = 2;
                }
                if (statusText != null) {
                    renderStatusImage();
                }
                autoFit = false;
                updateLayout();
                autoFit = true;
                return;
            } else if (toolbarCursor > 0 && toolbarCursor < toolbarSlots && toolbarCursor + toolbarOffset == 9
                    && buttonEnabled[8]) {
                flashButton();
                zoomPercent += zoomStep;
                loadCurrentImage();
                return;
            } else if (toolbarCursor > 0 && toolbarCursor < toolbarSlots && toolbarCursor + toolbarOffset == 10
                    && buttonEnabled[9]) {
                flashButton();
                zoomPercent -= zoomStep;
                loadCurrentImage();
                return;
            } else if (toolbarCursor > 0 && toolbarCursor < toolbarSlots && toolbarCursor + toolbarOffset == 12
                    && buttonEnabled[11]) {
                flashButton();
                rotation -= zoomStep;
                if (rotation < 0) {
                    rotation = 350;
                }
                loadCurrentImage();
                return;
            } else if (toolbarCursor > 0 && toolbarCursor < toolbarSlots && toolbarCursor + toolbarOffset == 13
                    && buttonEnabled[12]) {
                flashButton();
                rotation += zoomStep;
                if (rotation >= 360) {
                    rotation = 0;
                }
                loadCurrentImage();
                return;
            } else if (toolbarCursor > 0 && toolbarCursor < toolbarSlots && toolbarCursor + toolbarOffset == 14
                    && buttonEnabled[13]) {
                stopAnimation();
                if (!StatusBarThread.activeSlots[0] & !StatusBarThread.activeSlots[2]) {
                    flashButton();
                    capturePhoto();
                    return;
                }
                buttonPressed[1] = true;
                drawToolbar(false);
                Settings.showMessage(Settings.texts[51], messages[13], false, false, false, true);
                buttonPressed[1] = false;
                startAnimation();
            }

            // Minimize: sets the host flag that ends showViewer's loop while keeping all state for
            // the next call.
            if (toolbarCursor > 0 & toolbarCursor < toolbarSlots && toolbarCursor + toolbarOffset == 15) {
                buttonPressed[1] = true;
                if (Settings.windowCount > 4) {
                    drawScreen(true, false);
                } else {
                    drawScreen(true, true);
                }
                paintImage();
                WidgetPainter.repaintScreen();
                Settings.minimized[1] = true;
                return;
            }

            // About: shows the fixed text from getAboutText in the host's info dialog, pausing the
            // animation meanwhile.
            if (toolbarCursor > 0 & toolbarCursor < toolbarSlots && toolbarCursor + toolbarOffset == 16) {
                stopAnimation();
                buttonPressed[1] = true;
                drawScreen(false, false);
                paintImage();
                Settings.showInfo(Settings.texts[67], getAboutText());
                buttonPressed[1] = false;
                startAnimation();
            }
        }
    }

    /**
     * Scrolls an oversized picture with the direction keys until fire is pressed after a release.
     * A held direction accelerates: each frame moves speed / 10 pixels, with speed starting at 10
     * and rising by one per frame, so 1 pixel for ten frames, then 2, and so on. A move stops
     * before the far edge would come inside the view, so the picture keeps covering it on that
     * axis. imageX/imageY and panX/panY change by the same amount in opposite directions.
     */
    private static final void panImage() throws Exception {
        buttonPressed[1] = true;
        boolean keepGoing = true;

        int offsetX;
        int offsetY;

        // Top-left of the view area, the same origin centerImage and paintImage use.
        if (!fullScreen) {
            offsetX = 6;
            offsetY = Screen.lineHeight + icons[1].getHeight() + 19;
        } else {
            offsetX = 0;
            offsetY = icons[1].getHeight() + 9;
        }

        while (true) {
            // keepGoing turns false once no key is held, so the fire press that opened pan mode
            // cannot close it.
            if (Screen.keyCode == 0) {
                keepGoing = false;
            }

            int speed = 10;

            if ((Screen.keyCode == Settings.keyDown | Screen.keyCode == 56) & scrollableY) {
                if (imageY + imageHeight > offsetY + viewHeight) {
                    do {
                        // Stops when one more step would bring the bottom edge to or above the
                        // view's bottom. Example: view bottom 200, picture bottom 203, step 2: 201
                        // is still below, so it moves; next frame 201 - 2 = 199 is not, so it
                        // stops.
                        if (imageY + imageHeight - speed / 10 <= offsetY + viewHeight) {
                            break;
                        }
                        imageY -= speed / 10;
                        panY += speed / 10;
                        drawScreen(true, true);
                        paintImage();
                        WidgetPainter.repaintScreen();
                        speed++;
                    } while (Screen.keyCode != 0);
                }
            }

            if ((Screen.keyCode == Settings.keyUp | Screen.keyCode == 50) & scrollableY) {
                if (imageY < offsetY) {
                    do {
                        // Mirror of the downward case: stops when one more step would bring the
                        // top edge to or below the view's top.
                        if (imageY + speed / 10 >= offsetY) {
                            break;
                        }
                        imageY += speed / 10;
                        panY -= speed / 10;
                        drawScreen(true, true);
                        paintImage();
                        WidgetPainter.repaintScreen();
                        speed++;
                    } while (Screen.keyCode != 0);
                }
            }

            if ((Screen.keyCode == Settings.keyRight | Screen.keyCode == 54) & scrollableX) {
                if (imageX + imageWidth > offsetX + viewWidth) {
                    do {
                        // Same rule horizontally: the right edge may not move inside the view's
                        // right edge.
                        if (imageX + imageWidth - speed / 10 <= offsetX + viewWidth) {
                            break;
                        }
                        imageX -= speed / 10;
                        panX += speed / 10;
                        drawScreen(true, true);
                        paintImage();
                        WidgetPainter.repaintScreen();
                        speed++;
                    } while (Screen.keyCode != 0);
                }
            }

            if ((Screen.keyCode == Settings.keyLeft | Screen.keyCode == 52) & scrollableX) {
                if (imageX < offsetX) {
                    do {
                        // The left edge may not move inside the view's left edge.
                        if (imageX + speed / 10 >= offsetX) {
                            break;
                        }
                        imageX += speed / 10;
                        panX -= speed / 10;
                        drawScreen(true, true);
                        paintImage();
                        WidgetPainter.repaintScreen();
                        speed++;
                    } while (Screen.keyCode != 0);
                }
            }

            if ((Screen.keyCode == Settings.keyFire | Screen.keyCode == 53) & !keepGoing) {
                buttonPressed[1] = false;
                return;
            }

            drawScreen(true, true);
            paintImage();
            WidgetPainter.repaintScreen();
        }
    }

    /**
     * Shows the focused icon pressed for four delays as feedback before a possibly slow action.
     */
    private static final void flashButton() throws Exception {
        buttonPressed[1] = true;
        drawToolbar(true);
        WidgetPainter.repaintScreen();
        Thread.sleep(Settings.delay * 4);
        buttonPressed[1] = false;
    }

    /**
     * Redraws everything but the picture: in windowed mode the frame, title bar, toolbar, view
     * frame, status line with file name and size box, and scrollbars; in full screen only a black
     * area and the toolbar. highlight goes to the title bar, toolbarHighlight decides whether the
     * focus cursor is drawn. Callers draw the picture afterwards with paintImage.
     */
    private static final void drawScreen(boolean highlight, boolean toolbarHighlight) throws Exception {
        if (!fullScreen) {
            WidgetPainter.drawSunkenPanel(0, 0, Screen.width - 1, Screen.height - (Screen.lineHeight + 6));
            WidgetPainter.drawGradientHeader(highlight, 1, 1, Screen.width - 2, icons[0], Settings.ivAppName,
                    Screen.width - 10);
            drawToolbar(toolbarHighlight);
            WidgetPainter.drawFocusBox(6, Screen.lineHeight + icons[1].getHeight() + 19, Screen.width - 12,
                    Screen.height - (Screen.lineHeight * 2 + 14) - 7
                            - (Screen.lineHeight + icons[1].getHeight() + 19), true);
            // The size box is as wide as the text 0000x0000 in the dark font and the name box
            // takes the rest of the line; Settings.tempValue is shared scratch space also written
            // by renderStatusImage, so it is set right before use.
            Settings.tempValue = TextRenderer.stringWidth(Screen.darkFont, "0000x0000", 1);
            WidgetPainter.drawFocusBox(6, Screen.height - (Screen.lineHeight * 2 + 14),
                    Screen.width - 18 - Settings.tempValue, Screen.lineHeight + 2, true);
            Screen.graphics.setColor(Settings.colors[0][0], Settings.colors[0][1], Settings.colors[0][2]);
            Screen.graphics.fillRect(6, Screen.height - (Screen.lineHeight * 2 + 14),
                    Screen.width - 18 - Settings.tempValue, Screen.lineHeight + 2);
            WidgetPainter.drawFocusBox(12 + (Screen.width - 18 - Settings.tempValue),
                    Screen.height - (Screen.lineHeight * 2 + 14), Settings.tempValue, Screen.lineHeight + 2, true);
            if (fileCount != 0) {
                TextRenderer.drawString(Screen.graphics, Screen.darkFont, fileName, 8,
                        Screen.height - (Screen.lineHeight * 2 + 13), 0, Screen.width - 14 - Settings.tempValue);
            }
            // The size label is hidden while statusText is set, since currentImage then holds a
            // rendered message.
            if (statusText == null) {
                TextRenderer.drawString(Screen.graphics, Screen.darkFont, new StringBuffer().append("").append(imageWidth)
                        .append("x").append("").append(imageHeight).toString(),
                        14 + (Screen.width - 18 - Settings.tempValue), Screen.height - (Screen.lineHeight * 2 + 13), 0,
                        Screen.width - 4);
            }
            // Horizontal thumb: its width shrinks with the hidden part and its position follows
            // panX. Example: view 160, picture 400: 400 / 160 = 2, thumb = 160 - 240 / 2 = 40,
            // placed at 6 + 60 + panX / (240 / 120), so panX from -120 to 120 moves it across the
            // whole track.
            if (scrollableX) {
                int barY = Screen.lineHeight + icons[1].getHeight() + 19 + viewHeight;
                int thumbWidth = viewWidth - (imageWidth - viewWidth) / (imageWidth / viewWidth);
                Screen.graphics.setColor(Settings.colors[5][0], Settings.colors[5][1], Settings.colors[5][2]);
                Screen.graphics.fillRect(6, barY, viewWidth, Screen.lineHeight / 3 * 2);
                WidgetPainter.drawSunkenPanel(6 + (viewWidth - thumbWidth) / 2
                        + panX / ((imageWidth - viewWidth) / (viewWidth - thumbWidth)), barY + 2, thumbWidth,
                        Screen.lineHeight / 3 * 2 - 3);
            }
            // Vertical scrollbar uses the same arithmetic with heights and panY, along the view's
            // right edge.
            if (scrollableY) {
                int barX = Screen.width - Screen.lineHeight / 3 * 2 - 6;
                int barY = Screen.lineHeight + icons[1].getHeight() + 19;
                int thumbHeight = viewHeight - (imageHeight - viewHeight) / (imageHeight / viewHeight);
                Screen.graphics.setColor(Settings.colors[5][0], Settings.colors[5][1], Settings.colors[5][2]);
                Screen.graphics.fillRect(barX, barY, Screen.lineHeight / 3 * 2, viewHeight);
                WidgetPainter.drawSunkenPanel(barX + 1, barY + (viewHeight - thumbHeight) / 2
                        + panY / ((imageHeight - viewHeight) / (viewHeight - thumbHeight)),
                        Screen.lineHeight / 3 * 2 - 2, thumbHeight);
            }
        } else {
            // Full screen keeps only a black view area and the toolbar; the status line is left to
            // the host.
            Screen.graphics.setColor(0, 0, 0);
            Screen.graphics.fillRect(0, 0, Screen.width, Screen.height - (Screen.lineHeight + 6));
            drawToolbar(toolbarHighlight);
        }
    }

    /**
     * Lays out toolbarSlots + 1 equal cells centered on the screen: the left scroll button,
     * toolbarSlots - 1 icons starting at action toolbarOffset + 1, and the right scroll button.
     * Example: width 176 with 16-pixel icons gives toolbarSlots 7 and startX = 2 + (176 - 21 × 8)
     * / 2 = 6. A disabled action is drawn with its disabledIcons image, and the cursor overlay
     * Settings.icons[5] appears only when showCursor is set. Anchor 20 is TOP | LEFT.
     */
    private static final void drawToolbar(boolean showCursor) {
        int width = icons[1].getWidth();
        int height = icons[1].getHeight();
        int startX = 2 + (Screen.width - (width + 5) * (toolbarSlots + 1)) / 2;
        WidgetPainter.drawSunkenPanel(0, toolbarY - 1, Screen.width, width + 7);
        if (!fullScreen) {
            WidgetPainter.drawHairline(0, toolbarY - 2, Screen.width);
            WidgetPainter.drawHairline(0, toolbarY + width + 6, Screen.width);
        }
        // The alternate left arrow is used when the icons cannot shift further: all actions fit
        // (17 slots) or the offset has reached 17 - toolbarSlots.
        if (toolbarSlots == 17 | toolbarOffset == 17 - toolbarSlots) {
            Screen.graphics.drawImage(navButtons[2], startX + (width - navButtons[0].getWidth()) / 2,
                    toolbarY + 2 + (height - navButtons[0].getHeight()) / 2, 20);
        } else {
            Screen.graphics.drawImage(navButtons[0], startX + (width - navButtons[0].getWidth()) / 2,
                    toolbarY + 2 + (height - navButtons[0].getHeight()) / 2, 20);
        }
        WidgetPainter.drawFocusBox(startX, toolbarY + 2, width + 1, height + 1, buttonPressed[0]);
        if (toolbarCursor == 0 & showCursor) {
            Screen.graphics.drawImage(Settings.icons[5],
                    startX + (width + 1 - Settings.icons[5].getWidth()) / 2,
                    toolbarY + 2 + (height + 1 - Settings.icons[5].getHeight()) / 2, 20);
        }
        int buttonX = startX + width + 6;
        // Icon index shown for each toolbar button
        int[] iconOrder = {1, 11, 12, 15, 6, 7, 10, 8, 2, 3, 14, 4, 5, 13, 16, 9};
        // slot counts from 1 so it can be compared directly with toolbarCursor.
        int slot = 1;
        for (int i = 0; i <= toolbarSlots - 2; i++) {
            if (buttonEnabled[i + toolbarOffset]) {
                Screen.graphics.drawImage(icons[iconOrder[i + toolbarOffset]], buttonX, toolbarY + 3, 20);
            } else {
                Screen.graphics.drawImage(disabledIcons[iconOrder[i + toolbarOffset]], buttonX, toolbarY + 3, 20);
            }
            if (toolbarCursor > 0 & toolbarCursor < toolbarSlots && toolbarCursor == slot) {
                WidgetPainter.drawFocusBox(buttonX - 1, toolbarY + 2, width + 1, height + 1, buttonPressed[1]);
                if (showCursor) {
                    Screen.graphics.drawImage(Settings.icons[5],
                            buttonX + (width + 1 - Settings.icons[5].getWidth()) / 2,
                            toolbarY + 2 + (height + 1 - Settings.icons[5].getHeight()) / 2, 20);
                }
            }
            buttonX = buttonX + width + 5;
            slot++;
        }
        int endX = buttonX - 1;
        // The alternate right arrow is used at offset 0 or when all actions fit.
        if (toolbarSlots == 17 | toolbarOffset == 0) {
            Screen.graphics.drawImage(navButtons[3], endX + 1 + (width - navButtons[1].getWidth()) / 2,
                    toolbarY + 2 + (height - navButtons[1].getHeight()) / 2, 20);
        } else {
            Screen.graphics.drawImage(navButtons[1], endX + 1 + (width - navButtons[1].getWidth()) / 2,
                    toolbarY + 2 + (height - navButtons[1].getHeight()) / 2, 20);
        }
        WidgetPainter.drawFocusBox(endX, toolbarY + 2, width + 1, height + 1, buttonPressed[2]);
        if (toolbarCursor == toolbarSlots & showCursor) {
            Screen.graphics.drawImage(Settings.icons[5],
                    endX + (width + 1 - Settings.icons[5].getWidth()) / 2,
                    toolbarY + 2 + (height + 1 - Settings.icons[5].getHeight()) / 2, 20);
        }
    }

    /**
     * Builds every image the viewer draws from bundled resources: the app icon, also handed to the
     * status bar, four arrows cut from one strip, and enabled and disabled toolbar icons cut at
     * 16-pixel steps. Any failure clears icons and navButtons, which showViewer treats as fatal.
     * saveImage calls this again to rebuild the images it freed.
     */
    private static final void loadIcons() {
        try {
            StatusBarThread.icons[1] = MultiME.createImage("/Centurion/iv/icon.png", "Centurion.iv.a");
            navButtons = new Image[4];
            Image arrows = MultiME.createImage("/Centurion/iv/b.png", "Centurion.iv.a");
            navButtons[0] = ImageUtil.crop(arrows, 0, 0, 5, 9);
            navButtons[1] = ImageUtil.crop(arrows, 5, 0, 5, 9);
            navButtons[2] = ImageUtil.crop(arrows, 10, 0, 5, 9);
            navButtons[3] = ImageUtil.crop(arrows, 15, 0, 5, 9);
            // icons[0] is scaled to one line height so it fits the title bar.
            icons = new Image[17];
            icons[0] = Image.createImage(ImageUtil.scale(StatusBarThread.icons[1], Screen.lineHeight,
                    Screen.lineHeight));
            Image enabledStrip = MultiME.createImage("/Centurion/iv/icons_1.png", "Centurion.iv.a");
            int stripX = 0;
            for (int i = 1; i <= 16; i++) {
                icons[i] = ImageUtil.crop(enabledStrip, stripX, 0, 16, 16);
                stripX += 16;
            }
            disabledIcons = new Image[17];
            Image disabledStrip = MultiME.createImage("/Centurion/iv/icons_2.png", "Centurion.iv.a");
            int disabledX = 0;
            // Only these icons have a disabled variant
            int[] disabledSlots = {1, 2, 3, 4, 5, 6, 7, 10, 11, 13, 14, 15};
            // The strip is read left to right, so its n-th 16-pixel cell belongs to
            // disabledSlots[n].
            for (int i = 0; i <= 11; i++) {
                disabledIcons[disabledSlots[i]] = ImageUtil.crop(disabledStrip, disabledX, 0, 16, 16);
                disabledX += 16;
            }
        } catch (Exception e) {
            icons = null;
            navButtons = null;
        }
    }

    /**
     * Reads 14 lines from one of two resources chosen by Settings.language; a failure leaves
     * messages null, which stops showViewer.
     */
    private static final void loadMessages() {
        try {
            if (Settings.language == 1) {
                messages = TextRenderer.readLines("/Centurion/iv/1.txt", 14);
            } else {
                messages = TextRenderer.readLines("/Centurion/iv/2.txt", 14);
            }
        } catch (Exception e) {
            messages = null;
        }
    }

    /**
     * Fills fileList from one of two sources, stopping at 200 entries. Marked files take
     * precedence: each marked entry that is an image is copied in order and the marks are cleared.
     * Otherwise the image under the list cursor comes first, followed by every other image in the
     * listing, so fileIndex 0 opens on the selected file; listing index 0 is not scanned.
     */
    private static final void loadFileList() {
        fileList = new String[200];
        filesDropped = false;
        fileCount = 0;
        if (Settings.markedIndex > -1) {
            for (int i = 0; i <= Settings.markedIndex; i++) {
                if (Settings.isImageFile(Settings.markedFiles[i]) & fileCount < 200) {
                    // Marked entries are stored as they are, while listing names below get
                    // Settings.currentPath prefixed.
                    fileList[fileCount] = Settings.markedFiles[i];
                    fileCount++;
                }
            }
            Settings.clearMarked();
            return;
        }
        String selectedPath = "";
        if (Settings.isImageFile(new StringBuffer().append(Settings.currentPath)
                .append(Settings.fileNames[Settings.listTop + Settings.listCursor]).toString())) {
            fileList[fileCount] = new StringBuffer().append(Settings.currentPath)
                    .append(Settings.fileNames[Settings.listTop + Settings.listCursor]).toString();
            selectedPath = fileList[fileCount];
            fileCount++;
        }
        for (int i = 1; i <= Settings.listingIndex; i++) {
            // The selected file is compared by full path so it is not listed twice.
            if (Settings.isImageFile(Settings.fileNames[i]) && !selectedPath.equals(new StringBuffer()
                    .append(Settings.currentPath).append(Settings.fileNames[i]).toString())) {
                fileList[fileCount] = new StringBuffer().append(Settings.currentPath).append(Settings.fileNames[i])
                        .toString();
                fileCount++;
                if (fileCount == 200) {
                    return;
                }
            }
        }
    }

    /**
     * Removes fileList[fileIndex] by moving the last entry into its slot, so order is not kept.
     * Example: [A, B, C, D] at index 1 becomes [A, D, C] still at index 1, showing D; removing the
     * last entry instead steps the index back, to -1 if it was the only file. An empty list turns
     * off save, delete, browsing and list removal.
     */
    private static final void removeCurrentFile() {
        if (fileCount - fileIndex == 1) {
            fileList[fileIndex] = "";
            fileCount--;
            fileIndex--;
        } else {
            fileList[fileIndex] = fileList[fileCount - 1];
            fileList[fileCount - 1] = "";
            fileCount--;
        }
        if (fileCount == 0) {
            buttonEnabled[0] = false;
            buttonEnabled[1] = false;
            buttonEnabled[4] = false;
            buttonEnabled[5] = false;
            buttonEnabled[6] = false;
        }
    }

    /**
     * Appends the just-saved file and makes it current; with all 200 slots used the last entry is
     * overwritten. Re-enables the file actions that removeCurrentFile turns off on an empty list.
     */
    private static final void addSavedFile() throws Exception {
        if (fileCount == fileList.length) {
            fileCount--;
        }
        fileList[fileCount] = fileName;
        fileIndex = fileCount;
        fileCount++;
        buttonEnabled[0] = true;
        buttonEnabled[1] = true;
        buttonEnabled[4] = true;
        buttonEnabled[5] = true;
        buttonEnabled[6] = true;
    }

    /**
     * Fresh-start state: zoom step 10, cursor and offset at the left, and the slot count from the
     * screen width. Example: width 240 with 16-pixel icons gives 240 / 21 - 1 = 10 slots; wide
     * screens are capped at 17, where all 16 actions fit. loadSettings restores fullScreen and
     * photoCounter before toolbarY is chosen from them.
     */
    private static final void initViewer() {
        StatusBarThread.iconLabels[1] = Settings.ivAppName;
        StatusBarThread.activeSlots[1] = true;
        stopRequested = false;
        imageWidth = 0;
        imageHeight = 0;
        rotation = 0;
        zoomPercent = 0;
        zoomStep = 10;
        autoFit = true;
        toolbarCursor = 0;
        toolbarOffset = 0;
        fileIndex = 0;
        toolbarSlots = Screen.width / (icons[1].getWidth() + 5) - 1;
        if (toolbarSlots > 17) {
            toolbarSlots = 17;
        }
        buttonPressed = new boolean[3];
        loadSettings();
        if (!fullScreen) {
            toolbarY = Screen.lineHeight + 6;
        } else {
            toolbarY = 2;
        }
    }

    /**
     * Stores fullScreen and photoCounter first, then clears every other field, so display mode and
     * photo numbering survive a close; fullScreen itself is left unchanged. Clearing running and
     * worker makes any frame thread exit at its next check.
     */
    private static final void reset() {
        saveSettings();
        icons = null;
        disabledIcons = null;
        navButtons = null;
        messages = null;
        fileList = null;
        fileCount = 0;
        fileName = null;
        fileIndex = 0;
        currentImage = null;
        statusText = null;
        gifDecoder = null;
        stopRequested = false;
        animated = false;
        toolbarSlots = 0;
        frameCount = 0;
        frameIndex = 0;
        viewWidth = 0;
        viewHeight = 0;
        imageWidth = 0;
        imageHeight = 0;
        imageX = 0;
        imageY = 0;
        panX = 0;
        panY = 0;
        scrollableX = false;
        scrollableY = false;
        toolbarY = 0;
        autoFit = false;
        rotation = 0;
        zoomPercent = 0;
        zoomStep = 0;
        toolbarCursor = 0;
        toolbarOffset = 0;
        buttonPressed = null;
        buttonEnabled = null;
        filesDropped = false;
        folderWritable = false;
        photoCounter = 0;
        running = false;
        worker = null;
        StatusBarThread.activeSlots[1] = false;
        System.gc();
    }

    /**
     * Rebuilds buttonEnabled from scratch. Save and delete follow folder writability; close, full
     * screen, minimize and about are always on, matching the four icons without a disabled image.
     * Browsing and list removal need more than one file, zoom out starts on only if the last
     * measured size reaches 11 pixels on a side, and the camera starts on. Pan, zoom in and rotate
     * are set later through updateLayout.
     */
    private static final void setupToolbar() {
        buttonEnabled = new boolean[16];
        buttonEnabled[0] = canWriteFolder();
        buttonEnabled[1] = buttonEnabled[0];
        folderWritable = buttonEnabled[0];
        buttonEnabled[2] = true;
        buttonEnabled[7] = true;
        buttonEnabled[14] = true;
        buttonEnabled[15] = true;
        if (fileCount > 1) {
            buttonEnabled[4] = true;
            buttonEnabled[5] = true;
            buttonEnabled[6] = true;
        }
        if (imageWidth >= 11 | imageHeight >= 11) {
            buttonEnabled[9] = true;
        }
        buttonEnabled[13] = true;
    }

    /**
     * storageMode 1 selects the JSR-75 helper and any other value the Siemens one; the same switch
     * is used for delete, exists and write.
     */
    private static final boolean canWriteFolder() {
        if (Settings.storageMode == 1) {
            return Jsr75FileUtil.canWrite(Settings.currentPath);
        }
        return SiemensFileUtil.canWrite(Settings.currentPath);
    }

    /**
     * Returns fixed help text, picked by Settings.language in the same way as loadMessages.
     */
    private static final String getAboutText() {
        if (Settings.language == 1) {
            return "\u041a\u043e\u043b\u0438\u0437\u0435\u0439-\u0441\u0430\u043c\u044b\u0439 \u0431\u043e\u043b\u044c\u0448\u043e\u0439 \u0438\u0437 \u0434\u0440\u0435\u0432\u043d\u0435\u0440\u0438\u043c\u0441\u043a\u0438\u0445 \u0430\u043c\u0444\u0438\u0442\u0435\u0430\u0442\u0440\u043e\u0432 \u0438 \u043e\u0434\u043d\u043e \u0438\u0437 \u0441\u0430\u043c\u044b\u0445 \u043f\u0440\u0438\u043c\u0435\u0447\u0430\u0442\u0435\u043b\u044c\u043d\u044b\u0445 \u0441\u043e\u043e\u0440\u0443\u0436\u0435\u043d\u0438\u0439 \u0432 \u043c\u0438\u0440\u0435.\u0412 \u0434\u0430\u043d\u043d\u043e\u043c \u0441\u043b\u0443\u0447\u0430\u0435 \u044d\u0442\u043e \u043f\u0440\u043e\u0441\u043c\u043e\u0442\u0440\u0449\u0438\u043a \u0433\u0440\u0430\u0444\u0438\u0447\u0435\u0441\u043a\u0438\u0445 \u0444\u0430\u0439\u043b\u043e\u0432 (BMP,GIF,PNG,JPG).\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435 \u0438\u043c\u0435\u0435\u0442 \u0443\u0434\u043e\u0431\u043d\u044b\u0439 \u0438\u043d\u0442\u0435\u0440\u0444\u0435\u0439\u0441,\u0441\u0445\u043e\u0436\u0438\u0439 \u0441 \u0438\u043d\u0442\u0435\u0440\u0444\u0435\u0439\u0441\u043e\u043c \u043d\u0435\u043a\u043e\u0442\u043e\u0440\u044b\u0445 \u0433\u0440\u0430\u0444\u0438\u0447\u0435\u0441\u043a\u0438\u0445 \u043f\u0440\u043e\u0441\u043c\u043e\u0442\u0440\u0449\u0438\u043a\u043e\u0432 \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u043e\u043d\u043d\u043e\u0439 \u0441\u0438\u0441\u0442\u0435\u043c\u044b Windows.\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0435\u0442 \u0432\u044b\u0448\u0435\u043f\u0435\u0440\u0435\u0447\u0438\u0441\u043b\u0435\u043d\u043d\u044b\u0435 \u0444\u043e\u0440\u043c\u0430\u0442\u044b \u0444\u0430\u0439\u043b\u043e\u0432,\u043f\u0440\u0438 \u0443\u0441\u043b\u043e\u0432\u0438\u0438,\u0435\u0441\u043b\u0438 \u0438\u0445 \u043f\u043e\u0434\u0434\u0435\u0440\u0436\u0438\u0432\u0430\u0435\u0442 \u0432\u0430\u0448 \u0442\u0435\u043b\u0435\u0444\u043e\u043d,\u0437\u0430 \u0438\u0441\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435\u043c \u0444\u043e\u0440\u043c\u0430\u0442\u0430 (GIF).\u042d\u0442\u043e\u0442 \u0444\u043e\u0440\u043c\u0430\u0442 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0430 \u043e\u0442\u043a\u0440\u044b\u0432\u0430\u0435\u0442 \u0434\u0430\u0436\u0435,\u0435\u0441\u043b\u0438 \u0442\u0435\u043b\u0435\u0444\u043e\u043d \u0435\u0433\u043e \u043d\u0435 \u043f\u043e\u0434\u0434\u0435\u0440\u0436\u0438\u0432\u0430\u0435\u0442.\u041e\u0442\u043a\u0440\u044b\u0442\u044b\u0439 \u0432\u0430\u043c\u0438,\u0433\u0440\u0430\u0444\u0438\u0447\u0435\u0441\u043a\u0438\u0439 \u0444\u0430\u0439\u043b \u043c\u043e\u0436\u043d\u043e \u0443\u0432\u0435\u043b\u0438\u0447\u0438\u0442\u044c,\u0443\u043c\u0435\u043d\u044c\u0448\u0438\u0442\u044c,\u043f\u043e\u0432\u0435\u0440\u043d\u0443\u0442\u044c \u043d\u0430 \u043f\u0440\u043e\u0438\u0437\u0432\u043e\u043b\u044c\u043d\u044b\u0439 \u0443\u0433\u043e\u043b,\u0435\u0441\u043b\u0438 \u0440\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0438\u0435 \u0438\u0437\u043e\u0431\u0440\u0430\u0436\u0435\u043d\u0438\u044f \u043d\u0435 \u043f\u0440\u0438\u0432\u044b\u0448\u0430\u0435\u0442 \u0440\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0438\u044f \u0432\u0430\u0448\u0435\u0433\u043e \u044d\u043a\u0440\u0430\u043d\u0430 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430.\u0422\u0430\u043a\u0436\u0435 \u043c\u043e\u0436\u043d\u043e \u0434\u0435\u043b\u0430\u0442\u044c \u0441\u043d\u0438\u043c\u043a\u0438 \u0441 \u0444\u043e\u0442\u043e\u043a\u0430\u043c\u0435\u0440\u044b \u0438 \u0441\u043e\u0445\u0440\u0430\u043d\u044f\u0442\u044c \u0438\u0445.\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435 \u0441\u043e\u0445\u0440\u0430\u043d\u044f\u0435\u0442 \u0444\u0430\u0439\u043b\u044b \u0432 \u0444\u043e\u0440\u043c\u0430\u0442\u044b (BMP \u0438 PNG).\u0418\u043c\u0435\u0435\u0442 \u0444\u0443\u043d\u043a\u0446\u0438\u044e \u0441\u0432\u043e\u0440\u0430\u0447\u0438\u0432\u0430\u043d\u0438\u044f \u0438 \u0434\u0432\u0430 \u0440\u0435\u0436\u0438\u043c\u0430 \u043f\u0440\u043e\u0441\u043c\u043e\u0442\u0440\u0430.\u0418\u0437 \u043d\u0435\u0435 \u043c\u043e\u0436\u043d\u043e \u0443\u0434\u0430\u043b\u044f\u0442\u044c \u043d\u0435\u043d\u0443\u0436\u043d\u044b\u0435 \u0432\u0430\u043c \u0444\u0430\u0439\u043b\u044b.\u0412\u043e\u0437\u043c\u043e\u0436\u0435\u043d \u043f\u0440\u043e\u0441\u043c\u043e\u0442\u0440 \u0433\u0440\u0443\u043f\u043f\u044b \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0445 \u0444\u0430\u0439\u043b\u043e\u0432.\u0415\u0441\u0442\u044c \u043f\u043e\u0434\u0434\u0435\u0440\u0436\u043a\u0430 (GIF) \u0430\u043d\u0438\u043c\u0430\u0446\u0438\u0438.\u041f\u0440\u0438 \u0437\u0430\u043f\u0443\u0449\u0435\u043d\u043d\u043e\u043c \u043f\u043b\u0435\u0435\u0440\u0435,\u0434\u043e\u0441\u0442\u0443\u043f \u043a \u0444\u043e\u0442\u043e\u043a\u0430\u043c\u0435\u0440\u0435 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430 \u043e\u0433\u0440\u0430\u043d\u0438\u0447\u0435\u043d.   MBasic.";
        }
        return "The Coliseum-most big from ancient Roman amphitheatres and one of the most remarkable constructions in the world. In this case it is a browser of graphic files (BMP, GIF, PNG, JPG).Application has the convenient interface similar to the interface of some graphic browsers of operational system Windows.Open the formats set forth above of files, under a condition if they are supported by your phone, except for a format (GIF).The program opens a format even if phone does not support it. Opened by you, the graphic file can be increased, reduced, turned on any corner, if the image permission not  attachment permissions of your screen of phone. Also it is possible to do pictures from a camera and to keep them. The appendix keeps files in formats (BMP and PNG). There is function of turning and two modes of viewing. It is possible to delete files unnecessary you from it. Viewing of group of the chosen files is possible. There is a support (GIF) animations. At the started player, access to phone camera is limited. MBasic.";
    }

    /**
     * Decodes fileList[fileIndex] into currentImage, then applies rotation and zoom and relayouts.
     * GIFs go through GifDecoder: one frame is shown still, two or more start the frame thread,
     * and none falls back to the platform decoder. A failed decode or lack of memory replaces the
     * picture with a rendered error message, leaving delete enabled only if the folder is writable
     * and save off. An empty list shows messages[7] after removals and messages[6] otherwise.
     */
    private static final void loadCurrentImage() {
        if (fileCount != 0) {
            if (viewWidth + viewHeight != 0) {
                showWaitFrame();
            }
            fileName = fileList[fileIndex];
            // Keeps only the part after the last slash for display.
            fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
            gifDecoder = null;
            try {
                if (fileList[fileIndex].endsWith(".gif") | fileList[fileIndex].endsWith(".GIF")) {
                    animated = true;
                    InputConnection connection = (InputConnection) Connector.open(new StringBuffer()
                            .append("file:///").append(fileList[fileIndex]).toString());
                    InputStream stream = connection.openInputStream();
                    gifDecoder = new GifDecoder();
                    gifDecoder.read(stream);
                    frameCount = gifDecoder.getFrameCount();
                    frameIndex = 0;
                    currentImage = gifDecoder.getFrame(frameIndex);
                    stream.close();
                    connection.close();
                    // The first frame is already in currentImage, so a single-frame GIF needs no
                    // thread.
                    if (frameCount < 2) {
                        animated = false;
                        if (frameCount < 1) {
                            openImageFile();
                        }
                    } else {
                        startAnimation();
                    }
                } else {
                    openImageFile();
                }
                // A successful decode re-enables save and delete from folder writability, undoing
                // any earlier renderStatusImage, and clears statusText so the size label returns.
                buttonEnabled[0] = folderWritable;
                buttonEnabled[1] = folderWritable;
                statusText = null;
            } catch (Exception e) {
                animated = false;
                statusText = new StringBuffer().append(Settings.texts[23]).append(" ").append(Settings.texts[56])
                        .toString();
                renderStatusImage();
                buttonEnabled[1] = folderWritable;
                disableZoomButtons();
            } catch (OutOfMemoryError e) {
                System.gc();
                animated = false;
                statusText = new StringBuffer().append(Settings.texts[23]).append(" ").append(Settings.texts[56])
                        .toString();
                renderStatusImage();
                buttonEnabled[1] = folderWritable;
                disableZoomButtons();
            }
            // Layout is computed on the decoded size first, so updateZoomButtons decides from the
            // unscaled picture whether zoom and rotation may be applied below.
            updateLayout();
            try {
                // Rotation runs before scaling, and each is applied only while both of its buttons
                // are enabled. Example: a 100x80 picture at zoom 20 becomes 120x96.
                if (buttonEnabled[11] & buttonEnabled[12] && rotation != 0) {
                    currentImage = ImageUtil.rotate(currentImage, rotation);
                }
                if (buttonEnabled[8] & buttonEnabled[9] && zoomPercent != 0) {
                    currentImage = ImageUtil.scale(currentImage, currentImage.getWidth() + currentImage.getWidth() * zoomPercent / 100,
                            currentImage.getHeight() + currentImage.getHeight() * zoomPercent / 100);
                }
                if (rotation != 0 | zoomPercent != 0) {
                    updateLayout();
                }
            } catch (OutOfMemoryError e) {
                // Out of memory: if zoom or rotation is zero, both are reset and the zoom and
                // rotate buttons turned off. Otherwise zoom in is turned off and the zoom stepped
                // back once, rescaling from the size measured by the first updateLayout; autoFit
                // is cleared so that relayout keeps these button states.
                System.gc();
                if (zoomPercent == 0 | rotation == 0) {
                    disableZoomButtons();
                    zoomPercent = 0;
                    rotation = 0;
                } else {
                    buttonEnabled[8] = false;
                    zoomPercent -= zoomStep;
                    currentImage = ImageUtil.scale(currentImage, imageWidth + imageWidth * zoomPercent / 100,
                            imageHeight + imageHeight * zoomPercent / 100);
                    autoFit = false;
                    updateLayout();
                    autoFit = true;
                }
            } catch (Exception e) {
                // Other failures turn off zoom out and step the zoom up once, rescaling from the
                // measured size: at -90 a 20-pixel side becomes 2 pixels, at -80 it becomes 4.
                buttonEnabled[9] = false;
                zoomPercent += zoomStep;
                currentImage = ImageUtil.scale(currentImage, imageWidth + imageWidth * zoomPercent / 100,
                        imageHeight + imageHeight * zoomPercent / 100);
                autoFit = false;
                updateLayout();
                autoFit = true;
            }
            System.gc();
            return;
        }
        // With no files left, a message image takes the picture's place and is laid out like one.
        if (filesDropped) {
            statusText = messages[7];
            renderStatusImage();
        } else {
            statusText = messages[6];
            renderStatusImage();
        }
        animated = false;
        updateLayout();
        System.gc();
    }

    private static final void openImageFile() throws Exception, OutOfMemoryError {
        animated = false;
        InputConnection connection = (InputConnection) Connector.open(new StringBuffer().append("file:///")
                .append(fileList[fileIndex]).toString());
        InputStream stream = connection.openInputStream();
        currentImage = Image.createImage(stream);
        stream.close();
        connection.close();
    }

    /**
     * Measures currentImage, resets panning, decides per axis whether it scrolls (which also
     * enables the pan button), centers it and refreshes the zoom and rotate buttons unless a
     * status message is shown. Any pan offset is lost, so every relayout re-centers the picture.
     */
    private static final void updateLayout() {
        imageWidth = currentImage.getWidth();
        imageHeight = currentImage.getHeight();
        scrollableX = false;
        scrollableY = false;
        panX = 0;
        panY = 0;
        buttonEnabled[3] = false;
        computeViewSize();
        if (imageWidth > viewWidth) {
            buttonEnabled[3] = true;
            scrollableX = true;
        }
        if (imageHeight > viewHeight) {
            buttonEnabled[3] = true;
            scrollableY = true;
        }
        centerImage();
        if (statusText == null) {
            updateZoomButtons();
        } else {
            disableZoomButtons();
        }
    }

    /**
     * Places the picture's top-left so it is centered in the view; a larger picture gets a
     * negative offset. Example: view 160 wide, picture 400: imageX = 6 + (160 - 400) / 2 = -114.
     */
    private static final void centerImage() {
        if (!fullScreen) {
            imageX = 6;
            imageY = Screen.lineHeight + icons[1].getHeight() + 19;
        } else {
            imageX = 0;
            imageY = icons[1].getHeight() + 9;
        }
        computeViewSize();
        imageX += (viewWidth - imageWidth) / 2;
        imageY += (viewHeight - imageHeight) / 2;
    }

    /**
     * Windowed mode subtracts margins, title bar, toolbar and status line, then makes room for
     * scrollbars two thirds of a line thick. The vertical bar is reserved first, so a picture
     * exactly as wide as the full view still gets a horizontal bar when it is also too tall.
     * Example: lineHeight 12 gives 8-pixel bars.
     */
    private static final void computeViewSize() {
        if (!fullScreen) {
            viewWidth = Screen.width - 12;
            viewHeight = Screen.height - Screen.lineHeight * 3 - icons[1].getHeight() - 40;
            int barSize = Screen.lineHeight / 3 * 2;
            if (imageHeight > viewHeight) {
                viewWidth -= barSize;
            }
            if (imageWidth > viewWidth) {
                viewHeight -= barSize;
            }
        } else {
            viewWidth = Screen.width;
            viewHeight = Screen.height - (icons[1].getHeight() + Screen.lineHeight + 15);
        }
    }

    /**
     * Offers zoom and rotation only for pictures whose area is at most the screen's, and only when
     * autoFit is set. Example on a 176x208 screen (36608 pixels): 200x150 (30000) may zoom and
     * rotate; 300x200 (60000) may not and can zoom out only if already zoomed. Zoom out also needs
     * more than 16 pixels of area, and an animated picture gets none of these buttons.
     */
    private static final void updateZoomButtons() {
        if (autoFit) {
            if (animated) {
                disableZoomButtons();
                return;
            }
            if (imageWidth * imageHeight <= Screen.width * Screen.height) {
                buttonEnabled[8] = true;
                buttonEnabled[11] = true;
                buttonEnabled[12] = true;
                if (imageWidth * imageHeight > 16) {
                    buttonEnabled[9] = true;
                } else {
                    buttonEnabled[9] = false;
                }
                return;
            }
            buttonEnabled[8] = false;
            if (zoomPercent != 0) {
                buttonEnabled[9] = true;
            } else {
                buttonEnabled[9] = false;
            }
            buttonEnabled[11] = false;
            buttonEnabled[12] = false;
        }
    }

    /**
     * Turns off zoom in, zoom out and both rotate buttons.
     */
    private static final void disableZoomButtons() {
        buttonEnabled[8] = false;
        buttonEnabled[9] = false;
        buttonEnabled[11] = false;
        buttonEnabled[12] = false;
    }

    /**
     * Replaces currentImage with statusText drawn in the disabled font on the view's background
     * color, one line high and as wide as the text, so it is laid out and centered like a picture.
     * Save and delete are turned off; callers enable delete again where the file still exists.
     */
    private static final void renderStatusImage() {
        Settings.tempValue = TextRenderer.stringWidth(Screen.disabledFont, statusText, 0);
        currentImage = Image.createImage(Settings.tempValue, Screen.lineHeight);
        Graphics graphics = currentImage.getGraphics();
        if (!fullScreen) {
            graphics.setColor(Settings.colors[3][0], Settings.colors[3][1], Settings.colors[3][2]);
        } else {
            graphics.setColor(0, 0, 0);
        }
        graphics.fillRect(0, 0, currentImage.getWidth(), currentImage.getHeight());
        TextRenderer.drawString(graphics, Screen.disabledFont, statusText, 0, 0, 0, currentImage.getWidth() + 10);
        currentImage.getGraphics();
        buttonEnabled[0] = false;
        buttonEnabled[1] = false;
    }

    /**
     * Draws currentImage clipped to the view area and restores the caller's clip afterwards. For
     * animations the picture's rectangle is filled with the background first, so transparent parts
     * of a frame do not show the previous one.
     */
    private static final void paintImage() {
        int clipX = Screen.graphics.getClipX();
        int clipY = Screen.graphics.getClipY();
        int clipWidth = Screen.graphics.getClipWidth();
        int clipHeight = Screen.graphics.getClipHeight();
        int areaX;
        int areaY;
        if (!fullScreen) {
            areaX = 6;
            areaY = Screen.lineHeight + icons[1].getHeight() + 19;
        } else {
            areaX = 0;
            areaY = icons[1].getHeight() + 9;
        }
        Screen.graphics.setClip(areaX, areaY, viewWidth, viewHeight);
        if (animated) {
            if (fullScreen) {
                Screen.graphics.setColor(0, 0, 0);
            } else {
                Screen.graphics.setColor(Settings.colors[3][0], Settings.colors[3][1], Settings.colors[3][2]);
            }
            Screen.graphics.fillRect(imageX, imageY, imageWidth, imageHeight);
        }
        Screen.graphics.drawImage(currentImage, imageX, imageY, 20);
        Screen.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Draws the busy icon Settings.icons[6] centered in the view and holds it for one delay so it
     * is seen before slow work; it depends on viewWidth and viewHeight already being computed.
     */
    private static final void showWaitFrame() {
        int areaX;
        int areaY;
        if (!fullScreen) {
            areaX = 6;
            areaY = Screen.lineHeight + icons[1].getHeight() + 19;
        } else {
            areaX = 0;
            areaY = icons[1].getHeight() + 9;
        }
        Screen.graphics.drawImage(Settings.icons[6], areaX + (viewWidth - Settings.icons[6].getWidth()) / 2,
                areaY + (viewHeight - Settings.icons[6].getHeight()) / 2, 20);
        WidgetPainter.repaintScreen();
        try {
            Thread.sleep(Settings.delay);
        } catch (Exception e) {
        }
    }

    /**
     * Opens the camera in a dialog (windowed) or over a black view (full screen), lets the user
     * take or cancel a shot, then stamps the photo, shows it and offers to save it. Camera errors
     * show messages[2] and turn off the camera button; memory or other errors after that show
     * messages[3]. The player is closed on every path that created it, and the current list
     * picture is reloaded at the end.
     */
    private static final void capturePhoto() throws Exception {
        buttonPressed[1] = true;
        System.gc();
        int dialogWidth = 0;
        int dialogHeight = 0;
        int dialogX;
        int dialogY;
        if (!fullScreen) {
            drawScreen(false, false);
            paintImage();
            dialogWidth = Screen.width - Screen.lineHeight;
            dialogHeight = Screen.height - Screen.height / 3;
            dialogX = (Screen.width - dialogWidth) / 2;
            dialogY = (Screen.height - dialogHeight) / 2 - Screen.lineHeight / 2;
            drawCameraDialog(dialogX, dialogY, dialogWidth, dialogHeight, true, false);
        } else {
            dialogX = 0;
            dialogY = icons[1].getHeight() + 9;
            Screen.graphics.setColor(0, 0, 0);
            Screen.graphics.fillRect(0, dialogY, viewWidth, viewHeight);
            WidgetPainter.repaintScreen();
        }
        // The photo's default name is messages[1] followed by the counter, which is increased at
        // once, so a cancelled capture still uses up a number.
        currentImage = null;
        fileName = new StringBuffer().append(messages[1]).append(photoCounter).toString();
        photoCounter++;
        boolean takePhoto = true;
        Player player = null;
        VideoControl control = null;
        try {
            player = Manager.createPlayer("capture://video");
            player.realize();
            player.prefetch();
            control = (VideoControl) player.getControl("VideoControl");
            control.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, Screen.canvas);
            if (!fullScreen) {
                control.setDisplayLocation(dialogX + 7, dialogY + Screen.lineHeight + 6);
                control.setDisplaySize(dialogWidth - 12, dialogHeight - Screen.lineHeight * 3 - 6);
            } else {
                // Full screen shows the viewfinder at the camera's native size, centered in the
                // view.
                dialogWidth = control.getSourceWidth();
                dialogHeight = control.getSourceHeight();
                dialogX = (viewWidth - dialogWidth) / 2;
                dialogY = (icons[1].getHeight() + 14 + Screen.lineHeight + viewHeight - dialogHeight) / 2;
                control.setDisplayLocation(dialogX, dialogY);
            }
            player.start();
            Thread.sleep(Settings.delay / 2);
            control.setVisible(true);
            // Waits for the current key to be released, then for a new press. In windowed mode
            // left or right toggles between taking and cancelling and fire confirms; in full
            // screen there is no choice, so fire always takes the photo.
            while (true) {
                if (Screen.keyCode != 0) {
                    Thread.sleep(Settings.delay / 2);
                    continue;
                }
                do {
                    Thread.sleep(Settings.delay / 2);
                } while (Screen.keyCode == 0);
                if ((Screen.keyCode == Settings.keyLeft | Screen.keyCode == 52 | Screen.keyCode == Settings.keyRight
                        | Screen.keyCode == 54) & !fullScreen) {
                    if (takePhoto) {
                        takePhoto = false;
                    } else {
                        takePhoto = true;
                    }
                    drawCameraDialog(dialogX, dialogY, dialogWidth, dialogHeight, takePhoto, false);
                }
                if (Screen.keyCode == Settings.keyFire | Screen.keyCode == 53) {
                    if (!fullScreen) {
                        drawCameraDialog(dialogX, dialogY, dialogWidth, dialogHeight, takePhoto, true);
                        Thread.sleep(Settings.delay * 4);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            clearStatus();
            Settings.showMessage(Settings.texts[4], messages[2], false, true, false, true);
            buttonEnabled[13] = false;
            takePhoto = false;
        }
        try {
            System.gc();
            byte[] snapshot = null;
            if (takePhoto) {
                // getSnapshot(null) asks for the platform's default image encoding; it must happen
                // before the player is closed.
                snapshot = control.getSnapshot(null);
            }
            if (player != null) {
                player.stop();
                player.close();
                player = null;
            }
            if (takePhoto) {
                ByteArrayInputStream stream = new ByteArrayInputStream(snapshot);
                currentImage = Image.createImage(stream);
                // The stamped photo is shown and, if the folder is writable and the user agrees,
                // saved; the loadCurrentImage below then shows the saved file, or the previous
                // picture if nothing was saved.
                currentImage = stampImage(currentImage);
                animated = false;
                updateLayout();
                drawScreen(false, false);
                paintImage();
                if (!folderWritable) {
                    Settings.showMessage(Settings.texts[51], messages[5], false, true, false, true);
                } else if (Settings.confirm(Settings.texts[51], messages[4], true)) {
                    runSaveDialog();
                }
            }
        } catch (OutOfMemoryError e) {
            if (player != null) {
                System.gc();
                player.stop();
                player.close();
            }
            currentImage = null;
            System.gc();
            clearStatus();
            Settings.showMessage(Settings.texts[51], messages[3], false, true, false, true);
            buttonEnabled[13] = false;
        } catch (Exception e) {
            if (player != null) {
                player.stop();
                player.close();
            }
            currentImage = null;
            System.gc();
            clearStatus();
            Settings.showMessage(Settings.texts[51], messages[3], false, true, false, true);
            buttonEnabled[13] = false;
        }
        loadCurrentImage();
        System.gc();
        buttonPressed[1] = false;
    }

    /**
     * Draws the camera frame with two buttons; takePhoto puts the focus on texts[6] when true and
     * on texts[46] when false, and pressed draws the focused one pushed in.
     */
    private static final void drawCameraDialog(int x, int y, int width, int height, boolean takePhoto,
            boolean pressed) throws Exception {
        WidgetPainter.drawSunkenPanel(x, y, width, height);
        WidgetPainter.drawGradientHeader(true, x + 2, y, width + x - 1, null, messages[0],
                x + width - Screen.lineHeight);
        WidgetPainter.drawFocusBox(x + 7, y + Screen.lineHeight + 6, width - 13,
                height - Screen.lineHeight * 3 - 7, true);
        if (takePhoto) {
            WidgetPainter.drawArrowButton(Settings.texts[46], x, y, width, height, false, false);
            WidgetPainter.drawOptionBox(Settings.texts[6], x, y, width, height, pressed, true);
        } else {
            WidgetPainter.drawArrowButton(Settings.texts[46], x, y, width, height, pressed, true);
            WidgetPainter.drawOptionBox(Settings.texts[6], x, y, width, height, false, false);
        }
        WidgetPainter.repaintScreen();
    }

    /**
     * Modal save dialog with focus states 0 (name field), 1 and 2 (format options) and 3 and 4
     * (save and cancel buttons). Save stores the edited name in fileName and calls saveImage;
     * cancel leaves without changes.
     */
    private static final void runSaveDialog() throws Exception {
        int dialogWidth = Screen.width - Screen.width / 4 + Screen.lineHeight;
        int dialogHeight = Screen.lineHeight * 8 + Screen.lineHeight / 3;
        int dialogX = (Screen.width - dialogWidth) / 2;
        int dialogY = (Screen.height - (Screen.lineHeight + 5) - dialogHeight) / 2;
        // 0: name field, 1-2: format choices, 3-4: soft buttons
        int focus = 0;
        int format = 0;
        int firstPass = 1;
        String name = fileName;
        // The extension is stripped because saveImage appends one for the chosen format.
        if (Settings.isImageFile(name)) {
            name = name.substring(0, name.lastIndexOf('.'));
        }
        while (true) {
            // Up from either button goes to the second format option; from the name field it wraps
            // to the first button.
            if (Screen.keyCode == Settings.keyUp | Screen.keyCode == 50) {
                if (focus >= 3) {
                    focus = 2;
                } else if (--focus < 0) {
                    focus = 3;
                }
            }
            // Down moves one step while focus is on the name field or a format option; on a button
            // it does nothing.
            if ((Screen.keyCode == Settings.keyDown | Screen.keyCode == 56) && (focus < 3 && ++focus > 4)) {
                focus = 0;
            }
            if ((Screen.keyCode == Settings.keyLeft | Screen.keyCode == 52 | Screen.keyCode == Settings.keyRight
                    | Screen.keyCode == 54) & focus >= 3) {
                if (focus == 3) {
                    focus = 4;
                } else {
                    focus = 3;
                }
            }
            // firstPass skips the fire press that opened the dialog, which is still the current
            // key on the first turn.
            if ((Screen.keyCode == Settings.keyFire | Screen.keyCode == 53) & firstPass == 0) {
                if (focus > 0 & focus < 3) {
                    // Format 0 means BMP and 1 means PNG, as saveImage reads it.
                    if (focus == 1) {
                        format = 0;
                    }
                    if (focus == 2) {
                        format = 1;
                    }
                }
                if (focus == 3) {
                    drawSaveDialog(name, dialogX, dialogY, dialogWidth, dialogHeight, focus, format, true);
                    Thread.sleep(Settings.delay * 4);
                    fileName = name;
                    saveImage(format);
                    return;
                }
                if (focus == 4) {
                    drawSaveDialog(name, dialogX, dialogY, dialogWidth, dialogHeight, focus, format, true);
                    Thread.sleep(Settings.delay * 4);
                    return;
                }
            }
            drawSaveDialog(name, dialogX, dialogY, dialogWidth, dialogHeight, focus, format, false);
            // Focus on the name field goes straight into the host's text editor, then moves to the
            // first format option.
            if (focus == 0) {
                name = WidgetPainter.editText(name, dialogX + 6, dialogY + Screen.lineHeight * 2 + 4,
                        dialogWidth - 12, 32, true);
                focus = 1;
                drawSaveDialog(name, dialogX, dialogY, dialogWidth, dialogHeight, 1, format, false);
            }
            Settings.waitForKey();
            firstPass = 0;
        }
    }

    /**
     * Draws the title, the name field, two radio options labelled by messages[8] to messages[12]
     * and two buttons. Focus 1 or 2 draws the cursor on that option; 3 or 4 focuses texts[6] or
     * texts[46], with pressed showing it pushed in.
     */
    private static final void drawSaveDialog(String name, int x, int y, int width, int height, int focus,
            int format, boolean pressed) {
        WidgetPainter.drawSunkenPanel(x, y, width, height);
        WidgetPainter.drawGradientHeader(true, x + 2, y, width + x - 1, null, messages[8],
                x + width - Screen.lineHeight);
        TextRenderer.drawString(Screen.graphics, Screen.darkFont, messages[9], x + 4, y + Screen.lineHeight + 2, 0,
                x + (width - 6));
        Screen.graphics.setColor(Settings.colors[0][0], Settings.colors[0][1], Settings.colors[0][2]);
        Screen.graphics.fillRect(x + 6, y + Screen.lineHeight * 2 + 4, width - 12, Screen.lineHeight);
        // The renderer's ellipsis flag is shared state, so it is cleared only for the name and
        // restored right after.
        TextRenderer.ellipsis = false;
        TextRenderer.drawString(Screen.graphics, Screen.darkFont, name, x + 8, y + Screen.lineHeight * 2 + 4, 0,
                x + width - 12);
        TextRenderer.ellipsis = true;
        WidgetPainter.drawFocusBox(x + 6, y + Screen.lineHeight * 2 + 4, width - 12, Screen.lineHeight, true);
        TextRenderer.drawString(Screen.graphics, Screen.darkFont, messages[10], x + 4, y + Screen.lineHeight * 3 + 6, 0,
                x + (width - 6));
        if (format == 0) {
            WidgetPainter.drawRadioDot(1, x + 4, y + Screen.lineHeight * 4 + 8, true);
        } else {
            WidgetPainter.drawRadioDot(1, x + 4, y + Screen.lineHeight * 4 + 8, false);
        }
        TextRenderer.drawString(Screen.graphics, Screen.darkFont, messages[11], x + 8 + Screen.lineHeight,
                y + Screen.lineHeight * 4 + 8, 0, x + (width - 6));
        if (format == 1) {
            WidgetPainter.drawRadioDot(1, x + 4, y + Screen.lineHeight * 5 + 10, true);
        } else {
            WidgetPainter.drawRadioDot(1, x + 4, y + Screen.lineHeight * 5 + 10, false);
        }
        TextRenderer.drawString(Screen.graphics, Screen.darkFont, messages[12], x + 8 + Screen.lineHeight,
                y + Screen.lineHeight * 5 + 10, 0, x + (width - 6));
        if (focus > 0 & focus < 3) {
            if (focus == 1) {
                WidgetPainter.drawFrameRect(x + 5, y + Screen.lineHeight * 4 + 9, Screen.lineHeight - 2,
                        Screen.lineHeight - 2);
                Screen.graphics.drawImage(Settings.icons[5], x + 8, y + Screen.lineHeight * 4 + 10, 20);
            }
            if (focus == 2) {
                WidgetPainter.drawFrameRect(x + 5, y + Screen.lineHeight * 5 + 11, Screen.lineHeight - 2,
                        Screen.lineHeight - 2);
                Screen.graphics.drawImage(Settings.icons[5], x + 8, y + Screen.lineHeight * 5 + 12, 20);
            }
        }
        if (focus >= 3) {
            if (focus == 3) {
                WidgetPainter.drawArrowButton(Settings.texts[6], x, y, width, height, pressed, true);
                WidgetPainter.drawOptionBox(Settings.texts[46], x, y, width, height, false, false);
            } else {
                WidgetPainter.drawArrowButton(Settings.texts[6], x, y, width, height, false, false);
                WidgetPainter.drawOptionBox(Settings.texts[46], x, y, width, height, pressed, true);
            }
        } else {
            WidgetPainter.drawArrowButton(Settings.texts[6], x, y, width, height, false, false);
            WidgetPainter.drawOptionBox(Settings.texts[46], x, y, width, height, false, false);
        }
        WidgetPainter.repaintScreen();
    }

    /**
     * Writes currentImage into the current folder as BMP (format 0) or PNG. To leave memory for
     * encoding, the host fonts and icons and this viewer's icons are released first and rebuilt
     * afterwards, so the screen is drawn before releasing them. On success the file joins the list
     * as current with zoom and rotation reset; on failure a message is shown. Either way the
     * current entry is reloaded.
     */
    private static final void saveImage(int format) throws Exception, OutOfMemoryError {
        StatusBarThread.statusBarEnabled = false;
        drawScreen(false, false);
        paintImage();
        showWaitFrame();
        if (animated) {
            gifDecoder = null;
        }
        // Free shared resources so the encoder has enough memory
        Screen.lightFont = null;
        Screen.darkFont = null;
        Screen.disabledFont = null;
        Settings.icons = null;
        icons = null;
        disabledIcons = null;
        System.gc();
        // An empty name becomes the app name followed by _pic.
        if (fileName.length() == 0) {
            fileName = new StringBuffer().append("").append(Settings.ivAppName).append("_pic").toString();
        }
        boolean saved;
        try {
            byte[] data;
            // The extension is added before uniqueFileName checks for collisions on the full path,
            // which is what fileName holds afterwards.
            if (format == 0) {
                fileName = new StringBuffer().append(fileName).append(".bmp").toString();
                fileName = uniqueFileName(new StringBuffer().append(Settings.currentPath).append(fileName).toString(),
                        ".bmp");
                data = StatusBarThread.imageToBmp(currentImage);
            } else {
                fileName = new StringBuffer().append(fileName).append(".png").toString();
                fileName = uniqueFileName(new StringBuffer().append(Settings.currentPath).append(fileName).toString(),
                        ".png");
                data = new PngEncoder(currentImage, false, 100, 9).encode();
            }
            // The picture is released before writing, leaving only the encoded bytes in memory.
            currentImage = null;
            if (Settings.storageMode == 1) {
                Jsr75FileUtil.writeBytes(data, fileName);
            } else {
                SiemensFileUtil.writeBytes(data, fileName);
            }
            saved = true;
        } catch (Exception | OutOfMemoryError e) {
            saved = false;
        }
        // Fonts and icons are rebuilt on success and failure alike, before any dialog or redraw
        // needs them.
        Startup.loadFonts();
        Startup.loadIcons();
        loadIcons();
        if (!saved) {
            Settings.showMessage(Settings.texts[51], Settings.texts[18], false, true, false, true);
        } else {
            // The written file is added as current, so loadCurrentImage shows it as stored.
            rotation = 0;
            zoomPercent = 0;
            addSavedFile();
        }
        loadCurrentImage();
        StatusBarThread.statusBarEnabled = true;
        System.gc();
    }

    /**
     * Returns path unchanged if it is free; on each collision the extension is stripped and an
     * underscore plus the extension appended, trying up to 401 names. Example: /pics/a.png taken
     * gives /pics/a_.png, then /pics/a__.png.
     */
    private static final String uniqueFileName(String path, String extension) throws Exception {
        for (int i = 0; i <= 400; i++) {
            boolean exists;
            if (Settings.storageMode == 1) {
                exists = Jsr75FileUtil.exists(path);
            } else {
                exists = SiemensFileUtil.fileExists(path);
            }
            if (!exists) {
                break;
            }
            String base = path.substring(0, path.lastIndexOf('.'));
            path = new StringBuffer().append(base).append("_").append(extension).toString();
        }
        return path;
    }

    /**
     * Copies the photo into a mutable image and writes the app name at the top-left and a
     * timestamp along the bottom. Without enough memory the unstamped photo is returned.
     */
    private static final Image stampImage(Image image) {
        try {
            Image stamped = Image.createImage(image.getWidth(), image.getHeight());
            Graphics graphics = stamped.getGraphics();
            graphics.drawImage(image, 0, 0, 20);
            TextRenderer.drawString(graphics, Screen.disabledFont, Settings.ivAppName, 1, 1, 0, stamped.getWidth());
            TextRenderer.drawString(graphics, Screen.disabledFont, formatTimestamp(), 1,
                    stamped.getHeight() - (Screen.lineHeight + 1), 0, stamped.getWidth());
            stamped.getGraphics();
            return stamped;
        } catch (OutOfMemoryError e) {
            return image;
        }
    }

    /**
     * Builds a short stamp from five calendar fields: field 1 without its first two characters,
     * field 2 plus one, field 5 padded to two digits, field 11, and field 12 padded to two digits.
     * Example: values 1234, 2, 5, 9 and 7 give 34_3_05_9:07.
     */
    private static final String formatTimestamp() {
        int year = StatusBarThread.getCalendarField(1);
        String yearText = new StringBuffer().append("").append(year).toString();
        String stamp = yearText.substring(2, yearText.length());
        int month = StatusBarThread.getCalendarField(2) + 1;
        stamp = new StringBuffer().append(stamp).append("_").append(month).append("_").toString();
        int day = StatusBarThread.getCalendarField(5);
        if (day < 10) {
            stamp = new StringBuffer().append(stamp).append("0").append(day).append("_").toString();
        } else {
            stamp = new StringBuffer().append(stamp).append("").append(day).append("_").toString();
        }
        int hour = StatusBarThread.getCalendarField(11);
        stamp = new StringBuffer().append(stamp).append("").append(hour).append(":").toString();
        int minute = StatusBarThread.getCalendarField(12);
        if (minute < 10) {
            stamp = new StringBuffer().append(stamp).append("0").append(minute).toString();
        } else {
            stamp = new StringBuffer().append(stamp).append("").append(minute).toString();
        }
        return stamp;
    }

    /**
     * Writes fullScreen and photoCounter into record 1 of a store named after the app, creating
     * the record when the store is empty. Returns false on any failure without reporting it.
     */
    private static final boolean saveSettings() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);
            output.writeBoolean(fullScreen);
            output.writeInt(photoCounter);
            output.close();
            byte[] data = bytes.toByteArray();
            RecordStore store = MultiME.openRecordStore(new StringBuffer().append("Settings_")
                    .append(Settings.ivAppName).toString(), true, "Centurion.iv.a");
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the values saveSettings writes; on a first run the new store has no record 1,
     * getRecord throws, and the fields keep their current values.
     */
    private static final boolean loadSettings() {
        try {
            RecordStore store = MultiME.openRecordStore(new StringBuffer().append("Settings_")
                    .append(Settings.ivAppName).toString(), true, "Centurion.iv.a");
            byte[] record = store.getRecord(1);
            ByteArrayInputStream bytes = new ByteArrayInputStream(record);
            DataInputStream input = new DataInputStream(bytes);
            fullScreen = input.readBoolean();
            photoCounter = input.readInt();
            input.close();
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * In windowed mode sets statusText to an empty string, which hides the size label, and hides
     * the scrollbars, then redraws the frame without cursor so an error dialog has a quiet
     * background.
     */
    private static final void clearStatus() throws Exception {
        if (!fullScreen) {
            statusText = "";
            scrollableX = false;
            scrollableY = false;
        }
        drawScreen(false, false);
    }

    /**
     * Repeats the static initializer's registration with MultiME.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("Centurion.iv.a");
    }

    /**
     * Clears every static field, including fullScreen, without saving settings or touching status
     * bar flags, unlike reset.
     */
    public static void staticSuperCleaningRoutine() {
        icons = null;
        disabledIcons = null;
        navButtons = null;
        messages = null;
        fileList = null;
        fileCount = 0;
        fileName = null;
        fileIndex = 0;
        currentImage = null;
        statusText = null;
        gifDecoder = null;
        fullScreen = false;
        stopRequested = false;
        animated = false;
        toolbarSlots = 0;
        frameCount = 0;
        frameIndex = 0;
        viewWidth = 0;
        viewHeight = 0;
        imageWidth = 0;
        imageHeight = 0;
        imageX = 0;
        imageY = 0;
        panX = 0;
        panY = 0;
        scrollableX = false;
        scrollableY = false;
        toolbarY = 0;
        autoFit = false;
        rotation = 0;
        zoomPercent = 0;
        zoomStep = 0;
        toolbarCursor = 0;
        toolbarOffset = 0;
        buttonPressed = null;
        buttonEnabled = null;
        filesDropped = false;
        folderWritable = false;
        photoCounter = 0;
        running = false;
        worker = null;
    }
}
