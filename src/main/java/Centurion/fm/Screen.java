package Centurion.fm;

import Centurion.CenturionMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;
import multime.misc.PublicKeys;

/**
 * Centurion's only Displayable. Everything is drawn into the off-screen
 * image screenImage through graphics, and paint shows it. Keys set keyCode
 * (0 when let go), which the loops poll. The controller runs in a thread of
 * its own: it starts the file manager and answers the keys of the main window.
 */
public class Screen extends Canvas implements Runnable, PublicKeys {

	static {
		MultiME.classLoaded("Centurion.fm.Screen");
	}

	public static Screen current;
	public static Canvas canvas;
	public static int width;
	public static int height;
	public static int lineHeight;
	public static Image screenImage;
	public static Graphics graphics;
	public static volatile int keyCode;
	public static int statusState;
	// the text in colors[11], [12] and [13]
	public static Image[] darkFont;
	public static Image[] lightFont;
	public static Image[] disabledFont;
	public static boolean fullScreen;
	public static Object leftPane;
	public static Object rightPane;
	public static Object dialog;
	public static volatile boolean running;

	public Screen() {
		setFullScreenMode(true);
		fullScreen = true;
		canvas = this;
		width = getWidth();
		height = getHeight();
		screenImage = Image.createImage(width, height);
		graphics = screenImage.getGraphics();
		Settings.keyUp = getKeyCode(UP);
		Settings.keyDown = getKeyCode(DOWN);
		Settings.keyLeft = getKeyCode(LEFT);
		Settings.keyRight = getKeyCode(RIGHT);
		Settings.keyFire = getKeyCode(FIRE);
		Settings.keyClear = -8;
		Settings.keyDelete = 8;
		keyCode = 0;
		running = true;
		new Thread(this).start();
	}

	public void run() {
		try {
			start();
			while (running & canvas == this) {
				WidgetPainter.drawFrame();
				Settings.redrawDesktop();
				Settings.waitForKey();
				if (running & canvas == this) keyAction(keyCode);
			}
		} catch (Throwable t) {
			if (running) t.printStackTrace(MultiME.out);
		}
	}

	// The start: settings, colours and fonts, icons and texts, the splash picture, the disks.
	private static void start() throws Exception {
		Startup.init();
		Startup.loadFrameImages();
		Startup.loadAll();
		if (Settings.promptEnabled) {
			Image splash = MultiME.createImage("/Centurion/promt/pic_promt.png", "Centurion.fm.Screen");
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, width, height);
			graphics.drawImage(splash, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
			WidgetPainter.repaintScreen();
			for (int i = 0; i < 20 & keyCode == 0; i++) Thread.sleep(Settings.delay);
		}
		try {
			FileUtil2.listRoots();
			Settings.storageMode = 1;
		} catch (Throwable t) {
			FileUtil.loadRoots();
			Settings.storageMode = 2;
		}
		Settings.markedIndex = -1;
		Settings.listTop = 0;
		Settings.listCursor = 0;
		Settings.refreshFileList(false);
	}

	// The keys of the main window.
	private static void keyAction(int key) {
		Settings.keyRepeat = false;
		if (key == Settings.keyUp | key == 50) {
			Settings.moveCursor(-1);
			Settings.keyRepeat = true;
		} else if (key == Settings.keyDown | key == 56) {
			Settings.moveCursor(1);
			Settings.keyRepeat = true;
		} else if (key == Settings.keyLeft | key == 52) {
			Settings.moveCursor(-(Settings.visibleRows + 1));
			Settings.keyRepeat = true;
		} else if (key == Settings.keyRight | key == 54) {
			Settings.moveCursor(Settings.visibleRows + 1);
			Settings.keyRepeat = true;
		} else if (key == Settings.keyFire | key == 53) {
			Settings.openEntry();
		} else if (key == 55) {
			Settings.leaveFolder();
		} else if (key == 48) {
			Settings.showRoots();
		} else if (key == 49 | key == -6) {
			Settings.markEntry();
		} else if (key == 57) {
			System.gc();
		} else if (key == 35) {
			CenturionMidlet.instance.destroyApp(true);
		}
	}

	public static final void release() {
		running = false;
		keyCode = 0;
		screenImage = null;
		graphics = null;
	}

	protected void paint(Graphics g) {
		Image image = screenImage;
		if (image != null) g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected void hideNotify() {
		keyCode = 0;
	}

	public void keyPressed(int keyCode) {
		MultiME.globalKeyPressed(this, keyCode);
	}

	public void __keyPressed(int keyCode) {
		Screen.keyCode = keyCode;
	}

	public void keyRepeated(int keyCode) {
		MultiME.globalKeyRepeated(this, keyCode);
	}

	public void __keyRepeated(int keyCode) {
	}

	public void keyReleased(int keyCode) {
		MultiME.globalKeyReleased(this, keyCode);
	}

	public void __keyReleased(int keyCode) {
		Screen.keyCode = 0;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("Centurion.fm.Screen");
	}

	public static void staticSuperCleaningRoutine() {
		current = null;
		canvas = null;
		screenImage = null;
		graphics = null;
		darkFont = null;
		lightFont = null;
		disabledFont = null;
		leftPane = null;
		rightPane = null;
		dialog = null;
		keyCode = 0;
		running = false;
	}
}
