/*
 * Paints a full-screen title splash: a grey gradient background, an optional centred image, two
 * text lines and a red progress bar whose width is step times width divided by len. The static len
 * and step are shared by all instances and are reset to zero by both static routines. Key events
 * are forwarded to MultiME.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;
import multime.misc.PublicKeys;

public class TitlePSM extends Canvas implements PublicKeys {

	int width;
	int height;
	Image splashpsm;
	
	static {
		MultiME.classLoaded("TitlePSM");
	}
	
	public static int len = 0;
	public static int step = 0;
	
	public void paint (Graphics g) {
		g.setColor (0, 0, 0);
		g.fillRect (0, 0, width, height);
		fillRectGradient (g, 0x000000, 0x6B6B6B, 0, 0, width, height);
		
		if (splashpsm != null) g.drawImage (splashpsm, width/2, height/2, Graphics.VCENTER | Graphics.HCENTER);
		
		//Texts go here
		g.setColor (0xBDBDBD);
		g.setFont (Font.getFont (Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_LARGE));
		g.drawString ("PSM", width, 0, Graphics.TOP | Graphics.RIGHT);
		g.setFont (Font.getFont (Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_SMALL));
		g.drawString ("\u00a92009, P.Sample", 0, height - 0x06, Graphics.BOTTOM | Graphics.LEFT);
		
		// Progress bar along the bottom edge
		fillRectGradient (g, 0xBD1000, 0x730000, 0, height - 0x06, step * width / len, 0x06);
	}
	
	/**
	 * Fills nested rectangles that shrink by one pixel per side until width or height reaches
	 * zero, so the colour changes from the edge inwards: the outermost rectangle gets rgb_to and
	 * the centre tends towards rgb_from.
	 */
	public void fillRectGradient (Graphics g, int rgb_from, int rgb_to, int x, int y, int w, int h) {
		int rf = (rgb_from >> 0x10) & 0xff;
		int gf = (rgb_from >> 0x08) & 0xff;
		int bf = rgb_from & 0xff;
		
		int rt = (rgb_to >> 0x10) & 0xff; 
		int gt = (rgb_to >> 0x08) & 0xff; 
		int bt = rgb_to & 0xff;
		
		// The caller's colour is saved and restored at the end, so later drawing is unaffected.
		int ro_color = g.getColor ();
		
		int _h = h;
		
		// Draw nested rectangles, each one pixel smaller on every side
		while (w > 0 && h > 0) {
			// Here _h is the starting height and h is the current height. For example, with _h =
			// 100, h = 50 and a channel going from 0 to 0x6B (107), the shift is (int)(107 * 0.5)
			// = 53.
			int c = updateGradientColor (rf, gf, bf, rt, gt, bt, _h, h);
			
			g.setColor (c);
			g.fillRect (x, y, w, h);
			
			w -= 2;
			h -= 2;
			
			x += 1;
			y += 1;
		}
		
		g.setColor (ro_color);
	}
	
	static int updateGradientColor (int rf, int gf, int bf, int rt, int gt, int bt, int _h, int h) {
		int r_grad = calculateGradientChannel (rf, rt, _h, h);
		int g_grad = calculateGradientChannel (gf, gt, _h ,h);
		int b_grad = calculateGradientChannel (bf, bt, _h, h);
		
		return (((r_grad << 0x10) & 0xff0000) | (g_grad << 0x08) & 0xff00) | (b_grad & 0xff);
	}
	
	// Moves channel cf towards ct by the fraction h / _h of their distance
	static int calculateGradientChannel (int cf, int ct, int _h, int h) {
		if (cf == ct) return cf;
		
		int ch = (int) (Math.abs (cf - ct) * ((float) h / _h));
		
		if (cf > ct) {
			return cf - ch;
		}
		else {
			return cf + ch;
		}
	}
	
	public TitlePSM () {
		setFullScreenMode (true);
        
		this.width = getWidth ();
		this.height = getHeight ();
		
        // If loading fails, splashpsm stays null and paint skips the image.
        try {
			splashpsm = MultiME.createImage ("/res/splash_psm.png", "TitlePSM");
		}
        catch (Exception e) {
			
		}
		
	}
	/**
	 * Also resets len and step after MultiME.classLoaded is reported again.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("TitlePSM");
		
		TitlePSM.len = 0;
		TitlePSM.step = 0;
	}
	/**
	 * Each key handler defers to MultiME, and the matching __ methods do nothing.
	 */
	public void keyPressed(int keyCode) {
		MultiME.globalKeyPressed(this, keyCode);
	}
	public void __keyPressed(int keyCode) {
	}
	public void keyRepeated(int keyCode) {
		MultiME.globalKeyRepeated(this, keyCode);
	}
	public void __keyRepeated(int keyCode) {
	}
	public void keyReleased(int keyCode) {
		MultiME.globalKeyReleased(this, keyCode);
	}
	public void __keyReleased(int keyCode) {
	}
	public static void staticSuperCleaningRoutine() {
		TitlePSM.len = 0;
		TitlePSM.step = 0;
	}
}
