package Centurion.lib;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * Image helpers of Centurion: crop, nearest-neighbour scale and rotation.
 * Every result keeps the alpha channel of its source.
 */
public final class ImageUtil {

	static {
		MultiME.classLoaded("Centurion.lib.ImageUtil");
	}

	/**
	 * Cuts the rectangle (x, y, w, h) out of src; throws when it lies
	 * outside the image.
	 */
	public static final Image crop(Image src, int x, int y, int w, int h) {
		if (w <= 0 || h <= 0 || x < 0 || y < 0 || x + w > src.getWidth() || y + h > src.getHeight()) {
			throw new IllegalArgumentException("crop " + x + "," + y + " " + w + "x" + h);
		}
		int[] rgb = new int[w * h];
		src.getRGB(rgb, 0, w, x, y, w, h);
		return Image.createRGBImage(rgb, w, h, true);
	}

	/**
	 * Scales src to w x h by nearest neighbour; returns src itself when the
	 * size does not change, and throws when a size is not positive.
	 */
	public static final Image scale(Image src, int w, int h) {
		if (w <= 0 || h <= 0) {
			throw new IllegalArgumentException("scale " + w + "x" + h);
		}
		int sw = src.getWidth();
		int sh = src.getHeight();
		if (sw == w && sh == h) {
			return src;
		}
		int[] in = new int[sw * sh];
		src.getRGB(in, 0, sw, 0, 0, sw, sh);
		int[] out = new int[w * h];
		for (int y = 0; y < h; y++) {
			int row = (y * sh / h) * sw;
			for (int x = 0; x < w; x++) {
				out[y * w + x] = in[row + x * sw / w];
			}
		}
		return Image.createRGBImage(out, w, h, true);
	}

	/**
	 * Rotates src clockwise by angle degrees (any angle). The result is the
	 * bounding box of the turned image; the corners outside it are transparent.
	 */
	public static final Image rotate(Image src, int angle) {
		int sw = src.getWidth();
		int sh = src.getHeight();
		angle = ((angle % 360) + 360) % 360;
		double sin;
		double cos;
		switch (angle) {
		case 0:   sin = 0;  cos = 1;  break;
		case 90:  sin = 1;  cos = 0;  break;
		case 180: sin = 0;  cos = -1; break;
		case 270: sin = -1; cos = 0;  break;
		default:
			double r = Math.toRadians(angle);
			sin = Math.sin(r);
			cos = Math.cos(r);
		}
		int w = (int) Math.ceil(Math.abs(sw * cos) + Math.abs(sh * sin) - 0.000001);
		int h = (int) Math.ceil(Math.abs(sw * sin) + Math.abs(sh * cos) - 0.000001);
		int[] in = new int[sw * sh];
		src.getRGB(in, 0, sw, 0, 0, sw, sh);
		int[] out = new int[w * h];
		double scx = sw / 2.0;
		double scy = sh / 2.0;
		double dcx = w / 2.0;
		double dcy = h / 2.0;
		for (int y = 0; y < h; y++) {
			double py = y + 0.5 - dcy;
			for (int x = 0; x < w; x++) {
				double px = x + 0.5 - dcx;
				int sx = (int) Math.floor(px * cos + py * sin + scx);
				int sy = (int) Math.floor(-px * sin + py * cos + scy);
				if (sx >= 0 && sx < sw && sy >= 0 && sy < sh) {
					out[y * w + x] = in[sy * sw + sx];
				}
			}
		}
		return Image.createRGBImage(out, w, h, true);
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("Centurion.lib.ImageUtil");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
