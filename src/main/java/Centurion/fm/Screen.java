package Centurion.fm;

import Centurion.CenturionMidlet;
import Centurion.iv.Coliseum;
import Centurion.wc.Converto;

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
	/**
	 * Written by the event thread in the key handlers and polled by the controller thread, hence
	 * volatile. 0 means no key is held.
	 */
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
	// the job of the options window: its entries, the one in hand, and the files and folders done of all
	private static String[] jobEntries;
	private static int jobMarks;
	private static int jobTotal;
	private static int jobDone;

	public Screen() {
		// Full-screen mode is set before reading the size, so width, height and screenImage match
		// the whole display.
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
		// The controller thread starts last, once the fields it reads are set.
		new Thread(this).start();
	}

	public void run() {
		try {
			start();
			// Ends when release clears running or another Canvas takes canvas.
			while (running & canvas == this) {
				WidgetPainter.drawFrame();
				Settings.redrawDesktop();
				Settings.waitForKey();
				if (running & canvas == this) keyAction(keyCode);
			}
		} catch (Throwable t) {
			// After release, graphics and screenImage are null, and the errors this causes are not
			// printed.
			if (running) t.printStackTrace();
		}
	}

	// The start: settings, colours and fonts, icons and texts, the splash picture, the disks.
	private static void start() throws Exception {
		Startup.init();
		Startup.loadFonts();
		Startup.loadAll();
		if (Settings.promptEnabled) {
			Image splash = MultiME.createImage("/Centurion/promt/pic_promt.png", "Centurion.fm.Screen");
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, width, height);
			graphics.drawImage(splash, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
			WidgetPainter.repaintScreen();
			// The splash stays up for at most 20 times Settings.delay milliseconds, or until a key
			// is pressed.
			for (int i = 0; i < 20 & keyCode == 0; i++) Thread.sleep(Settings.delay);
		}
		// Throwable, not Exception, so that an Error on a device without the JSR-75 API also falls
		// back to the Siemens calls. Every later file operation branches on storageMode.
		try {
			Jsr75FileUtil.listRoots();
			Settings.storageMode = 1;
		} catch (Throwable t) {
			SiemensFileUtil.loadRoots();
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
		// Only the moving keys leave keyRepeat set.
		Settings.keyRepeat = false;
		// These edge cases are tested before plain Up and Down. windowCount above 4 means at least
		// one application slot exists, since slots are numbered from 5.
		if ((key == Settings.keyDown | key == 56) & Settings.windowCount > 4 & Settings.listTop + Settings.listCursor >= Settings.listingIndex) {
			chooseSlot();
			return;
		}
		if ((key == Settings.keyUp | key == 50) & Settings.listTop + Settings.listCursor == 0) {
			Menus.chooseTab();
			return;
		}
		// 48 to 57 are KEY_NUM0 to KEY_NUM9, so '2', '8', '4', '6' and '5' mirror the arrows and
		// Fire.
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
		} else if (key == 51 | key == -7) {
			optionsMenu();
		} else if (key == 57) {
			System.gc();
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
				// n = slotOffset - 4 is the position among the active slots, counted from 1, and
				// slot ends on that slot's index. With activeSlots {true, false, true, false} and
				// slotOffset 6, n is 2 and slot is 2. slot < 3 keeps the index at most 3.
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

	// The Apps item of the options window: the applications whose icon the JAR holds (their manifests' names),
	// beside the item at x, y. Up/Down move, Fire or '5' starts the one chosen; Left or '4' goes back to the
	// options (false), '3' or the right soft key closes them.
	private static boolean chooseApp(int x, int y, int w) throws Exception {
		String[] names = { Settings.spAppName, Settings.ivAppName, Settings.vpAppName, Settings.wcAppName };
		boolean[] shown = new boolean[4];
		int count = 0;
		int focus = -1;
		// Scanning down from 3 leaves focus on the lowest shown index.
		for (int k = 3; k >= 0; k--) {
			shown[k] = names[k] != null;
			if (shown[k]) {
				count++;
				focus = k;
			}
		}
		// With no application to offer, the options window stays open.
		if (count == 0) return false;
		int h = lineHeight + count * (lineHeight + 2);
		x = x - w / 3;
		// Lifted so that the list ends above the last lineHeight + 5 pixels.
		if (y + h > height - (lineHeight + 5)) y = height - (lineHeight + 5) - h;
		while (running) {
			WidgetPainter.drawCheckList(x, y, w, h, shown, names, focus);
			Settings.waitForKey();
			int key = keyCode;
			Settings.keyRepeat = false;
			if (key == Settings.keyUp | key == 50) {
				// (focus + 3) % 4 steps back with wrap, e.g. 0 to 3. The loop ends because at
				// least one entry is shown.
				do focus = (focus + 3) % 4; while (!shown[focus]);
			} else if (key == Settings.keyDown | key == 56) {
				do focus = (focus + 1) % 4; while (!shown[focus]);
			} else if (key == Settings.keyFire | key == 53) {
				openApp(focus, false);
				return true;
			} else if (key == Settings.keyLeft | key == 52) {
				return false;
			} else if (key == 51 | key == -7) {
				return true;
			}
		}
		return true;
	}

	// Opens the application of a slot (Gladius, Coliseum, Viso, Converto), or resumes it from its slot.
	// Opened again while minimised, it is asked to reload; a fresh one is one more window.
	// The players get the main window behind them and leave alone the key that opened them, as Converto does itself.
	static void openApp(int slot, boolean resume) throws Exception {
		if (!resume) {
			// A minimised application gets a reload request instead of one more window, so
			// windowCount grows only for a fresh one. Resuming changes neither.
			if (Settings.minimized[slot]) Settings.reloadRequested[slot] = true;
			else Settings.windowCount++;
		}
		if (slot == 3) {
			Converto.open();
			return;
		}
		// the key that opened the application is still held: it does not press its buttons
		Settings.inputLocked = true;
		if (slot == 1) {
			Coliseum.showViewer();
			return;
		}
		Settings.prepareLaunch();
		if (slot == 0) Centurion.sp.Gladius.play();
		else Centurion.vp.Viso.runPlayer();
	}

	// The options window: Up/Down choose an item, Fire or '5' runs it (Right or '6' opens the items with a ►);
	// Left, '4', '3' or the right soft key close it.
	static void optionsMenu() throws Exception {
		// Rows that fit above the bottom bar, at most the 10 items. Height 320 and lineHeight 20
		// give (320 - 40 - 11) / 22 = 12, cut to 10. Height 176 and lineHeight 16 give 133 / 18 =
		// 7, and the list scrolls.
		int count = (height - lineHeight * 2 - 11) / (lineHeight + 2);
		if (count > 10) count = 10;
		int w = width - width / 4;
		int h = lineHeight + count * (lineHeight + 2);
		int x = width - w - 3;
		int y = height - (lineHeight + 5) - h - 3;
		int item = 0;
		int top = 0;
		while (running) {
			WidgetPainter.drawContextMenu(x, y, w, h, count, item - top + 1, top);
			Settings.waitForKey();
			int key = keyCode;
			Settings.keyRepeat = false;
			if (key == Settings.keyUp | key == 50) {
				item = item == 0 ? 9 : item - 1;
				Settings.keyRepeat = true;
			} else if (key == Settings.keyDown | key == 56) {
				item = item == 9 ? 0 : item + 1;
				Settings.keyRepeat = true;
			} else if (key == Settings.keyFire | key == 53 | ((key == Settings.keyRight | key == 54) & (item == 1 | item == 9))) {
				// The submenu opens beside the focused row. When it goes back, the desktop is
				// redrawn to clear it.
				if (runItem(item, x, y + (item - top) * (lineHeight + 2), w)) return;
				WidgetPainter.drawFrame();
				Settings.redrawDesktop();
			} else if (key == Settings.keyLeft | key == 52 | key == 51 | key == -7) {
				return;
			}
			// top follows item so that it stays among the rows shown, also after a wrap from 9 to
			// 0.
			if (item < top) top = item;
			if (item >= top + count) top = item - count + 1;
		}
	}

	// Runs item n of the options window (texts[23 + n]); the greyed ones do nothing. True closes the window.
	private static boolean runItem(int n, int x, int y, int w) throws Exception {
		// up is true on the "[..]" entry, where most items are greyed.
		boolean up = Settings.fileNames[Settings.listTop + Settings.listCursor].endsWith("[..]");
		switch (n) {
		case 0:
			if (up) return false;
			keyAction(Settings.keyFire);
			return true;
		case 1:
			return createMenu(x, y, w);
		case 2:
			if (up | Settings.markedIndex >= Settings.listingIndex - 1 | Settings.isRootFolder() | Settings.isReadOnly()) return false;
			Settings.markAll();
			return true;
		case 3:
		case 4:
			if (Settings.markedIndex < 0 || Settings.isSameFolder()) return false;
			// Item 4 moves, item 3 copies.
			transfer(n == 4);
			return true;
		case 5:
			if (Settings.markedIndex < 0) return false;
			Settings.clearMarked();
			return true;
		case 6:
			// On "[..]", Delete and Properties act only when something is marked.
			if (up & Settings.markedIndex < 0) return false;
			deleteEntries();
			return true;
		case 7:
			if (up) return false;
			renameEntry();
			return true;
		case 8:
			if (up & Settings.markedIndex < 0) return false;
			showProperties();
			return true;
		case 9:
			return chooseApp(x, y, w);
		default:
			return false;
		}
	}

	// Create ►: Folder, File, Archive (ArchiveMenu), HTTP download (Menus). Left or '4' goes back to the options.
	private static boolean createMenu(int x, int y, int w) throws Exception {
		int h = lineHeight + 4 * (lineHeight + 2);
		x = x - w / 3;
		if (y + h > height - (lineHeight + 5)) y = height - (lineHeight + 5) - h;
		int b = 0;
		while (running) {
			WidgetPainter.drawCreateMenu(x, y, w, h, b);
			Settings.waitForKey();
			int key = keyCode;
			Settings.keyRepeat = false;
			if (key == Settings.keyUp | key == 50) {
				b = b == 0 ? 3 : b - 1;
			} else if (key == Settings.keyDown | key == 56) {
				b = b == 3 ? 0 : b + 1;
			} else if (key == Settings.keyFire | key == 53 | key == Settings.keyRight | key == 54) {
				switch (b) {
				case 0:
				case 1:
					createEntry(b == 0);
					return true;
				case 2:
					// When pack returns false, the Create menu stays open.
					if (ArchiveMenu.pack()) return true;
					break;
				case 3:
					Menus.download();
					return true;
				}
			} else if (key == Settings.keyLeft | key == 52) {
				return false;
			} else if (key == 51 | key == -7) {
				return true;
			}
		}
		return true;
	}

	// A new folder or empty file in the current folder, named in the name dialog.
	private static void createEntry(boolean folder) throws Exception {
		if (Settings.isReadOnly()) {
			showError(Settings.texts[22]);
			return;
		}
		String name = enterName(folder ? 0 : 1, "");
		if (name == null) return;
		// Folder paths end with "/", as folder names do in the list.
		String path = Settings.currentPath + name + (folder ? "/" : "");
		if (exists(path)) {
			showError(Settings.texts[21]);
			return;
		}
		boolean made;
		if (Settings.storageMode == 1) made = folder ? Jsr75FileUtil.mkdir(path) : Jsr75FileUtil.create(path);
		else made = folder ? SiemensFileUtil.makeDirectory(path) : SiemensFileUtil.createFile(path);
		if (!made) showError(Settings.texts[55]);
		Settings.refreshFileList(false);
	}

	// Renames the file or folder under the cursor.
	private static void renameEntry() throws Exception {
		String name = Settings.fileNames[Settings.listTop + Settings.listCursor];
		boolean folder = name.endsWith("/");
		// The list shows folders with a trailing "/". It is dropped for the dialog and added back
		// for both paths.
		if (folder) name = name.substring(0, name.length() - 1);
		if (Settings.isReadOnly()) {
			showError(Settings.texts[22]);
			return;
		}
		String newName = enterName(folder ? 2 : 3, name);
		if (newName == null || newName.equals(name)) return;
		if (exists(Settings.currentPath + newName + (folder ? "/" : ""))) {
			showError(Settings.texts[21]);
			return;
		}
		String path = Settings.currentPath + name + (folder ? "/" : "");
		if (!(Settings.storageMode == 1 ? Jsr75FileUtil.rename(path, newName) : SiemensFileUtil.renameFile(path, newName))) {
			showError(Settings.texts[57]);
		}
		Settings.refreshFileList(false);
	}

	// The name dialog of Create (n 0 folder, 1 file) and Rename (n 2 folder, 3 file): the name is typed in the line
	// editor, which Fire ends, then OK or Cancel (Left/Right, Fire). Returns null for Cancel or an empty name.
	private static String enterName(int n, String name) throws Exception {
		int dx = width - 8;
		int dy = lineHeight * 5;
		int px = (width - dx) / 2;
		int py = (height - dy) / 2;
		WidgetPainter.drawNameDialog(n, name, "", name, px, py, dx, dy, 0, true);
		Settings.keyRepeat = false;
		String text = WidgetPainter.editText(name, px + 6, py + lineHeight * 2 + 4, dx - 12, 64, true);
		int b = 1;
		while (running) {
			WidgetPainter.drawNameDialog(n, name, "", text, px, py, dx, dy, b, true);
			Settings.waitForKey();
			int key = keyCode;
			if (key == Settings.keyLeft | key == 52) b = 1;
			else if (key == Settings.keyRight | key == 54) b = 2;
			else if (key == Settings.keyFire | key == 53) break;
		}
		// OK with an empty name also counts as Cancel.
		if (b == 2 | text.length() == 0) return null;
		return text;
	}

	// Deletes the marked files and folders, or the one under the cursor, with the folders' content, after a question.
	private static void deleteEntries() throws Exception {
		String[] paths;
		String question;
		// The read-only test is made only for the entry under the cursor.
		if (Settings.markedIndex >= 0) {
			paths = new String[Settings.markedIndex + 1];
			System.arraycopy(Settings.markedFiles, 0, paths, 0, paths.length);
			question = Settings.texts[34];
		} else {
			if (Settings.isReadOnly()) {
				showError(Settings.texts[22]);
				return;
			}
			String name = Settings.fileNames[Settings.listTop + Settings.listCursor];
			paths = new String[] { Settings.currentPath + name };
			question = Settings.texts[29] + " " + Settings.texts[name.endsWith("/") ? 37 : 35] + " " + name + Settings.texts[36];
		}
		if (!Settings.confirm(Settings.texts[33], question, true)) return;
		startJob(paths);
		// jobMarks is a field so that the progress boxes can show which mark is in hand. Marks are
		// cleared only when the loop got through all of them.
		for (jobMarks = 0; jobMarks < paths.length; jobMarks++) {
			if (!deleteEntry(paths[jobMarks])) break;
		}
		if (jobMarks == paths.length & Settings.markedIndex >= 0) Settings.clearMarked();
		Settings.refreshFileList(false);
	}

	// Deletes a file, or a folder with its content; false when cancelled or failed.
	private static boolean deleteEntry(String path) throws Exception {
		if (path.endsWith("/")) {
			// A folder's content goes first, so the folder itself is deleted last. jobDone counts
			// folders and files alike, as countEntries does.
			String[] names = listEntries(path);
			for (int k = 0; k < names.length; k++) {
				if (!deleteEntry(path + names[k])) return false;
			}
		}
		int dx = width - 8;
		int dy = lineHeight * 5 + 11;
		if (jobEntries.length > 1) {
			WidgetPainter.drawThreeFieldBox(path, jobTotal, jobDone, jobEntries.length, jobMarks, (width - dx) / 2, (height - dy) / 2, dx, dy, true, true, true);
		} else {
			WidgetPainter.drawTwoFieldBox(path, jobTotal, jobDone, (width - dx) / 2, (height - dy) / 2, dx, dy - lineHeight, true, true, true);
		}
		// Fire held during the job cancels it; startJob waited for the starting key to be let go.
		if (keyCode == Settings.keyFire | keyCode == 53) return false;
		if (!(Settings.storageMode == 1 ? Jsr75FileUtil.delete(path) : SiemensFileUtil.deleteFile(path))) {
			showError(Settings.texts[38]);
			return false;
		}
		jobDone++;
		return true;
	}

	// Copies (or moves) the marked files and folders, with the folders' content, into the current folder.
	private static void transfer(boolean move) throws Exception {
		if (Settings.isReadOnly()) {
			showError(Settings.texts[22]);
			return;
		}
		String[] paths = new String[Settings.markedIndex + 1];
		System.arraycopy(Settings.markedFiles, 0, paths, 0, paths.length);
		startJob(paths);
		for (jobMarks = 0; jobMarks < paths.length; jobMarks++) {
			String path = paths[jobMarks];
			// A folder's name keeps its "/". For "e:/a/b/" the last "/" before the final character
			// is at 3, giving "b/"; "e:/a/c.txt" gives "c.txt".
			String name = path.substring(path.substring(0, path.length() - 1).lastIndexOf('/') + 1);
			if (exists(Settings.currentPath + name)) {
				showError(Settings.texts[21]);
				break;
			}
			// not a folder into itself
			if (path.endsWith("/") && Settings.currentPath.startsWith(path)) {
				showError(Settings.texts[53]);
				break;
			}
			if (!transferEntry(path, Settings.currentPath + name, move)) break;
		}
		if (jobMarks == paths.length) Settings.clearMarked();
		Settings.refreshFileList(false);
	}

	// Copies a file, or a folder with its content, to target, deleting the source when moving; false when cancelled or failed.
	private static boolean transferEntry(String source, String target, boolean move) throws Exception {
		int dx = width - 8;
		int dy = lineHeight * 6 + 12;
		WidgetPainter.drawDetailBox(move, source, target, jobTotal, jobDone, jobEntries.length, jobMarks, (width - dx) / 2, (height - dy) / 2, dx, dy, true, true, true);
		if (keyCode == Settings.keyFire | keyCode == 53) return false;
		// The target folder is made before its content and the source is deleted after it, so a
		// move removes each folder only once it is empty.
		if (source.endsWith("/")) {
			if (!(Settings.storageMode == 1 ? Jsr75FileUtil.mkdir(target) : SiemensFileUtil.makeDirectory(target))) {
				showError(Settings.texts[53]);
				return false;
			}
			jobDone++;
			String[] names = listEntries(source);
			for (int k = 0; k < names.length; k++) {
				if (!transferEntry(source + names[k], target + names[k], move)) return false;
			}
		} else {
			if (!(Settings.storageMode == 1 ? Jsr75FileUtil.copy(source, target) : SiemensFileUtil.copyFile(source, target))) {
				showError(Settings.texts[53]);
				return false;
			}
			jobDone++;
		}
		if (move && !(Settings.storageMode == 1 ? Jsr75FileUtil.delete(source) : SiemensFileUtil.deleteFile(source))) {
			showError(Settings.texts[38]);
			return false;
		}
		return true;
	}

	// The size of the file or folder under the cursor (of the marked ones when the cursor is on "[..]") and the card's total and free space.
	private static void showProperties() throws Exception {
		String name = Settings.fileNames[Settings.listTop + Settings.listCursor];
		String path = Settings.currentPath + name;
		int size = 0;
		if (name.endsWith("[..]")) {
			name = Settings.texts[59] + " " + (Settings.markedIndex + 1);
			path = Settings.currentPath + name;
			for (int i = 0; i <= Settings.markedIndex; i++) size += sizeOf(Settings.markedFiles[i]);
		} else {
			size = sizeOf(path);
		}
		// In the list of roots currentPath is empty, so the entry's own path names the disk.
		String disk = Settings.currentPath.length() == 0 ? path : Settings.currentPath;
		int total = Settings.storageMode == 1 ? Jsr75FileUtil.totalSize(disk) : SiemensFileUtil.getTotalSize(disk);
		int free = Settings.storageMode == 1 ? Jsr75FileUtil.availableSize(disk) : SiemensFileUtil.getAvailableSize(disk);
		int w = width - 8;
		int h = (lineHeight + lineHeight / 2) * 6;
		if (h > height - lineHeight - 5) h = lineHeight * 6 + lineHeight / 2 + 5;
		WidgetPainter.drawFileInfo((width - w) / 2, (height - lineHeight - 5 - h) / 2, w, h, true, path, name, size, total, free);
		Settings.keyRepeat = false;
		do Settings.waitForKey(); while (running & keyCode != Settings.keyFire & keyCode != 53);
	}

	static int sizeOf(String path) {
		if (path.endsWith("/")) return Settings.storageMode == 1 ? Jsr75FileUtil.directorySize(path, true) : SiemensFileUtil.getDirectorySize(path, true);
		return Settings.storageMode == 1 ? Jsr75FileUtil.fileSize(path) : SiemensFileUtil.getFileSize(path);
	}

	static boolean exists(String path) {
		return Settings.storageMode == 1 ? Jsr75FileUtil.exists(path) : SiemensFileUtil.fileExists(path);
	}

	// The folders, then the files of a folder.
	static String[] listEntries(String path) throws Exception {
		String[] folders = Settings.storageMode == 1 ? Jsr75FileUtil.listDirectories(path) : SiemensFileUtil.listDirectories(path);
		// fileCount is read after each list call as the index of its last name: two folders leave
		// 1 and 2 names are copied, none leaves -1. It is saved before listFiles overwrites it,
		// and it stays set to the files of path, so the jobs end with refreshFileList.
		int last = Settings.fileCount;
		String[] files = Settings.storageMode == 1 ? Jsr75FileUtil.listFiles(path) : SiemensFileUtil.listFiles(path);
		String[] names = new String[last + 1 + Settings.fileCount + 1];
		System.arraycopy(folders, 0, names, 0, last + 1);
		System.arraycopy(files, 0, names, last + 1, Settings.fileCount + 1);
		return names;
	}

	private static int countEntries(String path) throws Exception {
		// 1 for the entry itself plus its whole content. A folder holding two files counts 3, the
		// same number of steps jobDone takes.
		int count = 1;
		if (path.endsWith("/")) {
			String[] names = listEntries(path);
			for (int k = 0; k < names.length; k++) count += countEntries(path + names[k]);
		}
		return count;
	}

	// A job over the entries: counts them with their content, then waits for the key that started it to be let go.
	private static void startJob(String[] paths) throws Exception {
		jobEntries = paths;
		jobTotal = 0;
		jobDone = 0;
		for (int i = 0; i < paths.length; i++) jobTotal += countEntries(paths[i]);
		waitRelease();
	}

	// A job checks Fire to cancel: the key that started it must be let go first.
	static void waitRelease() throws Exception {
		while (keyCode != 0 & running) Thread.sleep(Settings.delay / 5);
	}

	static void showError(String message) {
		Settings.showMessage(Settings.texts[4], message, false, true, false, true);
	}

	/**
	 * Stops both threads. With screenImage null, paint draws nothing.
	 */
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
		// Read once into a local, since release can clear the field from another thread between
		// the test and the draw.
		Image image = screenImage;
		if (image != null) g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected void hideNotify() {
		// A key pressed before the screen was hidden must not look held to the polling loops.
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
		// 0 is what waitRelease and the splash loop wait for.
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
		jobEntries = null;
		keyCode = 0;
		running = false;
	}
}
