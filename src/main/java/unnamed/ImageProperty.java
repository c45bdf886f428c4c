/*
 * Loads images from file paths and writes them out as JPEG, PNG or uncompressed 24-bit BMP files,
 * each named with a timestamp suffix from savedPatch. The save methods report their state through
 * the PhotoCanvas flags encoding, progressbar and saving, and return 0 or a small error code.
 * saveBmp reports progress by updating fpos and fsize and calling calc, which turns them into a
 * percentage in PhotoCanvas.pbpos.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Image;

import multime.MultiME;

public class ImageProperty {
	
	static {
			MultiME.classLoaded("ImageProperty");
	}

	/**
	 * Progress counters for calc. They rest at 1 between saves so calc never divides by zero; the
	 * cleaning routine sets fsize to 0.
	 */
	static int fpos = 1; 
	static int fsize = 1; 
	static boolean isalive = false;
	
	public static Image getImage(String fpath) {

		try {
			try {
				FileConnection fc = new FileConnection("file:///"+fpath);
				InputStream is = fc.openInputStream();
				Image image = Image.createImage(is);
				is.close();
				fc.close();
				return image;
			} catch(Exception e) {
				return Image.createImage(32, 32);
			}
		} catch (OutOfMemoryError eoom) {
			return Image.createImage(32, 32);
		}
	}
	
	/**
	 * Return codes: 0 saved; 1 the encoder threw an Exception and the file was deleted; 2
	 * creating, opening or closing the file failed; 3 out of memory anywhere, including inside the
	 * encoder, since the inner catch takes only Exception.
	 */
	public static int saveJpeg(Image image, int quality, String fileName) {
		
		FileConnection fc = null;
		OutputStream os = null;
		
		try {
			fc = new FileConnection("file:///"+fileName+savedPatch()+".jpg");
			// An existing file of the same name is replaced.
			if (fc.exists())fc.delete();
			fc.create();
			os = fc.openOutputStream();
			try{
				PhotoCanvas.encoding = true;
				new JpegEncoder(image, quality, os);
				PhotoCanvas.encoding = false;
				PhotoCanvas.progressbar = false;
				System.gc();
			} catch(Exception e) {
				PhotoCanvas.encoding = false;
				PhotoCanvas.progressbar = false;
				if(fc != null) { if (fc.exists()) fc.delete(); }
				fc = null;
				System.gc();
				return 1;
			}
			if (os != null) os.close();
			if(fc != null) fc.close();
		} catch(Exception e) {
			PhotoCanvas.progressbar = false;
			try {
				if(fc != null) { if (fc.exists()) fc.delete(); }
			} catch(Exception ex) {
				// A failure while deleting the partial file escapes unchecked instead of becoming
				// code 2.
				throw rethrow(ex);
			}
			System.gc();
			return 2;
		} catch (OutOfMemoryError eoom) {
			PhotoCanvas.encoding = false;
			PhotoCanvas.progressbar = false;
			System.gc();
			return 3;
		}

		PhotoCanvas.progressbar = false;
		fc = null;
		System.gc();
		return 0;
	}
	
	/**
	 * Same flow and return codes as saveJpeg, using the PNG encoder.
	 */
	public static int savePng(Image image, String fileName) {
		
		FileConnection fc = null;
		OutputStream os = null;
		
		try {
			fc = new FileConnection("file:///"+fileName+savedPatch()+".png");
			if (fc.exists())fc.delete();
			fc.create();
			os = fc.openOutputStream();
			try{
				PhotoCanvas.encoding = true;
				new SeaEncoderPng(image, os).compressPng();
				PhotoCanvas.encoding = false;
				PhotoCanvas.progressbar = false;
				System.gc();
			} catch(Exception e) {
				PhotoCanvas.encoding = false;
				PhotoCanvas.progressbar = false;
				if (fc != null && fc.exists()) fc.delete();
				fc = null;
				System.gc();
				return 1;
			}
			if(os != null) os.close();			
			if(fc != null) fc.close();
		} catch(Exception e) {
			PhotoCanvas.progressbar = false;
			try {
				if (fc != null && fc.exists()) fc.delete();
			} catch(Exception ex) {
				throw rethrow(ex);
			}
			System.gc();
			return 2;
		} catch (OutOfMemoryError eoom) {
			PhotoCanvas.encoding = false;
			PhotoCanvas.progressbar = false;
			System.gc();
			return 3;
		}
		
		PhotoCanvas.progressbar = false;
		fc = null;
		System.gc();
		return 0;
	}
	
	public static int saveBmp(Image img, String fileName) {
		System.gc();
		try {
			
			PhotoCanvas.saving = true;
			FileConnection fc;
			fc = new FileConnection("file:///"+fileName+savedPatch()+".bmp", FileConnection.READ_WRITE);
			if(fc.exists()) fc.delete();
			fc.create();
			OutputStream out = fc.openOutputStream();
			
			byte[] BMP_HEADER_1 = {(byte)'B', (byte)'M'};
			out.write(BMP_HEADER_1);
			
			
			// Each BMP row is padded to a multiple of 4 bytes; e.g. width 5 needs 15 bytes, which
			// rounds up to 16 with one padding byte.
			int lineWidth = ((img.getWidth() * 3 + 3) / 4) * 4;
			
			// 54 bytes of headers: the 14-byte file header in the first two arrays and the 40-byte
			// info header (0x28) in the last two, which is also why the data offset is 0x36.
			int fileSize = 54 + lineWidth * img.getHeight();
			byte[] BMP_HEADER_2 = {
				(byte)(fileSize >> 0 & 0xFF), // FS
				(byte)(fileSize >> 8 & 0xFF),
				(byte)(fileSize >> 16 & 0xFF),
				(byte)(fileSize >> 24 & 0xFF),
				
				(byte)0, (byte)0, (byte)0, (byte)0, // res
				
				(byte)0x36, (byte)0, (byte)0, (byte)0 // data offset
			};
			out.write(BMP_HEADER_2);
			
			byte[] BMP_HEADER_3 = {
				(byte)0x28, (byte)0, (byte)0, (byte)0, // INFO HEADER SIZE
				(byte)(img.getWidth() >> 0 & 0xFF),
				(byte)(img.getWidth() >> 8 & 0xFF),
				(byte)(img.getWidth() >> 16 & 0xFF),
				(byte)(img.getWidth() >> 24 & 0xFF),
				
				(byte)(img.getHeight() >> 0 & 0xFF),
				(byte)(img.getHeight() >> 8 & 0xFF),
				(byte)(img.getHeight() >> 16 & 0xFF),
				(byte)(img.getHeight() >> 24 & 0xFF),
				
				(byte)0x01, (byte)0x00, // COLOR PLANES
				(byte)0x18, (byte)0x00 // BITS PER PIXEL
			};
			out.write(BMP_HEADER_3);
			
			byte[] BMP_HEADER_4 = {
				(byte)0, (byte)0, (byte)0, (byte)0, // COMPRESSION
				
				(byte)((fileSize - 54) >> 0 & 0xFF), // IMAGE SIZE BYTES
				(byte)((fileSize - 54) >> 8 & 0xFF),
				(byte)((fileSize - 54) >> 16& 0xFF),
				(byte)((fileSize - 54) >> 24& 0xFF),
				
				(byte)0, (byte)0, (byte)0, (byte)0, // X PIXELS/UNIT
				(byte)0, (byte)0, (byte)0, (byte)0, // Y PIXELS/UNIT
				(byte)0, (byte)0, (byte)0, (byte)0, // COLORS INDEX
				(byte)0, (byte)0, (byte)0, (byte)0  // IMPORTANT COLORS 
			};
			out.write(BMP_HEADER_4);
			
			// one row of pixels
			int[] rgb = new int[img.getWidth()];
			// Progress is counted in pixels; calc divides fpos by this total.
			fsize = img.getHeight() * img.getWidth();
			PhotoCanvas.progressbar = true;
			// A positive height in the header means rows are stored bottom-up, so writing starts
			// at the last image row.
			for(int row = img.getHeight() - 1; row >= 0; row--) {
				img.getRGB(rgb, 0, img.getWidth(), 0, row, img.getWidth(), 1);
				for (int i = 0; i < rgb.length; i++) {
					// The R, G, and B pixel data must be written in reverse.
					out.write(new byte[] {
						(byte)((rgb[i] >> 0) & 0xFF),  // BLUE
						(byte)((rgb[i] >> 8) & 0xFF),  // GREEN
						(byte)((rgb[i] >> 16) & 0xFF)  // RED
					});
					// E.g. with height 10 and width 5, the first row written (row 9) gives fpos 5
					// to 9, so pbpos starts at 10 percent.
					fpos = (img.getHeight() - row) * img.getWidth() + i;
					calc();
				}
				// Zero bytes that pad the row up to lineWidth.
				out.write(new byte[lineWidth - img.getWidth() * 3]);
			}
			PhotoCanvas.progressbar = false;
			out.close();
			fc.close();
			PhotoCanvas.progressbar = false;
			fpos = 1;
			fsize = 1;
			out = null;
			fc = null;
			System.gc();
		} catch(IOException ioe) {
			PhotoCanvas.progressbar = false;
			PhotoCanvas.saving = false;
			fpos = 1;
			fsize = 1;
			return 2;
		}
		PhotoCanvas.saving = false;
		return 0;
	}

	/**
	 * Passes mode to Image.createImage as the transform for the x, y, width, height region.
	 */
	public static Image rotateImage(Image image,int x, int y, int width, int height, int mode) {
		
		return Image.createImage(image, x, y, width, height, mode);
	}
	
	static String[] sMonths = {"","Jan","Feb","Mar","Apr","May","Jun"
                           			,"Jul","Aug","Sep","Oct","Nov","Dec"};
	static String[] sDays = {"","Mo","Tu","We","Th","Fr","Sa","Su"};
	
	/**
	 * Builds a suffix of the form PSM_year-Mon-dd_Dw-hh-mm-ss from the current time, zero-padding
	 * day, hour, minute and second to two digits.
	 */
	public static String savedPatch() {
		
		Calendar now = Calendar.getInstance();
		String hour = Integer.toString(now.get(Calendar.HOUR_OF_DAY));
		String	mins = Integer.toString(now.get(Calendar.MINUTE));
		String	secs = Integer.toString(now.get(Calendar.SECOND));
		String	year = Integer.toString(now.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based
		String	month = sMonths[now.get(Calendar.MONTH) + 1];
		String	day = Integer.toString(now.get(Calendar.DAY_OF_MONTH));
		// Calendar.DAY_OF_WEEK starts with Sunday = 1
		String	dayofweek = sDays[(now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1];
		return "PSM_"+year+"-"+month+"-"+sLen(day)+"_"+dayofweek
					+"-"+sLen(hour)+"-"+sLen(mins)+"-"+sLen(secs);
	}
	
	static String sLen(String s) {
		
		// A single-character string gets a leading zero, e.g. "7" becomes "07"; longer strings
		// pass through unchanged.
		if(s.length()<2)s = "0"+s; return s;
	}
	
	public static void calc() {
		// Multiplies before dividing so integer arithmetic keeps the percentage; an fsize of 0
		// throws ArithmeticException.
		PhotoCanvas.pbpos = 100*pos()/size();
	}
	
	public static int pos() {
		return fpos;
	}
	
	public static int size() {
		return fsize;
	}
	
	public static boolean isAlive() {
		return isalive;
	}

	// Restores the initial static state.
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ImageProperty");
		fpos = 1;
		fsize = 1;
		isalive = false;
		sMonths = new String[] {"","Jan","Feb","Mar","Apr","May","Jun"
                           			,"Jul","Aug","Sep","Oct","Nov","Dec"};
		sDays = new String[] {"","Mo","Tu","We","Th","Fr","Sa","Su"};
	}

	// Clears all static state.
	public static void staticSuperCleaningRoutine() {
		fpos = 0;
		fsize = 0;
		isalive = false;
		sMonths = null;
		sDays = null;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast does nothing at run time, so the original throwable is thrown
		// unchanged. The declared RuntimeException return type lets callers write throw
		// rethrow(ex) to end the catch block.
		throw (T) thrown;
	}
}
