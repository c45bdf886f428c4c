package Centurion.lib;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Centurion.fm.Screen;
import multime.MultiME;

/**
 * Bitmap fonts and text files of Centurion.
 *
 * A font is an Image[] of glyphs of one height. It is loaded from a pair of
 * resources: X.png, one strip with the glyphs left to right, no gaps, all of
 * the strip's height; and X.dat, a DataInputStream file: unsigned short n,
 * then n times (char c, unsigned byte width) in strip order. Characters that
 * a font has no glyph for are skipped.
 */
public final class TextRenderer {

	static {
		MultiME.classLoaded("Centurion.lib.TextRenderer");
	}

	/**
	 * true: a line longer than its room is shortened and ends with "..";
	 * false: it is only cut after the last glyph that fits.
	 */
	public static boolean ellipsis = true;

	// the characters of each loaded font: {WeakReference to the Image[], char[] sorted, int[] glyph index}
	private static Vector fonts = new Vector();
	// the entry found last
	private static Object[] last;

	/**
	 * Loads the font png + dat. When recolor is true, every pixel of colour
	 * (fr, fg, fb) becomes (tr, tg, tb), keeping its alpha. Sets
	 * Screen.lineHeight to the glyph height.
	 */
	public static final Image[] loadFont(String png, String dat, boolean recolor, int fr, int fg, int fb, int tr, int tg, int tb) throws IOException {
		Image strip = MultiME.createImage(png, "Centurion.lib.TextRenderer");
		InputStream in = MultiME.getResourceAsStream(TextRenderer.class, dat, "Centurion.lib.TextRenderer");
		if (in == null) {
			throw new IOException(dat);
		}
		DataInputStream data = new DataInputStream(in);
		int n;
		char[] chars;
		int[] widths;
		try {
			n = data.readUnsignedShort();
			chars = new char[n];
			widths = new int[n];
			for (int k = 0; k < n; k++) {
				chars[k] = data.readChar();
				widths[k] = data.readUnsignedByte();
			}
		} finally {
			// The stream is closed even when the dat is short and readChar throws EOFException.
			data.close();
		}
		int sw = strip.getWidth();
		int h = strip.getHeight();
		int[] rgb = new int[sw * h];
		strip.getRGB(rgb, 0, sw, 0, 0, sw, h);
		if (recolor) {
			int from = (fr << 16) | (fg << 8) | fb;
			int to = (tr << 16) | (tg << 8) | tb;
			for (int k = 0; k < rgb.length; k++) {
				// Only pixels with some alpha are recoloured, and the alpha byte is kept. For
				// (255, 0, 0) the match is 0xFF0000.
				if ((rgb[k] & 0xFF000000) != 0 && (rgb[k] & 0xFFFFFF) == from) {
					rgb[k] = (rgb[k] & 0xFF000000) | to;
				}
			}
		}
		Image[] font = new Image[n];
		int x = 0;
		for (int k = 0; k < n; k++) {
			int w = widths[k];
			int[] glyph = new int[w * h];
			for (int y = 0; y < h; y++) {
				// Glyph k starts at the sum of the widths before it. With widths 5 and 3, the
				// second glyph takes strip columns 5 to 7, one row at a time.
				System.arraycopy(rgb, y * sw + x, glyph, y * w, w);
			}
			font[k] = Image.createRGBImage(glyph, w, h, true);
			x += w;
		}
		// the lookup table: characters sorted, each with its glyph's index
		char[] sorted = new char[n];
		int[] index = new int[n];
		for (int k = 0; k < n; k++) {
			int j = k;
			// This is an insertion sort that moves only on strictly greater, so equal characters
			// keep strip order. Binary search may still return either copy.
			while (j > 0 && sorted[j - 1] > chars[k]) {
				sorted[j] = sorted[j - 1];
				index[j] = index[j - 1];
				j--;
			}
			sorted[j] = chars[k];
			index[j] = k;
		}
		synchronized (TextRenderer.class) {
			// Entries whose font was collected are dropped here, so the vector holds no dead
			// fonts.
			for (int k = fonts.size() - 1; k >= 0; k--) {
				if (((WeakReference) ((Object[]) fonts.elementAt(k))[0]).get() == null) {
					fonts.removeElementAt(k);
				}
			}
			// The weak reference lets a font be collected even though its table is still listed.
			fonts.addElement(new Object[] { new WeakReference(font), sorted, index });
		}
		// Screen.lineHeight follows the font loaded last.
		Screen.lineHeight = h;
		return font;
	}

	// the lookup entry of a loaded font, or null
	private static synchronized Object[] table(Image[] font) {
		// Fonts are matched by identity, so only the array that loadFont returned is found.
		if (last != null && ((WeakReference) last[0]).get() == font) {
			return last;
		}
		for (int k = fonts.size() - 1; k >= 0; k--) {
			Object[] entry = (Object[]) fonts.elementAt(k);
			if (((WeakReference) entry[0]).get() == font) {
				last = entry;
				return entry;
			}
		}
		return null;
	}

	// index of the glyph of c in the font of entry, or -1
	private static int glyph(Object[] entry, char c) {
		if (entry == null) {
			return -1;
		}
		char[] chars = (char[]) entry[1];
		int lo = 0;
		int hi = chars.length - 1;
		while (lo <= hi) {
			int mid = (lo + hi) >>> 1;
			if (chars[mid] < c) lo = mid + 1; else
			if (chars[mid] > c) hi = mid - 1; else
				return ((int[]) entry[2])[mid];
		}
		return -1;
	}

	/** Width of s: each glyph's width plus spacing; unknown characters count 0. */
	public static final int stringWidth(Image[] font, String s, int spacing) {
		Object[] table = table(font);
		int w = 0;
		for (int k = 0; k < s.length(); k++) {
			int g = glyph(table, s.charAt(k));
			if (g >= 0) {
				w += font[g].getWidth() + spacing;
			}
		}
		return w;
	}

	/**
	 * Draws s with its top left corner at (x, y), spacing pixels after each
	 * glyph. When maxX > x, the text ends at the absolute right edge maxX:
	 * a longer one is shortened (see ellipsis).
	 */
	public static final void drawString(Graphics g, Image[] font, String s, int x, int y, int spacing, int maxX) {
		Object[] table = table(font);
		int end = s.length();
		int limit = Integer.MAX_VALUE;
		int dot = -1;
		// The measured width includes spacing after the last glyph too.
		if (maxX > x && x + stringWidth(font, s, spacing) > maxX) {
			limit = maxX;
			if (ellipsis) {
				dot = glyph(table, '.');
			}
			if (dot >= 0) {
				// This leaves room for the two dots. A dot 2 wide with spacing 1 and maxX 100
				// gives limit 94.
				limit -= 2 * (font[dot].getWidth() + spacing);
			}
		}
		int cx = x;
		for (int k = 0; k < end; k++) {
			int i = glyph(table, s.charAt(k));
			if (i < 0) {
				continue;
			}
			int w = font[i].getWidth();
			// Drawing stops at the first glyph that does not fit. Nothing after it is drawn.
			if (cx + w > limit) {
				break;
			}
			g.drawImage(font[i], cx, y, Graphics.TOP | Graphics.LEFT);
			cx += w + spacing;
		}
		if (dot >= 0) {
			g.drawImage(font[dot], cx, y, Graphics.TOP | Graphics.LEFT);
			g.drawImage(font[dot], cx + font[dot].getWidth() + spacing, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Draws s from character start on, in Screen.darkFont, wrapped at spaces
	 * into the box (x, y, w, h) less the scroll bar at its right; a '\n'
	 * starts a new line. Returns how many characters from start it drew
	 * (with the spaces and line ends it consumed).
	 */
	public static final int drawText(String s, int x, int y, int w, int h, int spacing, int start) {
		Image[] font = Screen.darkFont;
		Object[] table = table(font);
		int lh = font[0].getHeight();
		int left = x + 2;
		// This subtracts the scroll bar width taken from Screen.lineHeight. For lineHeight 12,
		// room is w - 10.
		int room = w - 4 - (Screen.lineHeight / 3 * 2 - 2);
		int len = s.length();
		int pos = start;
		// Only lines that fit whole in h are drawn.
		for (int line = 0; (line + 1) * lh <= h && pos < len; line++) {
			// the longest run from pos that fits, broken after a space where one is
			int width = 0;
			int cut = pos;
			int space = -1;
			while (cut < len && s.charAt(cut) != '\n') {
				int i = glyph(table, s.charAt(cut));
				int cw = i < 0 ? 0 : font[i].getWidth() + spacing;
				// The check on cut > pos keeps at least one character per line. This stops an
				// endless loop when a glyph is wider than room.
				if (width + cw > room && cut > pos) {
					break;
				}
				if (s.charAt(cut) == ' ') {
					space = cut;
				}
				width += cw;
				cut++;
			}
			int next = cut;
			// A run cut mid-word goes back to its last space. That space is left out of the line
			// and the word moves down.
			if (cut < len && s.charAt(cut) != '\n' && s.charAt(cut) != ' ' && space > pos) {
				cut = space;
				next = space + 1;
			} else if (cut < len && s.charAt(cut) == '\n') {
				next = cut + 1;
			}
			int cx = left;
			for (int k = pos; k < cut; k++) {
				int i = glyph(table, s.charAt(k));
				if (i >= 0) {
					Screen.graphics.drawImage(font[i], cx, y + line * lh, Graphics.TOP | Graphics.LEFT);
					cx += font[i].getWidth() + spacing;
				}
			}
			// Spaces at the start of the next line are consumed and counted in the return value.
			while (next < len && s.charAt(next) == ' ') {
				next++;
			}
			pos = next;
		}
		return pos - start;
	}

	/**
	 * Reads the first n lines of the UTF-8 text resource path (LF or CR LF
	 * line ends); throws when it has fewer.
	 */
	public static final String[] readLines(String path, int n) throws IOException {
		InputStream in = MultiME.getResourceAsStream(TextRenderer.class, path, "Centurion.lib.TextRenderer");
		if (in == null) {
			throw new IOException(path);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[1024];
			int r;
			while ((r = in.read(buf)) > 0) {
				bytes.write(buf, 0, r);
			}
		} finally {
			in.close();
		}
		String text = new String(bytes.toByteArray(), "UTF-8");
		String[] lines = new String[n];
		int pos = 0;
		for (int k = 0; k < n; k++) {
			if (pos >= text.length()) {
				throw new IOException(path + ": " + k + " of " + n + " lines");
			}
			int end = text.indexOf('\n', pos);
			if (end < 0) {
				end = text.length();
			}
			int stop = end;
			// A CR before the LF is dropped. A final LF adds no empty line.
			if (stop > pos && text.charAt(stop - 1) == '\r') {
				stop--;
			}
			lines[k] = text.substring(pos, stop);
			pos = end + 1;
		}
		return lines;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("Centurion.lib.TextRenderer");
		ellipsis = true;
		fonts = new Vector();
	}

	public static void staticSuperCleaningRoutine() {
		fonts = null;
		last = null;
	}
}
