package Centurion.fm;

import Centurion.lib.TextRenderer;
import Centurion.lib.compress.GzipInputStream;
import Centurion.lib.compress.GzipOutputStream;

import java.io.InputStream;
import java.util.Vector;

import multime.MultiME;

/**
 * The controller's archive jobs: Fire on an archive unpacks it (all of it or the entries chosen,
 * here or into a folder of its name), Create ► Archive packs the marked files, or the one under
 * the cursor, into a ZIP, TAR, TAR.GZ or GZ in the current folder.
 */
public final class ArchiveMenu {

	static {
		MultiME.classLoaded("Centurion.fm.ArchiveMenu");
	}

	// by type 1..4 of the packing dialog (texts[86..89]) and of typeOf (5 = RAR)
	private static final String[] EXTENSIONS = { "", ".zip", ".tar", ".tar.gz", ".gz", ".rar" };

	// 1 ZIP or JAR, 2 TAR, 3 TAR.GZ or TGZ, 4 GZ, 5 RAR, 0 none
	private static int typeOf(String name) {
		// Lowercased so the endings match in any case.
		name = name.toLowerCase();
		if (name.endsWith(".zip") | name.endsWith(".jar")) return 1;
		if (name.endsWith(".tar")) return 2;
		// ".tar.gz" must be tested before ".gz", which it also ends with.
		if (name.endsWith(".tar.gz") | name.endsWith(".tgz")) return 3;
		if (name.endsWith(".gz")) return 4;
		if (name.endsWith(".rar")) return 5;
		return 0;
	}

	// Fire on a file: does nothing unless it is an archive. The dialog (drawExtractDialog) offers texts[77] here,
	// [82] into a folder of the archive's name and [83] the entries chosen, into that folder; a RAR goes into the folder.
	public static final void unpack(String name) {
		if (typeOf(name) == 0) return;
		try {
			unpack(name, typeOf(name));
		} catch (Exception e) {}
	}

	private static void unpack(String name, int type) throws Exception {
		if (Settings.isReadOnly()) {
			Screen.showError(Settings.texts[22]);
			return;
		}
		String path = Settings.currentPath + name;
		// The name without its extension: a ".tar.gz" loses seven characters ("a.tar.gz" gives
		// "a"), every other type, ".tgz" included, is cut at the last dot ("b.tgz" gives "b",
		// "c.gz" gives "c").
		String base = name.substring(0, type == 3 & !name.toLowerCase().endsWith(".tgz") ? name.length() - 7 : name.lastIndexOf('.'));
		// A RAR is counted, then extracted at once with no dialog; zero entries count as a
		// failure.
		if (type == 5) {
			int count = RarArchive.countFiles(path);
			Screen.waitRelease();
			if (count == 0 || !RarArchive.extractArchive(path, count)) Screen.showError(Settings.texts[78]);
			Settings.refreshFileList(false);
			return;
		}
		String[] entries;
		if (type == 4) {
			// A GZ holds one file, named after the archive without its ending.
			entries = new String[] { base };
		} else {
			InputStream in = open(path, type);
			entries = in == null ? null : type == 1 ? ZipArchive.readEntryNames(in)
					: TarArchive.readEntryNames(in, type == 2 ? Screen.sizeOf(path) : Integer.MAX_VALUE);
			Settings.finishProgress();
		}
		if (entries == null) {
			Screen.showError(Settings.texts[78]);
			return;
		}
		int w = Screen.width - 8;
		int h = Screen.lineHeight * 5 + 20;
		int x = (Screen.width - w) / 2;
		int y = (Screen.height - h) / 2;
		// c is the focus (0..2 the three destinations, 3 OK, 4 Cancel), d the destination taken (0
		// here, 1 the folder, 2 the entries chosen); both start on the folder.
		int c = 1;
		int d = 1;
		while (true) {
			WidgetPainter.drawExtractDialog(x, y, w, h, c, d, true);
			int key = nextKey();
			// 0 means the program is closing; Fire on Cancel leaves as well.
			if (key == 0 | (key == Settings.keyFire | key == 53) & c == 4) return;
			// Up/Left and Down/Right wrap round all five places.
			if (key == Settings.keyUp | key == 50 | key == Settings.keyLeft | key == 52) c = c == 0 ? 4 : c - 1;
			else if (key == Settings.keyDown | key == 56 | key == Settings.keyRight | key == 54) c = c == 4 ? 0 : c + 1;
			else if ((key == Settings.keyFire | key == 53) & c < 3) {
				d = c;
				c = 3;
			} else if (key == Settings.keyFire | key == 53) break;
		}
		String[] chosen = null;
		if (d == 2) {
			chosen = choose(name, entries);
			if (chosen == null) return;
		}
		String dest = Settings.currentPath;
		// Destinations 1 and 2 need the folder named base; when it can't be made nothing is
		// unpacked.
		if (d > 0) {
			dest = Settings.resolveDir(Settings.currentPath + base);
			if (!(Settings.storageMode == 1 ? Jsr75FileUtil.mkdir(dest) : SiemensFileUtil.makeDirectory(dest))) {
				Screen.showError(Settings.texts[55]);
				return;
			}
		}
		Screen.waitRelease();
		// Opened again, since reading the names used up the first stream.
		InputStream in = open(path, type);
		boolean done = in != null;
		// saveStream gives 1 only on success; the extractors get the entry count read before.
		if (done & type == 4) done = GzipArchive.saveStream(in, dest + base) == 1;
		else if (done & type == 1) done = ZipArchive.extractEntries(in, entries.length, chosen, dest);
		else if (done) done = TarArchive.extractEntries(in, entries.length, chosen, dest);
		Settings.finishProgress();
		if (!done) Screen.showError(Settings.texts[78]);
		Settings.refreshFileList(false);
	}

	// The archive's entries with a tick box each: Fire ticks the one in focus; OK gives the ticked ones
	// in the archive's order, Cancel (or none ticked) null.
	private static String[] choose(String name, String[] entries) throws Exception {
		int n = entries.length;
		boolean[] ticked = new boolean[n];
		int lh = Screen.lineHeight;
		int w = Screen.width - 8;
		int h = Screen.height - lh - 13;
		int x = 4;
		int y = 4;
		// The rows that fit between the header and the two buttons.
		int rows = (h - lh * 2 - 16) / (lh + 2);
		// c runs over the entries 0..n-1, then n for OK and n+1 for Cancel.
		int c = 0;
		int top = 0;
		while (true) {
			// Scrolls the window to keep the focused entry shown; with the focus on a button the
			// list stays put.
			if (c < n & c < top) top = c;
			if (c < n & c >= top + rows) top = c - rows + 1;
			WidgetPainter.drawSunkenPanel(x, y, w, h);
			WidgetPainter.drawGradientHeader(true, x + 2, y, x + w - 1, null, name, x + w - lh);
			for (int i = top; i < n & i < top + rows; i++) {
				int ry = y + lh + 6 + (i - top) * (lh + 2);
				WidgetPainter.drawRadioDot(0, x + 4, ry, ticked[i]);
				TextRenderer.drawString(Screen.graphics, Screen.darkFont, entries[i], x + lh + 8, ry, 0, x + w - 6);
				if (i == c) {
					WidgetPainter.drawFrameRect(x + 5, ry + 1, lh - 2, lh - 2);
					Screen.graphics.drawImage(Settings.icons[5], x + 8, ry + 2, 20);
				}
			}
			WidgetPainter.drawArrowButton(Settings.texts[6], x, y, w, h, c == n, c == n);
			WidgetPainter.drawOptionBox(Settings.texts[46], x, y, w, h, c == n + 1, c == n + 1);
			WidgetPainter.repaintScreen();
			int key = nextKey();
			if (key == 0 | (key == Settings.keyFire | key == 53) & c == n + 1) return null;
			if (key == Settings.keyUp | key == 50) c = c == 0 ? n + 1 : c - 1;
			else if (key == Settings.keyDown | key == 56) c = c == n + 1 ? 0 : c + 1;
			else if (key == Settings.keyLeft | key == 52) c = n;
			else if (key == Settings.keyRight | key == 54) c = n + 1;
			else if ((key == Settings.keyFire | key == 53) & c < n) ticked[c] = !ticked[c];
			else if (key == Settings.keyFire | key == 53) break;
		}
		Vector list = new Vector();
		for (int i = 0; i < n; i++) {
			if (ticked[i]) list.addElement(entries[i]);
		}
		// No entry ticked is taken as Cancel.
		if (list.size() == 0) return null;
		String[] chosen = new String[list.size()];
		list.copyInto(chosen);
		return chosen;
	}

	// Create ► Archive: greyed (false) with the cursor on "[..]" and nothing marked. The dialog (drawArchiveDialog) asks
	// the name, then the type (Up/Down, Fire), OK or Cancel; a ZIP then its level (drawLevelDialog).
	public static final boolean pack() throws Exception {
		String cursor = Settings.fileNames[Settings.listTop + Settings.listCursor];
		if (cursor.endsWith("[..]") & Settings.markedIndex < 0) return false;
		if (Settings.isRootFolder() || Settings.isReadOnly()) {
			Screen.showError(Settings.texts[22]);
			return true;
		}
		String[] items;
		if (Settings.markedIndex >= 0) {
			// markedIndex is the last used index of markedFiles, so there are markedIndex + 1
			// paths.
			items = new String[Settings.markedIndex + 1];
			System.arraycopy(Settings.markedFiles, 0, items, 0, items.length);
		} else {
			items = new String[] { Settings.currentPath + cursor };
		}
		// Several items get the default name texts[81]; one item keeps its own, a folder without
		// its trailing slash.
		String name = items.length > 1 ? Settings.texts[81] : nameOf(items[0]);
		if (name.endsWith("/")) name = name.substring(0, name.length() - 1);
		int lh = Screen.lineHeight;
		int w = Screen.width - 8;
		int h = (lh + 2) * 6 + lh + 8;
		int x = (Screen.width - w) / 2;
		int y = (Screen.height - h) / 2;
		// c: 0 the name editor, 1..4 the types, 5 OK, 6 Cancel; the type starts as ZIP.
		int c = 0;
		int type = 1;
		while (true) {
			WidgetPainter.drawArchiveDialog(x, y, w, h, name, c, type, true);
			// With the focus on the name it is edited at once, then the focus goes to the type in
			// use.
			if (c == 0) {
				Settings.keyRepeat = false;
				name = WidgetPainter.editText(name, x + 6, y + (lh + 2) * 2, w - 12, 64, true);
				c = type;
				continue;
			}
			int key = nextKey();
			if (key == 0 | (key == Settings.keyFire | key == 53) & c == 6) return true;
			// Wraps over 1..6; the editor is reached only through an empty name.
			if (key == Settings.keyUp | key == 50 | key == Settings.keyLeft | key == 52) c = c == 1 ? 6 : c - 1;
			else if (key == Settings.keyDown | key == 56 | key == Settings.keyRight | key == 54) c = c == 6 ? 1 : c + 1;
			else if ((key == Settings.keyFire | key == 53) & c < 5) {
				type = c;
				c = 5;
			} else if (key == Settings.keyFire | key == 53) {
				// OK with an empty name goes back to editing it.
				if (name.length() > 0) break;
				c = 0;
			}
		}
		int level = 6;
		if (type == 1) {
			h = (lh + 3) * 3 + lh + 8;
			y = (Screen.height - h) / 2;
			WidgetPainter.drawLevelDialog(x, y, w, h, "" + level, 0, true);
			Settings.keyRepeat = false;
			String text = WidgetPainter.editText("" + level, x + 6, y + (lh + 3) * 2, lh * 3, 1, true);
			// Only a single digit is taken as the level; anything else keeps 6.
			if (text.length() == 1 && Character.isDigit(text.charAt(0))) level = text.charAt(0) - '0';
			WidgetPainter.drawLevelDialog(x, y, w, h, "" + level, 1, true);
			// Waits for Fire or '5' on the level dialog; closing the program cancels.
			do if (nextKey() == 0) return true; while (Screen.keyCode != Settings.keyFire & Screen.keyCode != 53);
		}
		String target = Settings.currentPath + name + EXTENSIONS[type];
		if (Screen.exists(target)) {
			Screen.showError(Settings.texts[21]);
			return true;
		}
		Vector paths = new Vector();
		Vector names = new Vector();
		for (int i = 0; i < items.length; i++) collect(items[i], nameOf(items[i]), paths, names);
		// GZ packs exactly one file; a folder is refused even when it holds only one.
		if (type == 4 & (paths.size() != 1 | items[0].endsWith("/"))) {
			Screen.showError(Settings.texts[79]);
			return true;
		}
		String[] files = new String[paths.size()];
		paths.copyInto(files);
		String[] entries = new String[names.size()];
		names.copyInto(entries);
		Screen.waitRelease();
		// -1 marks a failure, after which the partial archive is deleted.
		Settings.lastResult = 0;
		try {
			if (Settings.storageMode == 1) Jsr75FileUtil.openWrite(target); else SiemensFileUtil.openWrite(target);
			// For TAR.GZ the TAR is written through GZIP wrapped round the file's stream.
			if (type == 3 & Settings.storageMode == 1) Jsr75FileUtil.writeStream = new GzipOutputStream(Jsr75FileUtil.writeStream);
			if (type == 3 & Settings.storageMode != 1) SiemensFileUtil.writeStream = new GzipOutputStream(SiemensFileUtil.writeStream);
			if (type == 1) ZipArchive.writeFiles(files, entries, level);
			else if (type == 4) GzipArchive.writeFileToArchive(files[0]);
			else TarArchive.writeFiles(files, entries, "");
		} catch (Exception e) {
			Settings.lastResult = -1;
			Screen.showError(Settings.texts[55]);
		}
		Settings.finishFile();
		if (Settings.lastResult == -1) {
			if (Settings.storageMode == 1) Jsr75FileUtil.delete(target); else SiemensFileUtil.deleteFile(target);
		} else if (Settings.markedIndex >= 0) Settings.clearMarked();
		Settings.refreshFileList(false);
		return true;
	}

	// The files of a marked file or folder (with its content), and their names in the archive.
	private static void collect(String path, String name, Vector paths, Vector names) throws Exception {
		if (!path.endsWith("/")) {
			paths.addElement(path);
			names.addElement(name);
			return;
		}
		String[] entries = Screen.listEntries(path);
		// Folder paths end in "/", so names nest as "dir/sub/file".
		for (int i = 0; i < entries.length; i++) collect(path + entries[i], name + entries[i], paths, names);
	}

	private static String nameOf(String path) {
		// The last segment, a trailing slash kept: "a/b/" gives "b/", "a/c.txt" gives "c.txt".
		return path.substring(path.substring(0, path.length() - 1).lastIndexOf('/') + 1);
	}

	// The archive's stream, through GZIP for a TAR.GZ (GzipArchive.saveStream reads a GZ through it itself); null when it can't be read.
	private static InputStream open(String path, int type) throws Exception {
		InputStream in = Settings.storageMode == 1 ? Jsr75FileUtil.openRead(path) : SiemensFileUtil.openRead(path);
		if (in != null & type == 3) in = new GzipInputStream(in);
		return in;
	}

	// The next key (0 when the program is closing).
	private static int nextKey() throws Exception {
		Settings.waitForKey();
		return Screen.running ? Screen.keyCode : 0;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("Centurion.fm.ArchiveMenu");
	}

	public static void staticSuperCleaningRoutine() {}
}
