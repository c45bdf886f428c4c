/*
 * Pixel filters for MIDP images: each public method copies the ARGB pixels through pixels,
 * rewrites that array and wraps it with createRGBImage with alpha on, so the source image is left
 * as it was. chanel and invertChanels work pixel by pixel, chaingeGistogram sends each colour
 * channel through a 256-entry table from levels, histogram builds on chaingeGistogram, and
 * rotateImage resamples into a larger bounding box.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/** Adjust: channel changes, levels, histogram, free rotation; each returns a new image and keeps alpha. */
public class ImageChanels {

	static {
		MultiME.classLoaded("ImageChanels");
	}

	/**
	 * One int per pixel as 0xAARRGGBB, row after row, with the width as scan length.
	 */
	static int[] pixels(Image image) {
		int w = image.getWidth();
		int h = image.getHeight();
		int[] rgbdata = new int[w * h];
		image.getRGB(rgbdata, 0, w, 0, 0, w, h);
		return rgbdata;
	}

	/**
	 * Keeps a channel in 0..255 so it fits its byte when repacked.
	 */
	static int clamp(int c) {
		if (c < 0) return 0;
		if (c > 255) return 255;
		return c;
	}

	// mode 1 saturation, 2 contrast, 3 brightness: value -128..128, 0 keeps the image;
	// mode 4 alpha: value 0..255, 255 keeps the image
	public static Image chanel(Image image, int value, int mode) {
		int[] rgbdata = pixels(image);
		int a, r, g, b;
		for (int i = 0; i < rgbdata.length; i++) {
			a = (rgbdata[i] >> 24) & 0xFF;
			r = (rgbdata[i] >> 16) & 0xFF;
			g = (rgbdata[i] >> 8) & 0xFF;
			b = rgbdata[i] & 0xFF;
			if (mode == 1) {
				// Each channel's distance from grey is scaled by (128 + value) / 128: -128 gives
				// plain grey, and e.g. r 200, grey 100, value 64 gives 100 + 100 * 192 / 128 =
				// 250.
				int grey = (int) (r * 0.3 + g * 0.59 + b * 0.11);
				r = clamp(grey + (r - grey) * (128 + value) / 128);
				g = clamp(grey + (g - grey) * (128 + value) / 128);
				b = clamp(grey + (b - grey) * (128 + value) / 128);
			} else if (mode == 2) {
				// Same factor, applied to the distance from mid grey 128.
				r = clamp(128 + (r - 128) * (128 + value) / 128);
				g = clamp(128 + (g - 128) * (128 + value) / 128);
				b = clamp(128 + (b - 128) * (128 + value) / 128);
			} else if (mode == 3) {
				r = clamp(r + value);
				g = clamp(g + value);
				b = clamp(b + value);
			} else if (mode == 4) {
				// Scales alpha, e.g. 255 with value 128 gives 128.
				a = a * value / 255;
			}
			// Every channel is already in 0..255, so OR-ing the shifted values repacks them
			// without overlap.
			rgbdata[i] = a << 24 | r << 16 | g << 8 | b;
		}
		return Image.createRGBImage(rgbdata, image.getWidth(), image.getHeight(), true);
	}

	// levels: the input range black..255-white is stretched to 0..255 (negative values narrow the output instead);
	// white 0 and black 0 keep the image
	public static Image chaingeGistogram(Image image, int white, int black) {
		int[] rgbdata = pixels(image);
		int[] map = levels(white, black);
		for (int i = 0; i < rgbdata.length; i++) {
			int p = rgbdata[i];
			// Alpha is copied as is; only red, green and blue go through the table.
			rgbdata[i] = (p & 0xFF000000) | map[(p >> 16) & 0xFF] << 16 | map[(p >> 8) & 0xFF] << 8 | map[p & 0xFF];
		}
		return Image.createRGBImage(rgbdata, image.getWidth(), image.getHeight(), true);
	}

	static int[] levels(int white, int black) {
		// E.g. black 20 and white 35 give lo 20 and hi 220: 20 maps to 0, 120 to 127, and 220 or
		// more to 255; black -20 makes 0 map to 18.
		int lo = black;
		int hi = 255 - white;
		// Keeps the divisor at least 1 when the two ends meet, which turns the table into a
		// threshold at lo.
		if (hi <= lo) hi = lo + 1;
		int[] map = new int[256];
		for (int c = 0; c < 256; c++) {
			map[c] = clamp((c - lo) * 255 / (hi - lo));
		}
		return map;
	}

	// graph false: the levels preview; graph true: the brightness histogram of that preview, 256 columns wide
	public static Image histogram(Image image, int white, int black, boolean graph) {
		Image changed = chaingeGistogram(image, white, black);
		if (!graph) return changed;
		int[] rgbdata = pixels(changed);
		int[] count = new int[256];
		// Starting at 1 keeps the bar division safe for an image with no pixels.
		int max = 1;
		for (int i = 0; i < rgbdata.length; i++) {
			int p = rgbdata[i];
			int grey = (int) (((p >> 16) & 0xFF) * 0.3 + ((p >> 8) & 0xFF) * 0.59 + (p & 0xFF) * 0.11);
			count[grey]++;
			if (count[grey] > max) max = count[grey];
		}
		int h = 100;
		int[] chart = new int[256 * h];
		for (int x = 0; x < 256; x++) {
			// Bars are scaled to the most frequent brightness, which fills all 100 rows; they are
			// drawn light grey from the bottom on black.
			int bar = count[x] * h / max;
			for (int y = 0; y < h; y++) {
				chart[x + y * 256] = (y >= h - bar) ? 0xFFCECECE : 0xFF000000;
			}
		}
		return Image.createRGBImage(chart, 256, h, true);
	}

	// turns the image by degrees (clockwise) into its bounding box; the corners stay transparent
	public static Image rotateImage(Image image, int degrees) {
		int w = image.getWidth();
		int h = image.getHeight();
		int[] src = pixels(image);
		double angle = degrees * Math.PI / 180;
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		// Rounded to the nearest pixel: 100x50 at 90 degrees gives 50x100, since cos is only about
		// 6e-17.
		int nw = (int) Math.floor(Math.abs(w * cos) + Math.abs(h * sin) + 0.5);
		int nh = (int) Math.floor(Math.abs(w * sin) + Math.abs(h * cos) + 0.5);
		if (nw < 1) nw = 1;
		if (nh < 1) nh = 1;
		int[] dst = new int[nw * nh];
		for (int y = 0; y < nh; y++) {
			double dy = y + 0.5 - nh / 2.0;
			for (int x = 0; x < nw; x++) {
				double dx = x + 0.5 - nw / 2.0;
				// Each target pixel centre is turned back into the source around both centres, so
				// no holes appear; pixels that land outside stay 0, fully transparent.
				int sx = (int) Math.floor(cos * dx + sin * dy + w / 2.0);
				int sy = (int) Math.floor(-sin * dx + cos * dy + h / 2.0);
				if (sx >= 0 && sx < w && sy >= 0 && sy < h) {
					dst[x + y * nw] = src[sx + sy * w];
				}
			}
		}
		return Image.createRGBImage(dst, nw, nh, true);
	}

	public static Image invertChanels(Image image, boolean r, boolean g, boolean b) {
		int[] rgbdata = pixels(image);
		// XOR with 0xFF turns a channel c into 255 - c; alpha is not in the mask.
		int mask = (r ? 0xFF0000 : 0) | (g ? 0xFF00 : 0) | (b ? 0xFF : 0);
		for (int i = 0; i < rgbdata.length; i++) {
			rgbdata[i] ^= mask;
		}
		return Image.createRGBImage(rgbdata, image.getWidth(), image.getHeight(), true);
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ImageChanels");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
