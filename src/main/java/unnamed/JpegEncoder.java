/*
 * Encodes a MIDP image as JPEG into the given stream while it is being constructed, reporting
 * progress through PhotoCanvas's static progressbar and pbpos fields. Pixels are copied in strips
 * of 16 rows into an opaque RGB BufferedImage, moving pbpos up to 50. The ImageIO JPEG writer then
 * compresses it at quality / 100, and pbpos ends at 100.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/** Writes the image as a baseline JPEG (quality 0..100) to the stream, through the JDK's javax.imageio writer. */
public class JpegEncoder {

	static {
		MultiME.classLoaded("JpegEncoder");
	}

	public JpegEncoder(Image image, int quality, OutputStream out) throws IOException {
		int w = image.getWidth();
		int h = image.getHeight();
		// TYPE_INT_RGB drops alpha, which JPEG cannot store.
		BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int[] strip = new int[w * 16];
		PhotoCanvas.progressbar = true;
		for (int y = 0; y < h; y += 16) {
			// The last strip may be shorter: h 40 gives strips of 16, 16 and 8 rows.
			int rows = Math.min(16, h - y);
			image.getRGB(strip, 0, w, 0, y, w, rows);
			rgb.setRGB(0, y, w, rows, strip, 0, w);
			PhotoCanvas.pbpos = (y + rows) * 50 / h;
		}
		Iterator writers = ImageIO.getImageWritersByFormatName("jpeg");
		ImageWriter writer = (ImageWriter) writers.next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(quality / 100f);
		MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(out);
		writer.setOutput(stream);
		writer.write(null, new IIOImage(rgb, null, null), param);
		writer.dispose();
		stream.close(); // flushes into out and leaves it open
		PhotoCanvas.pbpos = 100;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("JpegEncoder");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
