package Centurion.fm;

import Centurion.lib.TextRenderer;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * The file manager's model: settings, texts, colours and icons, the listing
 * of the current folder with its cursor and marks, the key codes; and the
 * helpers the dialogs and the controller call.
 */
public final class Settings {

	static {
		MultiME.classLoaded("Centurion.fm.Settings");
	}

	// kept in RMS by SettingsStore, defaults in Startup.init
	public static boolean promptEnabled;
	public static int language;
	public static int menuIndex;
	public static int fontSize;
	public static int schemeIndex;
	public static String currentPath = "";
	public static String statusLine = "";
	public static int pageSize;
	public static int scrollOffset;
	public static int selectedIndex;
	public static int focusIndex;

	public static int[][] colors;
	public static String[] texts;
	public static Image[] icons;
	public static String appTitle = "Centurion";
	public static String spAppName;
	public static String ivAppName;
	public static String vpAppName;
	public static String wcAppName;
	public static String customPath = "";
	public static boolean captureEnabled;
	public static Object clipboard;
	public static int transferRate;
	public static String captureDir = "";
	public static boolean disableStatusBar;
	public static int slotOffset;
	// the applications' slots (Gladius 0, Coliseum 1, Viso 2, Converto 3): minimised, and started again while minimised
	public static boolean[] minimized = new boolean[4];
	public static boolean[] reloadRequested = new boolean[4];
	// 4 and one more for each application running; slotOffset runs up to it
	public static int windowCount = 4;
	// the key that opened an application is still held: the application leaves it alone
	public static boolean inputLocked;

	// 1 = JSR-75 (Jsr75FileUtil), 2 = Siemens (SiemensFileUtil)
	public static int storageMode;
	// the disks and the last index in use
	public static String[] roots;
	public static int rootIndex = -1;
	// the current folder: "[..]", the folders, the files; "" is the disk list
	public static String[] fileNames;
	public static int listingIndex = -1;
	public static int fileCount;
	// the first row shown and the cursor's row below it
	public static int listTop;
	public static int listCursor;
	// set by Startup.initLayoutMetrics; entries keeps (listTop, listCursor) of each folder opened
	public static int visibleRows;
	public static int scrollTop;
	public static int scrollPos;
	public static int[][] entries;
	public static int entryCount;
	public static boolean refreshNeeded;
	// marked files and folders, full paths, and the last index in use (-1 = none)
	public static String[] markedFiles = new String[800];
	public static int markedIndex = -1;
	// the most entries an archive's list holds; -1 after packing was cancelled
	public static int maxItems = 800;
	public static int lastResult;

	public static int keyUp;
	public static int keyDown;
	public static int keyLeft;
	public static int keyRight;
	public static int keyFire;
	public static int keyClear;
	public static int keyDelete;
	public static boolean keyRepeat;
	public static boolean repeatStarted;
	// 0..4 = EN, en, 12, RU, ru
	public static int inputMode;
	public static int delay = 100;
	// a width measured by an application for the drawing that follows
	public static int tempValue;

	// icons[14 + k] are the files with an extension of TYPES[k]
	private static final String[] TYPES = { " mid mmf wav mp3 wma aac m4a amr ", " png jpg jpeg gif bmp ",
			" 3gp mp4 avi ", " zip jar rar tar gz ", " csc ", " txt " };

	public static final int freeMemory() {
		return (int) Runtime.getRuntime().freeMemory();
	}

	public static final boolean resourceExists(String path) {
		InputStream in = MultiME.getResourceAsStream(Settings.class, path, "Centurion.fm.Settings");
		if (in == null) return false;
		try {
			in.close();
		} catch (Exception e) {}
		return true;
	}

	public static final void saveState() {
		SettingsStore.saveSettings();
	}

	public static final boolean isRootFolder() {
		return currentPath.length() == 0;
	}

	public static final boolean isReadOnly() {
		if (storageMode == 1) return !Jsr75FileUtil.canWrite(currentPath);
		return !SiemensFileUtil.canWrite(currentPath);
	}

	// the marks were made in the current folder
	public static final boolean isSameFolder() {
		if (markedIndex < 0) return false;
		// Marks hold full paths, and folders end in '/'. Dropping the last character and cutting
		// after the last '/' gives the parent, e.g. "/a/b/c/" gives "/a/b/", and "/a/b/x.txt"
		// gives "/a/b/". Only the first mark is checked.
		String path = markedFiles[0].substring(0, markedFiles[0].length() - 1);
		return path.substring(0, path.lastIndexOf('/') + 1).equals(currentPath);
	}

	// '*' switches the input mode
	public static final void pollInput() {
		// 42 is the '*' key code.
		if (Screen.keyCode == 42) {
			inputMode++;
			if (inputMode > 4) inputMode = 0;
		}
	}

	// Waits for the key to be let go (or, with keyRepeat, for the repeat to start), then for the next key.
	public static final void waitForKey() throws Exception {
		// With keyRepeat, a held key repeats, except Fire and '5' (53), which always wait for
		// release. The first repeat comes after at most 17 sleeps of delay/2 (850 ms at delay
		// 100), or sooner if the key is let go. Later repeats come every delay.
		if (keyRepeat & Screen.keyCode != keyFire & Screen.keyCode != 53) {
			if (!repeatStarted) {
				for (int wait = 0; wait <= 16; wait++) {
					Thread.sleep(delay / 2);
					if (Screen.keyCode == 0 | wait == 16) {
						repeatStarted = true;
						break;
					}
				}
			} else {
				Thread.sleep(delay);
			}
		} else {
			while (Screen.keyCode != 0) Thread.sleep(delay / 5);
		}
		// Idle loop until a key is pressed: the repeat starts over, and status state 2 is cleared
		// once with a repaint.
		while (Screen.keyCode == 0 & Screen.running) {
			repeatStarted = false;
			if (Screen.statusState == 2) {
				Screen.statusState = 0;
				WidgetPainter.repaintScreen();
			}
			Thread.sleep(delay / 5);
		}
	}

	// Lists the current folder again (the disks when it is ""), keeping the cursor on the list.
	public static final void refreshFileList(boolean redraw) {
		if (currentPath.length() == 0) {
			// The disk list is built from roots[0..rootIndex].
			fileNames = new String[800];
			for (int i = 0; i <= rootIndex; i++) fileNames[i] = roots[i];
			listingIndex = rootIndex;
		} else try {
			if (storageMode == 1) Jsr75FileUtil.buildListing(currentPath); else SiemensFileUtil.loadDirectory(currentPath);
		} catch (Exception e) {
			// A folder that cannot be listed falls back to the disk list. showRoots sets
			// currentPath to "", so its own refresh takes the branch above, which does not reach
			// the storage layer.
			showRoots();
			return;
		}
		statusLine = currentPath;
		captureDir = captureEnabled ? currentPath : "";
		// Clamps the old cursor into the new, possibly shorter, listing.
		moveCursor(0);
		if (redraw) {
			WidgetPainter.drawFrame();
			redrawDesktop();
		}
	}

	// Before an application opens (or resumes): the main window behind it, without the menu that chose it.
	public static final void prepareLaunch() {
		WidgetPainter.drawFrame();
		redrawDesktop();
	}

	// Draws the rows of the list into the main window.
	public static final void redrawDesktop() {
		// The first row's top is lineHeight*2+45, and rows are lineHeight+2 apart. With lineHeight
		// 14, row 2 starts at 73+32 = 105.
		int top = Screen.lineHeight * 2 + 45;
		// Up to visibleRows+1 rows are drawn, since row runs from 0 to visibleRows inclusive.
		for (int row = 0; row <= visibleRows & listTop + row <= listingIndex; row++) {
			String name = fileNames[listTop + row];
			int y = top + (Screen.lineHeight + 2) * row;
			boolean cursor = row == listCursor;
			boolean marked = isMarked(currentPath + name);
			if (cursor | marked) {
				// Background colour: 9 when the row has the cursor and is marked, 8 for the cursor
				// only, 6 for marked only.
				int[] c = colors[cursor ? (marked ? 9 : 8) : 6];
				Screen.graphics.setColor(c[0], c[1], c[2]);
				Screen.graphics.fillRect(7, y, Screen.width - 14, Screen.lineHeight);
			}
			Screen.graphics.drawImage(icons[iconIndex(name)], 8, y, 20);
			TextRenderer.drawString(Screen.graphics, cursor ? Screen.lightFont : Screen.darkFont, name, 10 + Screen.lineHeight, y, 0, Screen.width - 9);
			if (cursor) WidgetPainter.drawRowMarker(row, Screen.width - 8);
		}
		WidgetPainter.repaintScreen();
	}

	/**
	 * Icon index: 10 for a disk, 11 for "[..]", 12 for a folder, 14+k for the first TYPES group
	 * that matches, and 13 otherwise.
	 */
	private static int iconIndex(String name) {
		if (currentPath.length() == 0) return 10;
		if (name.equals("[..]")) return 11;
		if (name.endsWith("/")) return 12;
		for (int k = 0; k < TYPES.length; k++) {
			if (hasType(name, k)) return 14 + k;
		}
		return 13;
	}

	// Moves the cursor by rows, scrolling the list so that it stays in sight.
	public static final void moveCursor(int rows) {
		// Clamps to 0..listingIndex. An empty listing (-1) ends at 0. Example: listTop 5,
		// visibleRows 7, index 13 gives listTop 6 and listCursor 7.
		int index = listTop + listCursor + rows;
		if (index > listingIndex) index = listingIndex;
		if (index < 0) index = 0;
		if (index < listTop) listTop = index;
		if (index > listTop + visibleRows) listTop = index - visibleRows;
		listCursor = index - listTop;
	}

	public static final void showRoots() {
		currentPath = "";
		entryCount = 0;
		listTop = 0;
		listCursor = 0;
		refreshFileList(false);
	}

	// Fire on the cursor: "[..]" leaves the folder, a folder or disk opens, a .csc scheme is applied, an audio file
	// opens Gladius, an image Coliseum, a video file Viso, an archive unpacks.
	public static final void openEntry() throws Exception {
		// Nothing happens on an empty listing.
		if (listTop + listCursor > listingIndex) return;
		String name = fileNames[listTop + listCursor];
		if (name.equals("[..]")) {
			leaveFolder();
		} else if (name.endsWith("/")) {
			// Past entries.length levels, nothing is pushed for the deeper folders.
			if (entryCount < entries.length) {
				entries[entryCount][0] = listTop;
				entries[entryCount][1] = listCursor;
				entryCount++;
			}
			currentPath = currentPath + name;
			listTop = 0;
			listCursor = 0;
			refreshFileList(false);
		} else if (name.toLowerCase().endsWith(".csc")) {
			Menus.openScheme(currentPath + name);
		} else if (isAudioFile(name)) {
			Screen.openApp(0, false);
		} else if (isVideoFile(name)) {
			Screen.openApp(2, false);
		} else if (isImageFile(name)) {
			Screen.openApp(1, false);
		} else {
			ArchiveMenu.unpack(name);
		}
	}

	// Back to the folder above, with the cursor where it was.
	public static final void leaveFolder() {
		if (currentPath.length() == 0) return;
		// Drops the trailing '/' and cuts after the previous one: "/a/b/" gives "/a/". A path with
		// a single '/' gives "", the disk list.
		String path = currentPath.substring(0, currentPath.length() - 1);
		currentPath = path.substring(0, path.lastIndexOf('/') + 1);
		listTop = 0;
		listCursor = 0;
		if (entryCount > 0) {
			entryCount--;
			listTop = entries[entryCount][0];
			listCursor = entries[entryCount][1];
		}
		refreshFileList(false);
	}

	// Marks the file or folder under the cursor, or takes its mark off.
	public static final void markEntry() {
		if (currentPath.length() == 0 | listTop + listCursor > listingIndex) return;
		String name = fileNames[listTop + listCursor];
		if (name.equals("[..]")) return;
		String path = currentPath + name;
		// A second mark on the same path removes it, shifting the later marks down so that
		// markedFiles[0..markedIndex] stays packed.
		for (int i = 0; i <= markedIndex; i++) {
			if (markedFiles[i].equals(path)) {
				for (int j = i; j < markedIndex; j++) markedFiles[j] = markedFiles[j + 1];
				markedFiles[markedIndex] = null;
				markedIndex--;
				return;
			}
		}
		// When all 800 slots are used, a new mark is dropped without notice.
		if (markedIndex < markedFiles.length - 1) {
			markedIndex++;
			markedFiles[markedIndex] = path;
		}
	}

	// Marks every file and folder of the current folder.
	public static final void markAll() {
		// Starts at 1 because index 0 is "[..]". Stops when the mark list is full.
		for (int i = 1; i <= listingIndex & markedIndex < markedFiles.length - 1; i++) {
			if (!isMarked(currentPath + fileNames[i])) {
				markedIndex++;
				markedFiles[markedIndex] = currentPath + fileNames[i];
			}
		}
	}

	// Takes all the marks off.
	public static final void clearMarked() {
		for (int i = 0; i <= markedIndex; i++) markedFiles[i] = null;
		markedIndex = -1;
	}

	public static final boolean isAudioFile(String name) {
		return hasType(name, 0);
	}

	public static final boolean isImageFile(String name) {
		return hasType(name, 1);
	}

	public static final boolean isVideoFile(String name) {
		return hasType(name, 2);
	}

	private static boolean hasType(String name, int k) {
		// The extension is lowercased and padded with spaces so that it matches a whole word.
		// "Song.MP3" finds " mp3 ", while "a.mp" does not match " mp3 ".
		if (name.endsWith("/") | name.lastIndexOf('.') < 0) return false;
		return TYPES[k].indexOf(" " + name.substring(name.lastIndexOf('.') + 1).toLowerCase() + " ") >= 0;
	}

	// The box with a question: texts[1] (yes) on the left, texts[0] (no) on the right, the focus on "no" when focusNo.
	// Left/Right move the focus, Fire or '5' answers; true = yes.
	public static final boolean confirm(String title, String message, boolean focusNo) {
		int w = Screen.width - 8;
		int h = Screen.lineHeight * 4;
		int x = (Screen.width - w) / 2;
		int y = (Screen.height - h) / 2;
		keyRepeat = false;
		try {
			while (Screen.running) {
				WidgetPainter.drawArrowItem(x, y, w, h, title, message, focusNo, true);
				waitForKey();
				int key = Screen.keyCode;
				// '4' (52) and '6' (54) act like Left and Right.
				if (key == keyLeft | key == 52) focusNo = false;
				else if (key == keyRight | key == 54) focusNo = true;
				else if (key == keyFire | key == 53) break;
			}
		} catch (Exception e) {}
		// If the screen stops running, the answer is whatever the focus is on at that moment.
		return !focusNo;
	}

	// The message box with an OK button, closed by Fire or '5'; alert draws the message as an error.
	// The first and third flags ask nothing of the box.
	public static final void showMessage(String title, String message, boolean header, boolean alert, boolean focus, boolean active) {
		int w = Screen.width - 8;
		int h = Screen.lineHeight * 4;
		int x = (Screen.width - w) / 2;
		int y = (Screen.height - h) / 2;
		keyRepeat = false;
		WidgetPainter.drawMessageBox(x, y, w, h, title, message, alert, active);
		try {
			// At least one key is waited for, so a Fire still held from an earlier dialog cannot
			// close this one at once.
			do waitForKey(); while (Screen.running & Screen.keyCode != keyFire & Screen.keyCode != 53);
		} catch (Exception e) {}
	}

	// A text in a scrolling field: Up/Down (or '2'/'8') scroll it by a page, Fire or '5' closes it.
	public static final void showInfo(String title, String text) {
		int w = Screen.width - 8;
		int h = Screen.height - Screen.height / 4;
		int x = (Screen.width - w) / 2;
		int y = (Screen.height - h) / 2;
		// pages[p] is the text offset where page p starts. Each step forward moves at least one
		// character, so text.length()+1 entries are enough.
		int[] pages = new int[text.length() + 1];
		int page = 0;
		keyRepeat = false;
		try {
			while (Screen.running) {
				int count = WidgetPainter.drawEditField(title, x, y, w, h, true, text, pages[page]);
				waitForKey();
				int key = Screen.keyCode;
				// count > 0 keeps a page that shows no characters from being added forever.
				if ((key == keyDown | key == 56) & count > 0 & pages[page] + count < text.length()) {
					pages[page + 1] = pages[page] + count;
					page++;
				} else if ((key == keyUp | key == 50) & page > 0) page--;
				else if (key == keyFire | key == 53) break;
			}
		} catch (Exception e) {}
		// the Fire that closed it is still held: the application under it leaves it alone
		inputLocked = true;
	}

	// Progress of a job over several files, with a Cancel button; true when Fire or '5' is held (cancel).
	public static final boolean showProgress(String title, String item, int total, int done) {
		try {
			WidgetPainter.drawCopyProgress(true, true, true, title, item, total, done);
		} catch (Exception e) {}
		// Reads the key at the moment of drawing, so a cancel is seen only while Fire or '5' is
		// held during a call.
		return Screen.keyCode == keyFire | Screen.keyCode == 53;
	}

	// The job on a single file: the hourglass in the middle of the screen.
	public static final void updateProgress() {
		// Anchor 20 is TOP|LEFT, so the offsets centre the icon.
		Screen.graphics.drawImage(icons[6], (Screen.width - icons[6].getWidth()) / 2, (Screen.height - icons[6].getHeight()) / 2, 20);
		WidgetPainter.repaintScreen();
	}

	// Closes the file being written.
	public static final void finishFile() {
		if (storageMode == 1) Jsr75FileUtil.closeWrite(); else SiemensFileUtil.closeWrite();
	}

	// Closes the file being read.
	public static final void finishProgress() {
		if (storageMode == 1) Jsr75FileUtil.closeRead(); else SiemensFileUtil.closeRead();
	}

	// The folder path (without '/') made unique by appending '_', with the '/' added.
	public static final String resolveDir(String path) {
		while (Screen.exists(path + "/")) path = path + "_";
		return path + "/";
	}

	private static boolean isMarked(String path) {
		for (int i = 0; i <= markedIndex; i++) {
			if (markedFiles[i].equals(path)) return true;
		}
		return false;
	}

	/**
	 * Gives back the values of the field initialisers and reports the class as loaded, as the
	 * static block does.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("Centurion.fm.Settings");
		currentPath = "";
		statusLine = "";
		appTitle = "Centurion";
		customPath = "";
		captureDir = "";
		rootIndex = -1;
		listingIndex = -1;
		markedFiles = new String[800];
		markedIndex = -1;
		maxItems = 800;
		delay = 100;
		minimized = new boolean[4];
		reloadRequested = new boolean[4];
		windowCount = 4;
	}

	/**
	 * After this, markedFiles, minimized and reloadRequested are null until staticClinitSuperClone
	 * runs again.
	 */
	public static void staticSuperCleaningRoutine() {
		colors = null;
		texts = null;
		icons = null;
		roots = null;
		fileNames = null;
		entries = null;
		markedFiles = null;
		clipboard = null;
		minimized = null;
		reloadRequested = null;
	}
}
