/*
 * Applies per-pixel colour effects, small-kernel 2D convolution, fixed-point resizing and a
 * circular magnifier lens to the ARGB int arrays of MIDP Images. setEffect hands the kernel modes
 * to core and applies the per-pixel mappings itself. Every method copies the pixels out with
 * getRGB, drops its reference to the source and returns a new image built by createRGBImage. The
 * lens needs initLens to fill the shared offset tables before imageLens reads them.
 * staticClinitSuperClone restores the static fields and staticSuperCleaningRoutine zeroes them.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import multime.MultiME;

public class ImageEffects {

	/**
	 * Mode numbers that setEffect compares against; they are mutable statics, so setEffect matches
	 * whatever values they hold at call time.
	 */
	public static int GRAY_SCALE_MODE 	 	= 1;
	public static int INVERT_COLOURS_MODE 	= 2;
	public static int SEPIA_MODE 		 	= 3;
	public static int SOFTEN_MODE 		 	= 4;
	public static int EMBOSS_MODE 		 	= 5;
	public static int STATIC_MODE 		 	= 6;
	public static int CONTUR_MODE 		 	= 7;
	
	static {
			MultiME.classLoaded("ImageEffects");
	}
	
	public static Image setEffect(Image image, int m) {
		
		// Kernel modes return here before any pixels are read, since core fetches its own copy.
		if (m == ImageEffects.SOFTEN_MODE) return core(image, ImageEffects.CORE_SOFTEN);
		if (m == ImageEffects.EMBOSS_MODE) return core(image, ImageEffects.CORE_EMBOSS);
		if (m == ImageEffects.CONTUR_MODE) return core(image, ImageEffects.CORE_CONTUR);
		
		int w = image.getWidth();
		int h = image.getHeight();
		int[] rgbdata = new int[w*h];
		image.getRGB(rgbdata, 0, w, 0, 0, w, h);
		image = null;
		System.gc();
		
		int a, r, g, b;
		
		for (int i = 0; i < rgbdata.length; i++) {
			
			// The arithmetic shift makes a negative for alpha at or above 128, but a << 24 below
			// puts the same top byte back.
			a = (rgbdata[i] & 0xFF000000) >> 24;
			r = (rgbdata[i] & 0x00FF0000) >> 16;
			g = (rgbdata[i] & 0x0000FF00) >> 8;
			b = (rgbdata[i] & 0x000000FF);
			
			if (m == ImageEffects.GRAY_SCALE_MODE) {
				// The weights sum to 1.0, so grey stays within 0..255; e.g. r=200, g=100, b=50
				// gives 60+59+5.5, truncated to 124.
				int grey = (int)( r * 0.3 + g * 0.59 + b * 0.11 );
				r = grey;
				g = grey;
				b = grey;
			} else if (m == ImageEffects.INVERT_COLOURS_MODE) {
				r = 255 - r;
				g = 255 - g;
				b = 255 - b;
			} else if (m == ImageEffects.SEPIA_MODE) {
				// With grey 124 the pixel becomes 158, 124, 75; only red can exceed 255 and only
				// blue can go below 0, so only those two are clamped.
				int grey = (int)( r * 0.3 + g * 0.59 + b * 0.11 );
				r = grey + 34;
				if (r > 255) r = 255;
				g = grey;
				b = grey - 49;
				if (b < 0) b = 0;
			}else if (m == ImageEffects.STATIC_MODE) {
				int grey = (int)( r * 0.3 + g * 0.59 + b * 0.11 );
				// Thresholds to pure black or white; grey exactly 128 goes to black.
				if (grey > 128) {
					grey = 255;
				} else {
					grey = 0;
				}
				r = grey;
				g = grey;
				b = grey;
			}
			
			// A mode value matching none of the branches leaves the channels as read, so the
			// result is an unchanged copy.
			rgbdata[i] = a << 24 | r << 16 | g << 8 | b;
			
		}
		
		Image result = Image.createRGBImage(rgbdata, w, h, true);
		rgbdata = null;
		System.gc();
		return result;
	}
	
	/**
	 * Soften is a 3x3 kernel whose weights 1,1,5,1,1 sum to the divisor 9, so a flat area keeps
	 * its value.
	 */
	public static int CORE_SOFTEN[][] = {{3,3,9,0},{0,1,0,1,5,1,0,1,0}}; // soften image	
	/**
	 * Emboss subtracts the lower-right neighbour from the centre and adds 128, so a flat area
	 * becomes mid grey 128.
	 */
	public static int CORE_EMBOSS[][] = {{3,3,1,128},{0,0,0,0,1,0,0,0,-1}}; // emboss image	
	/**
	 * A 2x2 kernel whose weights 3-2+0+3 sum to the divisor 4; with cols/2 = 1, the taps are the
	 * upper-left neighbour (3), the pixel above (-2), the left neighbour (0) and the pixel itself
	 * (3).
	 */
	public static int CORE_CONTUR[][] = {{2,2,4,0},{3,-2,0,3}}; // contur image

	// core is {{cols, rows, divisor, offset}, {weights, row by row}}
	public static Image core(Image image, int[][] core) {
		
		int width = image.getWidth();
		int height = image.getHeight();
		int[]pixels = new int[width * height];
		image.getRGB(pixels, 0, width, 0, 0, width, height);
		image = null;
		System.gc();
		
		// Starting from a copy keeps the border pixels, which the loops never visit, at their
		// original values. Reading from pixels while writing to outPixels bases each sum on
		// unfiltered neighbours.
		int outPixels[] = new int[pixels.length];
		System.arraycopy(pixels, 0, outPixels, 0, pixels.length);
		int coreDivisor = core[0][2];
		int coreOffset =  core[0][3];
		
		int cols = core[0][0];
		int rows = core[0][1];
		
		// These bounds keep every tap inside the array: x runs from cols/2 to width-cols/2-1, and
		// y likewise with rows.
		for (int x = cols / 2; x < width - cols / 2; x++) {
			for (int y = rows / 2; y < height - rows / 2; y++) {
				
				int p = x + y * width;
				
				int red = 0;
				int green = 0;
				int blue = 0;
				
				for (int i = 0; i < cols; i++) {
					for (int j = 0; j < rows; j++) {
						
						int r =
						(pixels[p + (i - cols/2) + (j - rows/2) * width]& 0x00FF0000) >> 16;
						int g =
						(pixels[p + (i - cols/2) + (j - rows/2) * width]& 0x0000FF00) >> 8;
						int b =
						(pixels[p + (i - cols/2) + (j - rows/2) * width]& 0x000000FF);
						
						// Weights are stored row by row, so column offset i and row offset j
						// select entry i + j*cols.
						int rv =  r * core[1][i + j * cols];
						int gv =  g * core[1][i + j * cols];
						int bv =  b * core[1][i + j * cols];
						
						red += rv;
						green += gv;
						blue += bv;
					}
				}
				
				// Alpha is copied from the centre pixel without filtering.
				int a = (pixels[p]& 0xFF000000) >> 24;
				
				// Normalise the result by dividing by divisor.
				red = red / coreDivisor + coreOffset;
				green = green / coreDivisor + coreOffset;
				blue = blue / coreDivisor + coreOffset;
				
				// Check if the result is in bounds.
				if (red > 255) {red = 255;}
				if (green > 255) {green = 255;}
				if (blue > 255) {blue = 255;}
				if (red < 0) {red = 0;}
				if (green < 0) {green = 0;}
				if (blue < 0) {blue = 0;}
				
				// Set the result in the output picture.
				
				outPixels[p] = a << 24 | red << 16 | green << 8 | blue;
			}
			
		}
		pixels = null;
		System.gc();
		
		Image result = Image.createRGBImage(outPixels, width, height, true);
		outPixels = null;
		System.gc();
		return result;
	} // core
	
	/**
	 * Rescales to rwidth x rheight using 12-bit fixed-point source coordinates, bilinear when
	 * smooth and nearest-neighbour otherwise. A null image returns null, and a zero target size
	 * throws ArithmeticException from the step division.
	 */
	public static final Image resizeImage(Image image, int rwidth, int rheight, boolean smooth){
		if (image == null) return null;
		int width = image.getWidth();
		int height = image.getHeight();
		int[] in = new int[width * height];
		image.getRGB(in, 0, width, 0, 0, width, height);
		image = null;
		System.gc();
		int[] out = new int[rwidth*rheight];
		
		int x, y, m, n;
		if (in != null && out != null) {
			// The step per target pixel is in units of 1/4096 pixel and spans width-1, so the
			// smooth path's right and lower neighbours stay inside the array; e.g. 100 to 50
			// pixels gives 99*4096/50 = 8110, about 1.98 source pixels.
			int e = ((width - 1) << 12)/rwidth;
			int f = ((height - 1) << 12)/rheight;
			m = 0;
			n = 0;
			if(smooth) {
				for (y = 0; y < rheight; y++) {
					for (x = 0; x < rwidth; x++) {
						int z1, z2, z3, z4, g, h, j, i,u, xx;
						i = ((m >> 12) + 0) + (((n >> 12) + 0) * width);
						z1 = in[i];
						z2 = in[i + 1];
						z3 = in[i + width];
						z4 = in[i + width + 1];
						// g and j are the fractional x and y positions, and h and u their
						// complements, all out of 4096. Each channel blends the top pair and the
						// bottom pair horizontally, then blends those results vertically, shifting
						// right by 12 after each weighting.
						g = m & 0x00000fff;
						h = 4096 - g;
						j = n & 0x00000fff;
						u = 4096 - j;
						xx = y * rwidth + x;
						// Channels are extracted with >>> so the alpha byte is treated as 0..255
						// before blending.
						out[xx] = (((((z1&0xFF000000)>>>24)*h + ((z2&0xFF000000)>>>24)*g)>>>12)*u + ((((z3&0xFF000000)>>>24)*h+((z4&0xFF000000)>>>24)*g)>>>12)*j>>>12<<24) + 
						(((((z1&0x00FF0000)>>>16)*h+((z2&0x00FF0000)>>>16)*g)>>>12)*u+((((z3&0x00FF0000)>>>16)*h+((z4&0x00FF0000)>>>16)*g)>>>12)*j>>>12<<16)+
						(((((z1&0x0000FF00)>>>8)*h+((z2&0x0000FF00)>>>8)*g)>>>12)*u+((((z3&0x0000FF00)>>>8)*h+((z4&0x0000FF00)>>>8)*g)>>>12)*j>>>12<<8)+
						((((z1&0x000000FF)*h+(z2&0x000000FF)*g)>>>12)*u+(((z3&0x000000FF)*h+(z4&0x000000FF)*g)>>>12)*j>>>12);
						m += e;
					}
					n += f;
					m = 0;
				}
			} else {
				// sample at pixel centres (half step offset)
				n = 2048;
				for (y = 0; y < rheight; y++) {
					m = 2048;
					for (x = 0; x < rwidth; x++) {
						int i = x + (y*rwidth);
						out[i] = in[(m >> 12)+((n >> 12) * width)];
						m += e;
					}
					n += f;
				}
			}
		}
		in = null;
		System.gc();
		Image result = Image.createRGBImage(out, rwidth, rheight, true);
		out = null;
		System.gc();
		return result;
	}
	
	public static int max;
	public static int picture[];
	public static int buffer[];
	public static int glassnew[][];
	public static int glassold[][];
	public static double PI = 3.1415926;
	
	/**
	 * Fills glassnew and glassold with index offsets over a 2*max square, with max at least 5.
	 * width must equal the width of the image later passed to imageLens, because the offsets fold
	 * rows in as multiples of it.
	 */
	public static final void initLens(int MAX, int width) {
		
		max = MAX;
		if(max<5)max=5;
		glassnew = new int[2*max][2*max];
		glassold = new int[2*max][2*max];
				
		for(int y=-max;y<max;y++) {
			for(int x=-max;x<max;x++) {
				// The angle runs from PI/2 at the centre toward PI at distance 2.2*max, so factor
				// falls from 1 toward 0; the square's corners, at about 1.41*max, keep it
				// positive.
				double distance = PI/2+PI/2/(2.2*max)*Math.sqrt(y*y+x*x);
				double factor = Math.sin(distance);
				// The loop's y is added straight to the index while x is scaled by width, so here
				// y acts as the column offset and x as the row offset.
				glassnew[y+max][x+max] =(int)(y*factor)+(int)(x*factor)*width;
				// Source offsets are halved, so each destination point reads from half its
				// distance, which magnifies the middle.
				glassold[y+max][x+max] =(y/2)+(x/2)*width;
			}
		}
	}
	
	/**
	 * Requires initLens first, with the same width. Each lens point of buffer is copied from the
	 * matching source point around the image centre. buffer is a fresh array, so every pixel
	 * outside the lens stays 0, which is fully transparent with processAlpha true. The image must
	 * be large enough that the centre plus the lens offsets stays in range.
	 */
	public static final Image imageLens(Image bitmapPicture) {
		
		int centerImage = bitmapPicture.getWidth()/2
			+bitmapPicture.getHeight()/2*bitmapPicture.getWidth();
		
		picture = new int[bitmapPicture.getWidth()*bitmapPicture.getHeight()];
		buffer = new int[bitmapPicture.getWidth()*bitmapPicture.getHeight()];
		
		bitmapPicture.getRGB(picture, 0, bitmapPicture.getWidth(),
			0, 0, bitmapPicture.getWidth(), bitmapPicture.getHeight());
		for(int y=0;y<max*2;y++) {
			for(int x=0;x<max*2;x++) {
				buffer[centerImage+glassnew[y][x]]=
					picture[centerImage+glassold[y][x]];
			}
		}
		
		return Image.createRGBImage(buffer,
			bitmapPicture.getWidth(), bitmapPicture.getHeight(), true);
	}

	/**
	 * Prints two fixed lines to MultiME.out; the effect methods are all static and need no
	 * instance.
	 */
	ImageEffects() {
		
		MultiME.out.println("ALEX KOVAL");
		MultiME.out.println("KOVAL IS NOT FREE SOFTWARE");			
	}

	// Restores the initial static state.
	public static void staticClinitSuperClone() {
		// max, picture, buffer and both lens tables are left as they are, so after the cleaning
		// routine initLens has to run again before imageLens.
		MultiME.classLoaded("ImageEffects");
		GRAY_SCALE_MODE = 1;
		INVERT_COLOURS_MODE = 2;
		SEPIA_MODE = 3;
		SOFTEN_MODE = 4;
		EMBOSS_MODE = 5;
		STATIC_MODE = 6;
		CONTUR_MODE = 7;
		PI = 3.1415926;
		CORE_SOFTEN = new int[][] {{3,3,9,0},{0,1,0,1,5,1,0,1,0}};
		CORE_EMBOSS = new int[][] {{3,3,1,128},{0,0,0,0,1,0,0,0,-1}};
		CORE_CONTUR = new int[][] {{2,2,4,0},{3,-2,0,3}};
	}

	// Clears all static state.
	public static void staticSuperCleaningRoutine() {
		GRAY_SCALE_MODE = 0;
		INVERT_COLOURS_MODE = 0;
		SEPIA_MODE = 0;
		SOFTEN_MODE = 0;
		EMBOSS_MODE = 0;
		STATIC_MODE = 0;
		CONTUR_MODE = 0;
		PI = 0.0;
		max = 0;
		picture = null;
		buffer = null;
		glassnew = null;
		glassold = null;
		CORE_SOFTEN = null;
		CORE_EMBOSS = null;
		CORE_CONTUR = null;
	}

}
