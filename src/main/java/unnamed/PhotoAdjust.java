/*
 * Shows a live full-screen preview of one image adjustment at a time and hands the chosen value to
 * the midlet to apply, or closes the screen on cancel. The constructor shrinks the image to fit
 * between the title and soft-key bars, then starts a worker thread. Every 50 ms, unless a paint is
 * under way, the thread repaints and steps the value while up or down is held. spaint rebuilds the
 * preview through ImageChanels only when remember is set, so every input change sets remember and
 * each paint clears it. nextMode loads the stored value, the range and the label of the current
 * mode.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;
import multime.misc.PublicKeys;

public class PhotoAdjust extends Canvas implements Runnable, PublicKeys {
	Graphics gdshot;
	Image dshot;
	int width, height;
	/**
	 * True while no worker thread is running; starttread sets it false, and run keeps looping only
	 * while it stays false.
	 */
	boolean started = true;
	/**
	 * Set for the length of spaint so the worker thread skips both repainting and key stepping
	 * during a paint.
	 */
	boolean in = false;
	/**
	 * When true, the next paint recomputes show from image; when false it redraws the cached
	 * preview.
	 */
	boolean remember = true;
	
	Thread thread;
	/**
	 * Value shown and edited for the current mode; processKeyState clamps it to valMin..valMax and
	 * copies it into that mode's stored field.
	 */
	int valueX = 0;
	/**
	 * Horizontal pixel offset of the histogram preview, shared by modes 5 and 6 while histmove is
	 * on.
	 */
	int histY = 0;
	int valMin = -128, valMax = 128; 
	/**
	 * Per-mode stored values, so switching modes and back restores each setting; alpha starts at
	 * its maximum of 255.
	 */
	int saturation = 0;
	int contrast = 0;
	int brightness = 0;
	int alpha = 255;
	int histwhite = 0;
	int histblack = 0;
	int rotate = 0;
	
	Image image;
	Image show;
	
	PhotoEditorMIDlet midlet;
	int newW = 128, newH = 128;
	
	/**
	 * Current mode, 1 to 8 in the order saturation, contrast, brightness, alpha, histogram white,
	 * histogram black, rotate, invert, as labelled in nextMode.
	 */
	int mode = 1;
	
	String type;
	/**
	 * graph and histmove apply only in modes 5 and 6; histmove makes up/down move histY instead of
	 * the white or black limit.
	 */
	boolean graph = false;
	boolean histmove = false;
	
	/**
	 * Channel toggles for mode 8, flipped by keys 1, 3 and 9.
	 */
	boolean red = false;
	boolean green = false;
	boolean blue = false;
	int histmode = 0;
	
    /**
     * Only PRESS_UP and PRESS_DOWN are set and cleared by the key handlers; they stay true until
     * release, so a held key steps valueX once per worker tick.
     */
    boolean PRESS_UP	= false;
    boolean PRESS_DOWN	= false;
    boolean PRESS_LEFT	= false;
    boolean PRESS_RIGHT	= false;
	
	static {
		MultiME.classLoaded("PhotoAdjust");
	}
	
	public PhotoAdjust(PhotoEditorMIDlet midlet, Image image) {
	    this.midlet = midlet;	  
        
	    setFullScreenMode(true);
	    
	    // Taken after switching to full-screen mode so the buffer covers the whole display.
	    width = getWidth();
	    height = getHeight();	    
	    dshot = Image.createImage(width, height);
	    gdshot = dshot.getGraphics();

	    type = midlet.lng.getString(Language.TXT_ADJUST_SATURATION);
	    
	    this.image = image;
	    
		// Fits only the longer side into the area between the bars, keeping the aspect ratio.
		// Example: 240x320 screen, 16-pixel font, 800x600 image gives limits 236 and 288; the
		// width is larger, so newW = 236 and newH = 600*236/800 = 177.
		if(this.image.getWidth() > width - 4 || this.image.getHeight() > height - font_small_bold_Height * 2) {
			if(this.image.getWidth() > this.image.getHeight()) {
				newW = width - 4;
				newH = this.image.getHeight() * newW / this.image.getWidth();
			}
			else {
				newH = height - font_small_bold_Height * 2;
				newW = this.image.getWidth() * newH / this.image.getHeight();
			}
			
	    	// If the image already fits, it is used unscaled and newW/newH keep their defaults,
	    	// which are not read further in this class.
	    	this.image = resizeImage(image, newW, newH);
		}	  

    	show = this.image;
    	
		starttread();
	}
	
	/**
	 * Everything is drawn into the off-screen dshot first, then copied in one call.
	 */
	public void paint(Graphics g) {
		spaint(gdshot);
		g.drawImage(dshot, 0, 0, Graphics.TOP | Graphics.LEFT);

	}

	public void spaint(Graphics g) {
		in = true;
		g.setColor(0x222426);
		g.fillRect(0, 0, width, height);
		
		
		// Modes 5 and 6 share one histogram preview built from both limits, with graph choosing
		// the alternate rendering.
		if(mode == 5 || mode == 6) {			
			if(remember) { show = ImageChanels.histogram(image, histwhite, histblack, graph); }
			
			// histmove can still be on after key 1 turns graph off; it is cleared here and
			// nextMode reloads valueX from histwhite or histblack.
			if(!graph && histmove == true) {histmove = false; nextMode();}
			
			if(histmove == true && graph) {
				g.drawImage(show, width / 2 + histY, height / 2, Graphics.VCENTER | Graphics.HCENTER);			
			}
			else {
				g.drawImage(show, width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
			}
			
		}
		else if(mode == 7) {	
			if (remember) { show = ImageChanels.rotateImage(image, valueX); } 
			
			g.drawImage(show, width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
		}
		else if(mode == 8) {	
			if (remember) { show = ImageChanels.invertChanels(image, red, green, blue); }
			
			g.drawImage(show, width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
		}
		else {	
			// Modes 1 to 4 all go through chanel, with mode selecting which adjustment valueX
			// drives.
			if(remember) { show = ImageChanels.chanel(image, valueX, mode); }
			
			g.drawImage(show, width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
		}
		
		g.setColor(0x656565);
	
		// The frame follows the same histY shift as the image so it keeps outlining the moved
		// preview.
		if((mode == 5 || mode == 6) && histmove == true && graph == true) {
			g.drawRect(histY + width / 2 - show.getWidth() / 2 - 1, height / 2 - show.getHeight() / 2 - 1, show.getWidth() + 1, show.getHeight() + 1);
		}
		else {
			g.drawRect(width / 2 - show.getWidth() / 2 - 1, height / 2 - show.getHeight() / 2 - 1, show.getWidth() + 1, show.getHeight() + 1);
		}
		
		
		// Outline of the preview area between the title bar and the bottom bar.
		g.drawRect(1, font_small_bold_Height - 1, width - 3, height - font_small_bold_Height * 2);
		
		g.setColor(0xCECBCE);
		g.drawLine(0, 0, 0, height);
		g.drawLine(width - 1, 0, width - 1, height);
		drawGradient(g, 0, 0, width, font_small_bold_Height, 0, 0xcecece);
		
		drawGradient(g, 0, height - font_small_bold_Height, width, font_small_bold_Height + 1, 0xCECECE, 0);
		
		g.setFont(small_bold_Font);
		g.setColor(0xEEEEEE);
		
		g.drawString(midlet.lng.getString(Language.TXT_ADJUST_TITLE), 2, 0, Graphics.LEFT | Graphics.TOP);
		
		// Invert has no numeric value, so only its label is drawn.
		if(mode == 8) {
			g.drawString(type, width / 2, height - font_small_bold_Height - 2, Graphics.BOTTOM | Graphics.HCENTER);
		}
		else {
			g.drawString(type + Integer.toString(valueX), width / 2, height - font_small_bold_Height - 2, Graphics.BOTTOM | Graphics.HCENTER);
		}		
		
		g.drawString(midlet.lng.getString(Language.TXT_ADJUST_OK), 2, height, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString(midlet.lng.getString(Language.TXT_ADJUST_CANCEL), width - 2, height, Graphics.BOTTOM | Graphics.RIGHT);
				
		// Cleared only after show has been rebuilt, so later paints reuse it until some input sets
		// the flag again.
		remember = false;
		in = false; 
	}
	
	/**
	 * Field initializers run before the constructor body, so the font height is ready for the
	 * fitting test there despite being declared further down.
	 */
	Font small_bold_Font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	int font_small_bold_Height = small_bold_Font.getHeight();
	
    /**
     * Draws rows y through y+h-2, one line each, with each channel moving by a fixed step per row;
     * h must be nonzero. Example: from 0 to 0xcecece with h = 16 gives a step of 0xce00/16 = 3296
     * per row, about 12.9 colour levels.
     */
    public void drawGradient(Graphics g,int x,int y,int w,int h,int fromColor,int toColor){
        // each channel is kept shifted into 0xff00 so the per-line step keeps a fraction
        int red=fromColor>>8&0xff00;
        int green=fromColor&0xff00;
        int blue=fromColor<<8&0xff00;
        int recStep=((toColor>>8&0xff00)-red)/h;
        int gecStep=((toColor&0xff00)-green)/h;
        int becStep=((toColor<<8&0xff00)-blue)/h;

        int upper=x+w-1;
        int itLimit=y+h-1;
        for(;y<itLimit;y++){
            // Takes the high byte of each 16-bit channel accumulator and packs it back into its
            // RGB position.
            g.setColor((red&0xff00)<<8|(green&0xff00)|(blue>>8));
            g.drawLine(x,y,upper,y);//one horizontal line per row
            red+=recStep;
            green+=gecStep;
            blue+=becStep;
        }
    }
	

	/**
	 * Only reads state: it picks the stored value and the range for the new mode and sets the
	 * label; it is also called after toggles to refresh the label.
	 */
	public void nextMode() {
		if(mode == 2) {
			valueX = contrast;
			valMin = -128; valMax = 128; 
			type = midlet.lng.getString(Language.TXT_ADJUST_CONTRAST);
		}
		else if(mode == 3){
			valueX = brightness;
			valMin = -128; valMax = 128; 
			type = midlet.lng.getString(Language.TXT_ADJUST_BRIGHTNESS);
		}
		else if(mode == 1){
			valueX = saturation;
			valMin = -128; valMax = 128; 
			type = midlet.lng.getString(Language.TXT_ADJUST_SATURATION);
		}
		else if(mode == 4){
			valueX = alpha;
			valMin = 0; valMax = 255; 
			type = midlet.lng.getString(Language.TXT_ADJUST_ALPHA);
		}
		else if(mode == 5){
			// Histogram modes share histY, so moving the preview in one mode carries over to the
			// other.
			valMin = -128; valMax = 128;
			if(histmove) {
				valueX = histY;
				type = midlet.lng.getString(Language.TXT_ADJUST_HISTOGRAM);
			}
			else {
				valueX = histwhite;
				type = midlet.lng.getString(Language.TXT_ADJUST_RANGE_WHITE);
			}
		}
		else if(mode == 6){
			valMin = -128; valMax = 128;
			if(histmove) {
				valueX = histY;
				type = midlet.lng.getString(Language.TXT_ADJUST_HISTOGRAM);
			}
			else {
				valueX = histblack;
				type = midlet.lng.getString(Language.TXT_ADJUST_RANGE_BLACK);
			}
		}
		else if(mode == 7){
			valueX = rotate;
			valMin = 0; valMax = 360; 
			type = midlet.lng.getString(Language.TXT_ADJUST_ROTATE);
		}
		else if(mode == 8){
			type = midlet.lng.getString(Language.TXT_ADJUST_INVERS);
		}
	}
	
	public void keyPressed(int kc) {	
		 MultiME.globalKeyPressed(this, kc);
    }	
   
    public void keyReleased(int kc) {	  
    	 MultiME.globalKeyReleased(this, kc);
    }
   

    
	/**
	 * Called once per worker tick; with both keys held the step up and the step down cancel.
	 * Example: alpha at 255 with up held stays at 255 after the clamp.
	 */
	synchronized void processKeyState() {
	
     if (PRESS_UP){
    	 valueX++;
    	 if(valueX > valMax) valueX = valMax;
    	 remember = true;
     }
     if (PRESS_DOWN) {
    	 valueX--;
    	 if(valueX < valMin) valueX = valMin;
    	 remember = true;
     }
	 
     // valueX is written back every tick, so a reset by the clear key reaches the stored field on
     // the next tick.
     if(mode == 1) {saturation = valueX;}
     else if(mode == 2) {contrast = valueX;}
     else if(mode == 3) {brightness = valueX;}
     else if(mode == 4) {alpha = valueX;}
     else if(mode == 5) {if(histmove) histY = valueX; else histwhite = valueX;}
     else if(mode == 6) {if(histmove) histY = valueX; else histblack = valueX;}
     else if(mode == 7) {rotate = valueX;}
	}	

	/**
	 * Histogram modes apply histwhite and histblack; histY only moves the preview and is not
	 * passed on.
	 */
	public void select() {
		if(mode == 5 || mode == 6) {midlet.setHistogram(histwhite, histblack); }
		else if(mode == 7) {midlet.rotateImage(valueX);}
		else if(mode == 8) {midlet.invertChanels(red, green, blue);}
		else {midlet.setAdjust(valueX, mode);}

	}	
	    
	
	/**
	 * The started guard keeps a second call from starting another worker thread.
	 */
	void starttread() {
		if (started) {
			thread = new Thread(this);
			started = false;
			thread.start();
		}
	}	
	
 	public void run() {
		while (!started) {
			if (!in) {
				repaint();
				processKeyState();
			}
			try {
				// Thread.sleep is static and pauses the worker itself, giving about 20 ticks a
				// second.
				thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}

 	
    // bilinear resize in 8.8 fixed point; the same step is used for both axes
    public Image resizeImage(Image srcImg, int newWidth, int newHeight) {
        if (srcImg == null) {
            return null;
        }
     
        int SRC_HEIGTH = srcImg.getHeight();
        int SRC_WIDTH = srcImg.getWidth();
        // Source pixels per output pixel in 8.8 fixed point. Example: 600 rows down to 177 gives
        // 153600/177 = 867, about 3.39. newHeight of 0 throws here, before the try.
        int ratio = (SRC_HEIGTH << 8) / newHeight;
     
        int[] srcBuf = null;
        int[] dstBuf = new int[0];
        
        try {
        	srcBuf = new int[SRC_WIDTH * SRC_HEIGTH];
        	dstBuf = new int[newWidth * newHeight];

        	srcImg.getRGB(srcBuf, 0, SRC_WIDTH, 0, 0, SRC_WIDTH, SRC_HEIGTH);
        	
	        int a, b, c, d, x, y, nextX, nextY, index;
	        int xDiff, yDiff;
	     
	        for (int i = 0; i < newHeight; i++) {
	            y = atMost(i * ratio >> 8, SRC_HEIGTH);
	            // Fraction past the chosen source row on a 0..255 scale. Example: output row 10
	            // with ratio 867 gives 8670 >> 8 = 33 and yDiff = 8670 - 8448 = 222.
	            yDiff = i * ratio - (y << 8);
	            for (int j = 0; j < newWidth; j++) {
	                x = atMost(j * ratio >> 8, SRC_WIDTH);
	                xDiff = j * ratio - (x << 8);
	                // Clamped so the neighbour used for interpolation stays on the last row or
	                // column at the edge.
	                nextX = atMost(x + 1, SRC_WIDTH - 1);
	                nextY = atMost(y + 1, SRC_HEIGTH - 1);
	                
	                a = srcBuf[SRC_WIDTH * y + x];
	                b = srcBuf[SRC_WIDTH * y + nextX];
	                c = srcBuf[SRC_WIDTH * nextY + x];
	                d = srcBuf[SRC_WIDTH * nextY + nextX];
	                
	                index = newWidth * i + j;
	                dstBuf[index] = 0;
	                
	                // Blends blue, green and red, at shifts 0, 8 and 16, from the four neighbours
	                // weighted by their distances; alpha is left at 0 and the image is built
	                // without alpha.
	                for (int s = 0; s <= 16; s += 8) {                 
		                dstBuf[index] += (channelValue(a, s) * (255 - xDiff) * (255 - yDiff) +
		                        channelValue(b, s) * xDiff * (255 - yDiff) +
		                        channelValue(c, s) * (255 - xDiff) * yDiff +
		                        channelValue(d, s) * xDiff * yDiff)
		                        / (255 * 255) << s;
					}
	            }
	        }
        }
        catch(Throwable t) {}
        
        return Image.createRGBImage(dstBuf, newWidth, newHeight, false);        
    }
    
	/**
	 * Clamps only from above; values below l are returned unchanged.
	 */
	public int atMost(int x, int l) {
        int res = x;
        if (x > l) { res = l; }
        
        return res;
    }
    
    /**
     * Extracts the 8-bit field that starts at bit offset place.
     */
    static int channelValue(int value, int place) {
        return ((value >> place) & 0xff);
    }	
	
    public static void staticClinitSuperClone() {
    	MultiME.classLoaded("PhotoAdjust");
    }
    
    public void keyRepeated(int keyCode) {
    	MultiME.globalKeyRepeated(this, keyCode);
    }
    
    /**
     * Soft, clear and back keys are tested before game actions, so a key that matches both is
     * handled as the former.
     */
    public void __keyPressed(int kc) {
    	if(midlet.RIGHT_SOFT_KEY( kc)) { midlet.closeAdjust(); return; }
    	else if (midlet.LEFT_SOFT_KEY( kc)) {select();}
    	else if(midlet.CLEAR_KEY(kc)) {valueX = 0; remember = true;}
    	else if (midlet.BACK_KEY( kc)) { midlet.closeAdjust(); return; }
            	
    	else if (getGameAction(kc) == Canvas.FIRE) {select();}        	
    	
    	else if (getGameAction(kc) == Canvas.UP) {PRESS_UP = true; remember = true;}        	
    	else if (getGameAction(kc) == Canvas.DOWN) {PRESS_DOWN = true; remember = true;}
    	
    	else if (getGameAction(kc) == Canvas.LEFT){
    		// Modes wrap around: left from 1 goes to 8, right from 8 goes back to 1.
    		mode--;
    		if(mode < 1) {mode = 8;}
   		   nextMode();
   		   remember = true;
    	}
    	else if (getGameAction(kc) == Canvas.RIGHT){
    		mode++;
    		if(mode > 8) {mode = 1;}
   		   nextMode();
   		   remember = true;
    	}
    	else if (kc == KEY_NUM1){
    		if(mode == 5 || mode == 6) {
    			// Key 1 switches the histogram rendering in modes 5 and 6 and toggles red
    			// inversion in mode 8.
    			if(graph == false) {graph = true;} else {graph = false;}
    			remember = true;
    			nextMode();
    		}
    		else if(mode == 8) {
    			if(red == false) {red = true;} else {red = false;}
     		   nextMode();
     		   remember = true;
    		}
    	}
    	else if (kc == KEY_NUM3){
    		// Moving the preview is offered only while graph is on; key 3 otherwise toggles green
    		// inversion in mode 8.
    		if((mode == 5 || mode == 6) && graph == true){
    			if(histmove == false) {histmove = true;} else {histmove = false;}
	 		   nextMode();
	 		   remember = true;
    		}
    		else if(mode == 8) {
    			if(green == false) {green = true;} else {green = false;}
     		   nextMode();
     		   remember = true;
    		}
    	}
    	else if (kc == KEY_NUM9){
    		if(mode == 8) {
    			if(blue == false) {blue = true;} else {blue = false;}
     		   nextMode();
     		   remember = true;
    		}
    	}    	
    } 

    public void __keyRepeated(int kc) {	
    }
 
    /**
     * Only the up and down flags need clearing; the other keys act once on press.
     */
    public void __keyReleased(int kc) {
    	if (getGameAction(kc) == Canvas.DOWN){
   			PRESS_DOWN = false;
   		}
   		 else if (getGameAction(kc) == Canvas.UP){
   			PRESS_UP = false;
   		}
    } 

    public static void staticSuperCleaningRoutine() {
    }
}
