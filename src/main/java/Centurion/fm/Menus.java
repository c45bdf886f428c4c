package Centurion.fm;

import Centurion.CenturionMidlet;

import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * The controller's windows behind the tab strip: the disks, the options, the
 * main menu (splash screen, screen capture, language, font set, colour scheme)
 * and the information menu (device, about, help, exit); the colour scheme
 * opened from a .csc file; the HTTP download of Create ►.
 */
public final class Menus {

	static {
		MultiME.classLoaded("Centurion.fm.Menus");
	}

	// the left edges of the four tabs, as drawTab draws them
	private static final int[] TAB_X = { 10, 32, 53, 74 };

	// Up from the list's first row: the focus on the tab strip (slotOffset 1..4). Left/Right move it, Fire or Down
	// opens the tab's window (1 the disks, 2 the options, 3 the main menu, 4 the information), another key goes back.
	static void chooseTab() throws Exception {
		// slotOffset is non-zero only while the strip has the focus; it is 0 again on leaving.
		Settings.slotOffset = 1;
		while (Screen.running) {
			WidgetPainter.drawTab(false, 0, false);
			WidgetPainter.drawTab(true, Settings.slotOffset, true);
			Settings.keyRepeat = false;
			Settings.waitForKey();
			int key = Screen.keyCode;
			if (key == Settings.keyLeft | key == 52) {
				if (Settings.slotOffset > 1) Settings.slotOffset--;
			} else if (key == Settings.keyRight | key == 54) {
				if (Settings.slotOffset < 4) Settings.slotOffset++;
			} else if (key == Settings.keyFire | key == 53 | key == Settings.keyDown | key == 56) {
				// The menu opens under its tab.
				int x = TAB_X[Settings.slotOffset - 1];
				if (Settings.slotOffset == 1) Settings.showRoots();
				else if (Settings.slotOffset == 2) Screen.optionsMenu();
				else if (Settings.slotOffset == 3) mainMenu(x);
				else infoMenu(x);
				// Any window opened from a tab ends the focus on the strip.
				break;
			} else break;
		}
		Settings.slotOffset = 0;
	}

	// The main window with the tab still pressed, under a menu that closed.
	private static void redraw() {
		WidgetPainter.drawFrame();
		Settings.redrawDesktop();
		WidgetPainter.drawTab(true, Settings.slotOffset, true);
	}

	// The main menu: the ticks (texts 8 and 100) switch with Fire; language, font set and colour scheme open their
	// choices with Fire or Right. Every change is applied at once and kept. Left, '4', '3' or the right soft key close it.
	private static void mainMenu(int x) throws Exception {
		int b = 1;
		while (Screen.running) {
			int w = Screen.width - Screen.width / 8;
			int h = Screen.lineHeight + 5 * (Screen.lineHeight + 2);
			int y = Screen.lineHeight + 29;
			// Keeps the menu 3 pixels inside the right edge.
			if (x + w > Screen.width - 3) x = Screen.width - w - 3;
			WidgetPainter.drawMainMenu(x, y, w, h, b);
			Settings.keyRepeat = false;
			Settings.waitForKey();
			int key = Screen.keyCode;
			if (key == Settings.keyUp | key == 50) {
				b = b == 1 ? 5 : b - 1;
			} else if (key == Settings.keyDown | key == 56) {
				b = b == 5 ? 1 : b + 1;
			} else if (key == Settings.keyFire | key == 53 | ((key == Settings.keyRight | key == 54) & b > 2)) {
				if (b == 1) {
					Settings.promptEnabled = !Settings.promptEnabled;
				} else if (b == 2) {
					Settings.captureEnabled = !Settings.captureEnabled;
					// Captures go to the folder current when turned on; turning off clears it.
					Settings.captureDir = Settings.captureEnabled ? Settings.currentPath : "";
				} else {
					choose(b, x + w / 3, y + Screen.lineHeight / 2 + (b - 1) * (Screen.lineHeight + 2), w - w / 4);
				}
				// Every change is saved, then the screen redrawn over the closed menu.
				Settings.saveState();
				redraw();
			} else if (key == Settings.keyLeft | key == 52 | key == 51 | key == -7) {
				return;
			}
		}
	}

	// The choices of main menu item 3 (language), 4 (font set) or 5 (colour scheme, the third one the scheme opened
	// from a file), the current one in focus: Up/Down move, Fire or '5' takes one, Left, '4', '3' or the right soft key go back.
	private static void choose(int item, int x, int y, int w) throws Exception {
		// The third scheme is offered only once a scheme file was opened and customPath set.
		int count = item == 5 & Settings.customPath.length() != 0 ? 3 : 2;
		int h = Screen.lineHeight + count * (Screen.lineHeight + 2);
		if (x + w > Screen.width - 3) x = Screen.width - w - 3;
		if (y + h > Screen.height - (Screen.lineHeight + 5)) y = Screen.height - (Screen.lineHeight + 5) - h;
		int b = item == 3 ? Settings.language : item == 4 ? Settings.fontSize : Settings.schemeIndex;
		// A stored value out of range puts the focus on the first choice.
		if (b < 1 | b > count) b = 1;
		while (Screen.running) {
			if (item == 3) WidgetPainter.drawLanguageMenu(x, y, w, h, b);
			else if (item == 4) WidgetPainter.drawFontMenu(x, y, w, h, b);
			else WidgetPainter.drawSchemeMenu(x, y, w, h, b);
			Settings.waitForKey();
			int key = Screen.keyCode;
			if (key == Settings.keyUp | key == 50) {
				b = b == 1 ? count : b - 1;
			} else if (key == Settings.keyDown | key == 56) {
				b = b == count ? 1 : b + 1;
			} else if (key == Settings.keyFire | key == 53) {
				if (item == 3) {
					Settings.language = b;
					Startup.loadTexts();
				} else if (item == 4) {
					Settings.fontSize = b;
					Startup.loadFonts();
					Startup.loadAll();
					Settings.refreshFileList(false);
				} else {
					Settings.schemeIndex = b;
					Startup.loadColorScheme();
					Startup.loadFonts();
				}
				return;
			} else if (key == Settings.keyLeft | key == 52 | key == 51 | key == -7) {
				return;
			}
		}
	}

	// The information menu: the device, about, help (the about text, scrolled), exit after a question.
	private static void infoMenu(int x) throws Exception {
		int w = Screen.width - Screen.width / 4;
		int h = Screen.lineHeight + 4 * (Screen.lineHeight + 2);
		int y = Screen.lineHeight + 29;
		if (x + w > Screen.width - 3) x = Screen.width - w - 3;
		int b = 1;
		while (Screen.running) {
			WidgetPainter.drawInfoMenu(x, y, w, h, b);
			Settings.keyRepeat = false;
			Settings.waitForKey();
			int key = Screen.keyCode;
			if (key == Settings.keyUp | key == 50) {
				b = b == 1 ? 4 : b - 1;
			} else if (key == Settings.keyDown | key == 56) {
				b = b == 4 ? 1 : b + 1;
			} else if (key == Settings.keyFire | key == 53 | key == Settings.keyRight | key == 54) {
				redraw();
				w = Screen.width - 8;
				x = (Screen.width - w) / 2;
				if (b == 1) {
					h = (Screen.lineHeight + Screen.lineHeight / 2) * 6;
					// Six rows of one and a half lines; too tall for the screen, the box shrinks
					// to 6.5 lines plus 5, e.g. line height 16 gives 144, else 109.
					if (h > Screen.height - Screen.lineHeight - 5) h = Screen.lineHeight * 6 + Screen.lineHeight / 2 + 5;
					WidgetPainter.drawDeviceInfo(x, (Screen.height - Screen.lineHeight - 5 - h) / 2, w, h, true);
				} else if (b == 2) {
					Image icon = MultiME.createImage("/Centurion/res/i/icon.png", "Centurion.fm.Menus");
					h = Screen.lineHeight * 5 + 12;
					// Tall enough for the icon and two lines of text.
					if (h < icon.getHeight() + Screen.lineHeight * 2 + 12) h = icon.getHeight() + Screen.lineHeight * 2 + 12;
					WidgetPainter.drawAboutScreen(icon, x, (Screen.height - Screen.lineHeight - 5 - h) / 2, w, h, true);
				} else if (b == 3) {
					Settings.showInfo(Settings.texts[67], Startup.getAboutText());
					return;
				} else {
					if (Settings.confirm(Settings.texts[104], Settings.texts[105], true)) CenturionMidlet.instance.destroyApp(true);
					return;
				}
				// The window stays until Fire or '5'.
				do Settings.waitForKey(); while (Screen.running & Screen.keyCode != Settings.keyFire & Screen.keyCode != 53);
				return;
			} else if (key == Settings.keyLeft | key == 52 | key == 51 | key == -7) {
				return;
			}
		}
	}

	// Fire on a .csc file: its colours are applied and kept as the third scheme; a file that is not a scheme is refused.
	static void openScheme(String path) {
		int[] values = null;
		try {
			values = Settings.storageMode == 1 ? Jsr75FileUtil.readScheme(path) : SiemensFileUtil.readScheme(path);
		} catch (Throwable t) {}
		// schemeValid is set by the parse; values alone don't prove a scheme.
		if (values == null || !Startup.schemeValid) {
			Screen.showError(Settings.texts[79]);
			return;
		}
		Startup.applyColors(values);
		SettingsStore.saveColors(values);
		Settings.schemeIndex = 3;
		// A non-empty customPath makes choose offer the third scheme.
		Settings.customPath = Startup.schemeName;
		try {
			Startup.loadFonts();
		} catch (Exception e) {}
		Settings.saveState();
	}

	// Create ► HTTP: the URL typed in the line editor, then OK or Cancel (Left/Right, Fire); the file goes into the
	// current folder under the URL's file name, with the progress and rate shown; Fire or '5' cancels. A failed
	// connection is reported, and a download that does not end leaves no file.
	static void download() throws Exception {
		if (Settings.isReadOnly()) {
			Screen.showError(Settings.texts[22]);
			return;
		}
		int dx = Screen.width - 8;
		int dy = (Screen.lineHeight + 2) * 5 + Screen.lineHeight + 8;
		int x = (Screen.width - dx) / 2;
		int y = (Screen.height - dy) / 2;
		String url = "http://";
		WidgetPainter.drawHttpDialog(x, y, dx, dy, url, "", 0, true);
		Settings.keyRepeat = false;
		url = WidgetPainter.editText(url, x + 6, y + (Screen.lineHeight + 2) * 2, dx - 12, 255, true);
		String name = url.indexOf('?') < 0 ? url : url.substring(0, url.indexOf('?'));
		name = name.substring(name.lastIndexOf('/') + 1);
		// b is 2 for OK, 3 for Cancel; the focus starts on OK.
		int b = 2;
		while (Screen.running) {
			WidgetPainter.drawHttpDialog(x, y, dx, dy, url, name, b, true);
			Settings.waitForKey();
			int key = Screen.keyCode;
			if (key == Settings.keyLeft | key == 52) b = 2;
			else if (key == Settings.keyRight | key == 54) b = 3;
			else if (key == Settings.keyFire | key == 53) break;
		}
		if (b == 3 | !Screen.running) return;
		if (name.length() == 0) {
			Screen.showError(Settings.texts[58]);
			return;
		}
		String path = Settings.currentPath + name;
		if (Screen.exists(path)) {
			Screen.showError(Settings.texts[21]);
			return;
		}
		HttpConnection connection = null;
		InputStream in = null;
		try {
			connection = (HttpConnection) Connector.open(url);
			// Any answer but 200 counts as a failed connection.
			if (connection.getResponseCode() != HttpConnection.HTTP_OK) throw new IOException();
			in = connection.openInputStream();
		} catch (Exception e) {
			close(connection, in);
			Screen.showError(Settings.texts[85]);
			return;
		}
		// -1 when the length is unknown; the progress then uses received as the total.
		int total = (int) connection.getLength();
		boolean done = false;
		boolean failed = false;
		try {
			Screen.waitRelease();
			if (Settings.storageMode == 1) Jsr75FileUtil.openWrite(path); else SiemensFileUtil.openWrite(path);
			OutputStream out = Settings.storageMode == 1 ? Jsr75FileUtil.writeStream : SiemensFileUtil.writeStream;
			byte[] buffer = new byte[1024];
			int received = 0;
			long start = System.currentTimeMillis();
			long shown = 0;
			Settings.transferRate = 0;
			// Fire or '5' ends the loop with done false, so the partial file is deleted.
			while (Screen.running & Screen.keyCode != Settings.keyFire & Screen.keyCode != 53) {
				int n = in.read(buffer);
				if (n > 0) {
					out.write(buffer, 0, n);
					received += n;
				}
				long now = System.currentTimeMillis();
				// Redrawn at most every 500 ms, and once more at the end.
				if (now - shown >= 500 | n < 0) {
					// KB per second: 204800 bytes in 4000 ms gives 50; Math.max keeps the first
					// turn from dividing by zero.
					Settings.transferRate = (int) (received * 1000L / 1024 / Math.max(1, now - start));
					WidgetPainter.drawDownloadProgress(true, true, true, Settings.texts[97], name, total < 0 ? received : total, received);
					shown = System.currentTimeMillis();
				}
				if (n < 0) {
					done = true;
					break;
				}
			}
		} catch (Exception e) {
			failed = true;
		}
		// The write file is finished before a partial one is deleted.
		Settings.finishFile();
		close(connection, in);
		if (!done) {
			if (Settings.storageMode == 1) Jsr75FileUtil.delete(path); else SiemensFileUtil.deleteFile(path);
		}
		// A cancelled download shows no message.
		if (failed) Screen.showError(Settings.texts[95]);
		else if (done) Settings.showMessage(Settings.texts[97], Settings.texts[96], false, false, false, true);
		Settings.refreshFileList(false);
	}

	private static void close(HttpConnection connection, InputStream in) {
		try {
			if (in != null) in.close();
		} catch (Exception e) {}
		try {
			if (connection != null) connection.close();
		} catch (Exception e) {}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("Centurion.fm.Menus");
	}

	public static void staticSuperCleaningRoutine() {}
}
