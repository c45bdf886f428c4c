package Centurion.fm;

import Centurion.CenturionMidlet;
import Centurion.wc.m;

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
		startStatusBar();
	}

	// The status bar: clock, marks, the applications' slots; it captures the screen on the call key.
	private static void startStatusBar() {
		StatusBarThread.running = true;
		StatusBarThread.instance = new StatusBarThread();
		StatusBarThread.instance.start();
	}

	// The keys of the main window.
	private static void keyAction(int key) throws Exception {
		Settings.keyRepeat = false;
		if ((key == Settings.keyDown | key == 56) & Settings.windowCount > 4 & Settings.listTop + Settings.listCursor >= Settings.listingIndex) {
			chooseSlot();
			return;
		}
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

	// Down from the list's last row: the focus on the status bar's slots (slotOffset 5 and up, as drawTab and
	// the status bar draw it). Left/Right move it, Fire resumes that application, another key goes back.
	private static void chooseSlot() throws Exception {
		Settings.slotOffset = 5;
		while (running) {
			WidgetPainter.drawTab(true, Settings.slotOffset, true);
			StatusBarThread.drawStatusBar(StatusBarThread.currentTimeText());
			WidgetPainter.repaintScreen();
			Settings.waitForKey();
			int key = keyCode;
			if (key == Settings.keyLeft | key == 52) {
				if (Settings.slotOffset > 5) Settings.slotOffset--;
			} else if (key == Settings.keyRight | key == 54) {
				if (Settings.slotOffset < Settings.windowCount) Settings.slotOffset++;
			} else if (key == Settings.keyFire | key == 53) {
				int slot = -1;
				for (int n = Settings.slotOffset - 4; n > 0 & slot < 3; ) {
					slot++;
					if (StatusBarThread.activeSlots[slot]) n--;
				}
				Settings.slotOffset = 0;
				openApp(slot, true);
				return;
			} else break;
		}
		Settings.slotOffset = 0;
	}

	// The Apps item of the options menu: the applications whose icon the JAR holds (their manifests' names),
	// in a list at x, y of width w; Up/Down move, Fire starts the one chosen, another key closes the list.
	static void chooseApp(int x, int y, int w) throws Exception {
		String[] names = { Settings.spAppName, Settings.ivAppName, Settings.vpAppName, Settings.wcAppName };
		boolean[] shown = new boolean[4];
		int count = 0;
		int focus = -1;
		for (int k = 3; k >= 0; k--) {
			shown[k] = names[k] != null;
			if (shown[k]) {
				count++;
				focus = k;
			}
		}
		if (count == 0) return;
		Settings.keyRepeat = false;
		while (running) {
			WidgetPainter.drawCheckList(x, y, w, (lineHeight + 2) * count + lineHeight, shown, names, focus);
			Settings.waitForKey();
			int key = keyCode;
			if (key == Settings.keyUp | key == 50) {
				do focus = (focus + 3) % 4; while (!shown[focus]);
			} else if (key == Settings.keyDown | key == 56) {
				do focus = (focus + 1) % 4; while (!shown[focus]);
			} else if (key == Settings.keyFire | key == 53) {
				openApp(focus, false);
				return;
			} else return;
		}
	}

	// Opens the application of a slot (Converto; Gladius, Coliseum and Viso are not joined yet), or resumes it
	// from its slot. Opened again while minimised, it is asked to reload; a fresh one is one more window.
	private static void openApp(int slot, boolean resume) throws Exception {
		if (slot != 3) return;
		if (!resume) {
			if (Settings.minimized[slot]) Settings.reloadRequested[slot] = true;
			else Settings.windowCount++;
		}
		m.open();
	}

	public static final void release() {
		running = false;
		StatusBarThread.running = false;
		if (StatusBarThread.instance != null) StatusBarThread.instance.interrupt();
		StatusBarThread.instance = null;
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
