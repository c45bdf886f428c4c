/*
 * Runs an on-device image editor on a full-screen game canvas: the picture lives in the off-screen
 * image `screen`, and all permanent edits are drawn into it through `gbuffer`. Each `paint` builds
 * the frame in `dshot` through `spaint`, which draws the panned picture plus live previews into
 * `dispbuf` (via `drawDisplay`), then adds the zoom view, header and footer bars, cursor, menus
 * and file browser. Key handlers and `commandAction` only change shared flags
 * (`painting`/`PAINTING`/`click`, the `prev*`/`draw*` pairs, `alphamode`, `showmenu`/`menumode`,
 * `fileexplo`, `setpalette`). `select` advances a shape through `nextPoint` or commits a preview
 * with `draw(gbuffer)`, and `abort` clears those flags again. Image operations act on `alscreen`
 * in alpha mode, on `srcicon` while an icon is previewed, and otherwise produce a `srceffect`
 * preview from `screen`.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import multime.MultiME;

/**
 * Built with super(false), so key events still reach keyPressed, keyReleased and keyRepeated
 * alongside getKeyStates; the canvas is the CommandListener for every GraphMenu it creates.
 */
public class PhotoCanvas extends GameCanvas implements CommandListener
	{
        /**
         * Owner used for error alerts, localized strings, font settings, the colour chooser and
         * switching the current Displayable.
         */
        PhotoEditorMIDlet midlet;
        /**
         * File browser overlay; it is drawn and takes the keys while fileexplo is true.
         */
        FileBrowser fb;
        Palette palette;
        
        /**
         * Twelve graphical menus; menumode picks the one that is drawn and receives moveUp,
         * moveDown and select, and setCurrent maps a menu object to its index.
         */
        GraphMenu editormenu, itemsmenu, effectmenu, mainmenu, rotatemenu, toolsmenu, savemenu, editmenu, paintmenu, fastbufmenu,
        zoommenu, toolitemenu;
        
        /**
         * Index values compared with menumode; the editor menu uses index 0, which has no named
         * constant here.
         */
        int ITEMS_MENU = 1, EFFECTS_MENU = 2, MAIN_MENU = 3, ROTATE_MENU = 4, TOOLS_MENU = 5, SAVE_MENU = 6, EDIT_MENU = 7,
        PAINT_MENU = 8, FASTBUF_MENU = 9, ZOOM_MENU = 10, TOOLITE_MENU = 11;
        
        /**
         * showmenu makes the current menu visible and routes navigation keys to it instead of the
         * picture.
         */
        boolean showmenu = false;
        int menumode = 0;
        /**
         * Commands are created in the constructor with localized labels and are matched by
         * identity in commandAction.
         */
        Command interfaceCommand, itemsCommand, effectsCommand, openCommand, saveCommand, toolsCommand;
        Command itemCommand1, itemCommand2, itemCommand3;
        Command effectCommand1, effectCommand2, effectCommand3, effectCommand4, effectCommand5, effectCommand6, effectCommand7;
        Command mainCommand1, mainCommand2, mainCommand3, mainCommand4;
        Command rotateCommand2, rotateCommand3, rotateCommand4, rotateCommand5, rotateCommand6;
        Command toolCommand1, toolCommand2, toolCommand3, toolCommand4, toolCommand5, toolCommand6, toolCommand7, toolCommand8;
        Command saveCommand1, saveCommand2, saveCommand3;
        Command editCommand1, editCommand2, editCommand3, editCommand4, editCommand5, editCommand6, editCommand7;
        Command paintCommand1, paintCommand2, paintCommand3, paintCommand4, paintCommand5, paintCommand6, paintCommand7, paintCommand8,
        paintCommand9, paintCommand10, paintCommand11;
        Command fastbufCommand1, fastbufCommand2, fastbufCommand3, fastbufCommand4;
        Command zoomCommand1, zoomCommand2, zoomCommand3, zoomCommand4, zoomCommand5;
        Command tooliteCommand1, tooliteCommand2, tooliteCommand3, tooliteCommand4, tooliteCommand5, tooliteCommand6, tooliteCommand7;
        
        /**
         * Canvas size, read in the constructor after full-screen mode is set.
         */
        int width, height;
        boolean stopped = true;
        
        /**
         * Toggled by inversCur; spaint uses it to alternate between the two cursor images and
         * between white and black outlines, which gives a blinking cursor.
         */
        boolean invers = false;
        
        /**
         * srcimage is a freshly loaded picture waiting to be drawn into screen; srcicon, srcframe,
         * srceffect and lens are overlays previewed at the cursor or over the picture until select
         * commits them.
         */
        Image srcimage, srcicon, srcframe, srceffect, lens;
        /**
         * lensR is the lens radius; setLens derives lensW = (lensR+1)*2, so the default 40 gives
         * an 82-pixel square.
         */
        int lensR = 40, lensW;
        
        /**
         * softpen is rebuilt every frame in drawDisplay; spenR is the pen radius and spenW =
         * 2*spenR+1 its square size, spenRZ/spenWZ size the on-screen outline after zoom, and
         * spenP is the weight written into CORE_SOFPEN.
         */
        Image softpen;
        int spenR = 1, spenW = 3, spenRZ = spenR, spenWZ = spenW, spenP = 10;
        
        /**
         * Kernel handed to ImageEffects.core for the soft pen; keyAction7 and keyAction9 rewrite
         * [0][2] as spenP+8 and [1][4] as spenP, so the default spenP of 10 gives the 18 and 10
         * listed here.
         */
        int[][] CORE_SOFPEN = {
        	{ 3,  3, 18, 0},
        	{ 1,  1,  1, 1, 10, 1, 1, 1, 1},
        };
        	
        /**
         * Text placed by the text preview.
         */
        String srcstring = "";
        /**
         * Two user colours; thiscolor and thiscolor1 are the active primary and secondary after
         * revCol applies the revcol swap.
         */
        int stringcolor = 0x000000, stringcolor1 = 0xffffff, thiscolor = stringcolor, thiscolor1 = stringcolor1;
        boolean revcol = false;
        
        /**
         * centerX/centerY is the canvas middle, where the cursor sits; posX/posY is where the
         * picture's centre is drawn on the canvas; drawX/drawY (set in spaint) and curX/curY (set
         * in processKeyState) are the picture pixel under the cursor; step is the pan distance per
         * move.
         */
        int centerX, centerY, step = 1, posX, posY, drawX, drawY, curX, curY;
        /**
         * coordFrom is added to the shown position so the status line counts from 1; edgeMargin
         * widens the scroll wrap limits.
         */
        int coordFrom = 1, edgeMargin = 0;
        /**
         * When true the direction keys pan continuously through processKeyState; when false
         * (toggled with # while painting) each press pans one step through keyPressed, and the
         * colour boxes get a dotted outline.
         */
        boolean scroltype = true;
        
        /**
         * dshot is the whole-frame back buffer shown by paint; dispbuf is a canvas-sized layer
         * holding the picture and its previews.
         */
        Graphics gdshot, dbuffer;
        Image dshot, dispbuf;
        boolean inPaint = false;
        
        /**
         * Static so code outside this instance can set them; saving or encoding swaps the cursor
         * for the wait animation, and progressbar shows a bar filled to pbpos percent.
         */
        public static boolean encoding = false;
        public static boolean saving = false;
        public static boolean progressbar = false;
        public static int pbpos = 0;
        
        /**
         * screen is the edited picture and gbuffer draws into it; screenW/screenH are the size of
         * the image being edited, which is alscreen while alpha mode is on.
         */
        Graphics gbuffer;
        Image screen;
        int screenW, screenH;
        /**
         * One-element buffer reused by getPixel for each single-pixel getRGB read.
         */
        int[] pixels = new int[1];
        /**
         * Flood-fill state: gor_max and ver_max are the image bounds, stk_max = width+height is
         * the seed stack capacity, stackCoords[0] holds x and [1] holds y, and xtek/ytek receive
         * the popped seed.
         */
        int gor_max, ver_max, stk_max;
        int[][] stackCoords;
        int xtek, ytek, stackTop = 0;
        
        /**
         * Working copy edited in alpha mode; createAlpha writes it back and offAlpha discards it.
         */
        Image alscreen;
        /**
         * Clipboard image filled by copy, cut, the fast buffer and createAlpha, and placed again
         * by paste.
         */
        Image copybuf;
        /**
         * Snapshot slot managed by the fast-buffer menu.
         */
        Image fastimage = null;
        /**
         * waitimg is a horizontal strip of square frames; waitindex (0 to 3) picks the one shown
         * while saving or encoding.
         */
        Image cursor, cursor1, waitimg;
        int waitindex = 0;
        
        /**
         * ALPHAMODE records where alscreen was copied from (0 screen, 1 icon, 2 frame, 3 effect)
         * so createAlpha can return it; valAlpha is the alpha that select applies, moved in steps
         * of 5.
         */
        boolean alphamode = false;
        int ALPHAMODE = 0, valAlpha = 0;
        
        /**
         * Each prev* flag shows an element following the cursor; select sets the matching draw*
         * flag, which tells draw to burn that element into screen.
         */
        boolean fileexplo = true, newimage = true, previcon = false, drawicon = false, prevstring = false, drawstring = false,
        prevframe = false, drawframe = false, preveffect = false, draweffect = false, prevlens = false, drawlens = false;
        /**
         * drawelement gates the element branch of draw; setpalette shows the palette and routes
         * direction keys to it; graphfont chooses the midlet's bitmap text drawing over a system
         * font.
         */
        boolean drawelement = false, setpalette = false, graphfont = false;
        
        /**
         * painting means a drawing tool is active; cutmark makes the next draw blank the marked
         * region.
         */
        boolean painting = false, mark = false, cutmark = false;
        /**
         * Points of the shape in picture coordinates, captured by setPoints one click at a time;
         * w1/h1 is the box between points 1 and 2, and r1/r2 the arc box.
         */
        int x1, y1, x2, y2, x3, y3, x4, y4, w1, h1, r1, r2;
        
        /**
         * click counts fixed points; PAINTING is the active tool id; MARK is 0, so tool id 0 means
         * the selection tool; ZOOMSET is the zoom factor, 0 when zoom is off.
         */
        int click = 0, PAINTING = 0, MARK = 0, ZOOMSET = 0;
        int ZOOMX2 = 2, ZOOMX4 = 4, ZOOMX8 = 8, ZOOMX16 = 16;
        
        /**
         * Last marked region in picture coordinates; clearBuf resets it to -1,-1 with zero size.
         */
        int markX, markY, markW, markH;
        
        /**
         * Corner arc sizes for rectangle tools and start angle plus arc extent for arc tools; keys
         * 1/3/7/9 keep them within 0..100 and 0..360.
         */
        int arcrect1 = 0, arcrect2 = 0, arcut1 = 0, arcut2 = 360;
        
        boolean drawpaint = false;
        /**
         * Tool ids; they must match the case labels in both the draw and drawDisplay switches, so
         * renumbering one means changing both.
         */
        int DRAWLINE = 1, DRAWRECT = 2, FILLRECT = 3, DRAWARC = 4, FILLARC = 5, DRAWTRIANGLE = 6, FILLTRIANGLE = 7;
        int PEN = 8;
        /**
         * bezierpoints is a fixed curve segment count read from the application properties and
         * used only when beziermode is true.
         */
        int BEZIER_3 = 9, BEZIER_4 = 10, bezierpoints = 0;
        boolean beziermode = false;
        /**
         * VORTYPE 2 selects the boundary fill VA_FAST; any other value selects the
         * colour-replacing V_FAST.
         */
        int VORTEX = 11, VORTYPE = 0x01;
        int CHAINGECOL = 12, SOFTPEN = 13;
        int LINEARGRAD = 14;
        /**
         * true draws the linear gradient as vertical lines left to right, false as horizontal
         * lines top to bottom.
         */
        boolean gradtype = false;
        int RADIALGRAD = 15;
        int ROUNDGRAD = 16;
        
        Font small_Font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font small_bold_Font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        Font medium_Font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        
        Font small_italic_bold_Font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC | Font.STYLE_BOLD, Font.SIZE_SMALL);
        
        /**
         * browser_board is twice the medium font height and is the top and bottom margin of the
         * file browser box.
         */
        int font_medium_Height, font_small_Height, font_small_bold_Height, browser_board;
        
        /**
         * Entries 0 to 3 are held up, down, left and right, set in keyPressed and cleared in
         * keyReleased; entry 4, set for the SIEMENS platform, makes processKeyState use them
         * instead of getKeyStates.
         */
        boolean[] keyp = {false, false, false, false, false};
  
        /**
         * commandAction passes 1 from the open command and 2 or 3 from the add-icon and add-frame
         * items; setting fileexplo puts the browser on screen and gives it the keys.
         */
        public void openBrowser(int index)
        	{
        	fb.setType(index);
                fileexplo = true;
		}
		
        /**
         * Replaces the picture with a blank w by h image and recentres it under the cursor; on an
         * exception alert 4 is shown and screen keeps its previous image.
         */
        public void createImage(int w, int h) {
        	try {
        		screen = Image.createImage(w, h);
        		gbuffer = screen.getGraphics();
                        screenW = screen.getWidth(); screenH = screen.getHeight();
                        posX = centerX; posY = centerY;
        	} catch (Exception err) {
                    midlet.alertError(4);
                }
        }
        
        /**
         * abort runs first so no preview or half-made shape survives the change. A new screen is
         * sized to img only when newimage is set; otherwise img is drawn centred onto the current
         * screen. draw(gbuffer) does the actual copy because newimage and srcimage are both set,
         * and clears both. A null img leaves screen as it was.
         */
        public void srcImage(Image img)
        	{
                click = 0; abort();
                srcimage = img;
                if (img != null && newimage) {
                    screen = Image.createImage(img.getWidth(), img.getHeight());
                }
        	screenW = screen.getWidth(); screenH = screen.getHeight();
                gbuffer = screen.getGraphics();
                posX = centerX; posY = centerY;
                draw(gbuffer);
                img = null; System.gc();
                showmenu = false; fileexplo = false;
        	}
        	
        /**
         * The icon is previewed at the cursor; select later commits it through draw.
         */
        public void srcIcon(Image icon)
        	{
                srcicon = icon; showmenu = false; fileexplo = false;
                previcon = true;
        	}
                
        /**
         * Frames are stretched to exactly the picture size so they can be drawn centred over the
         * whole picture.
         */
        public void srcFrame(Image frame)
        	{
                // Reusing the frame at matching size avoids a resize call and its allocation.
                if (frame.getWidth() == screenW && frame.getHeight() == screenH) srcframe = frame;
                else srcframe = ImageEffects.resizeImage(frame, screenW, screenH, true);
                frame = null; showmenu = false; fileexplo = false;
                prevframe = true;
        	}
        	
        /**
         * font picks the midlet's bitmap text drawing (true) or a system font (false).
         */
        public void srcString(String str, boolean font)
        	{
                srcstring = str; graphfont = font; showmenu = false;
                prevstring = true;
        	}
        	
        /**
         * The colour goes into whichever slot is currently primary, so after revCol it becomes
         * thiscolor; the palette is closed.
         */
        public void stringColor(int color)
        	{
                if (!revcol) stringcolor = color;
                else stringcolor1 = color;
                setpalette = false; revCol();
        	}
                
        /**
         * Example: with revcol true, thiscolor takes stringcolor1 and thiscolor1 takes
         * stringcolor, so the * key swaps primary and secondary without losing either.
         */
        void revCol()
        	{
                if (!revcol) { thiscolor = stringcolor; thiscolor1 = stringcolor1; }
                else { thiscolor = stringcolor1; thiscolor1 = stringcolor; }
		}
        
        /**
         * The resize target follows the same order as the other image operations: alpha copy
         * first, then the previewed icon, then the picture. The picture path sets newimage so
         * srcImage allocates a screen of the new size instead of drawing into the old one.
         */
        public void setResize(int w, int h, boolean smooth)
        	{
                Image img = null;
                if (alphamode)
                	{alscreen = ImageEffects.resizeImage(alscreen, w, h, smooth);
                         screenW = alscreen.getWidth(); screenH = alscreen.getHeight();
                         posX = centerX; posY = centerY;}
                else if (previcon) srcIcon(ImageEffects.resizeImage(srcicon, w, h, smooth));
                else { img = ImageEffects.resizeImage(screen, w, h, smooth); newimage = true;
        	srcImage(img); }
                img = null; System.gc();
		}
		
        /**
         * In the picture case the result is only a preview; select commits it through draw, and
         * abort drops it leaving screen unchanged. Alpha and icon cases replace their image
         * immediately.
         */
        public void setEffect(int effect)
        	{
                if (alphamode) alscreen = ImageEffects.setEffect(alscreen, effect);
                else if (previcon) srcIcon(ImageEffects.setEffect(srcicon, effect));
                else { srceffect = ImageEffects.setEffect(screen, effect); showmenu = false;
                preveffect = true; }
        	}
        	
        /**
         * Kernel filter with the same target order as setEffect; the picture result waits as a
         * preview until select.
         */
        public void setCore(int[][] core)
        	{
                if (alphamode) alscreen = ImageEffects.core(alscreen, core);
                else if (previcon) srcIcon(ImageEffects.core(srcicon, core));
                else { srceffect = ImageEffects.core(screen, core); preveffect = true; }
        	}
        	
        /**
         * Channel adjustment with the same target order; the picture result waits as a preview
         * until select.
         */
        public void setAdjust(int value, int mode)
        	{
                if (alphamode) alscreen = ImageChanels.chanel(alscreen, value, mode);
                else if (previcon) srcIcon(ImageChanels.chanel(srcicon, value, mode));
                else { srceffect = ImageChanels.chanel(screen, value, mode); preveffect = true; }
        	}
        	
        /**
         * Histogram change from white and black points, with the same target order; the picture
         * result waits as a preview.
         */
        public void setHistogram(int white, int black)
        	{
                if (alphamode) alscreen = ImageChanels.chaingeGistogram(alscreen, white, black);
                else if (previcon) srcIcon(ImageChanels.chaingeGistogram(srcicon, white, black));
                else { srceffect = ImageChanels.chaingeGistogram(screen, white, black); preveffect = true; }
        	}
        	
        /**
         * Per-channel inversion with the same target order; the picture result waits as a preview.
         */
        public void invertChanels(boolean r, boolean g, boolean b)
        	{
                if (alphamode) alscreen = ImageChanels.invertChanels(alscreen, r, g, b);
                else if (previcon) srcIcon(ImageChanels.invertChanels(srcicon, r, g, b));
                else { srceffect = ImageChanels.invertChanels(screen, r, g, b); preveffect = true; }
        	}
		        	
        /**
         * deg is the rotate menu choice 2..6 and is turned into a transform code; any other value
         * leaves the code 0. A turned picture can swap width and height, so the picture path sets
         * newimage to make srcImage allocate a matching screen.
         */
        public void setRotate(int deg)
        	{
                // menu choice -> transform code for ImageProperty.rotateImage
                int transform = 0;
                if (deg == 2) transform = 5;
                else if (deg == 3) transform = 6;
                else if (deg == 4) transform = 3;
                else if (deg == 5) transform = 2;
                else if (deg == 6) transform = 1;
                // Alpha mode must refresh screenW/screenH itself because it does not go through
                // srcImage.
                if (alphamode)
                	{alscreen = ImageProperty.rotateImage(alscreen, 0, 0, alscreen.getWidth(), alscreen.getHeight(), transform);
                         screenW = alscreen.getWidth(); screenH = alscreen.getHeight();
                         posX = centerX; posY = centerY;}
                else if (previcon) srcIcon(ImageProperty.rotateImage(srcicon, 0, 0, srcicon.getWidth(), srcicon.getHeight(), transform));
                else { newimage = true; srcImage(ImageProperty.rotateImage(screen, 0, 0, screen.getWidth(), screen.getHeight(), transform)); }
        	}
        	
        /**
         * Rotation by deg through ImageChanels, with the same target order; the picture path
         * reallocates screen through srcImage.
         */
        public void rotateImage(int deg)
        	{
                if (alphamode) alscreen = ImageChanels.rotateImage(alscreen, deg);
                else if (previcon) srcIcon(ImageChanels.rotateImage(srcicon, deg));
                else { newimage = true; srcImage(ImageChanels.rotateImage(screen, deg)); }
        	}
        	
        /**
         * Copies the w by h region starting at (x,y) by drawing screen shifted by -x,-y into a new
         * mutable image; parts outside the picture stay white as a new mutable image starts. Any
         * exception, such as a non-positive size, yields null.
         */
        public Image cutImage(int x, int y, int w, int h)
        	{
                try {
                    Image img = Image.createImage(w, h);
                    img.getGraphics().drawImage(screen, -x, -y, 20);
                    return img;
                } catch (Exception err) { return null; }
        	}
                
        /**
         * Builds the zoomed view: a small crop around the cursor is magnified by s using
         * nearest-neighbour sampling. The crop sizes come out odd so the cursor pixel has a
         * centre; e.g. width 240 and s 4 give (236/4)/2*2+3 = 61 columns, scaled to 244.
         */
        public Image zoomImage(int s) {
                int cw = (width - 4)/s/2*2+3;
                // The crop height leaves out the header and footer bars, each
                // font_small_bold_Height tall.
                int ch = (height - font_small_bold_Height*2)/s/2*2+3;
                Image img = null;
                try {
                    img = Image.createImage(cw, ch);
                    Graphics g = img.getGraphics();
                    
                    g.setColor(0x222426);
                    g.fillRect(0, 0, cw+3, ch+3);
                    
                    // Places dispbuf so that the canvas centre (the cursor) lands on the crop
                    // centre; 0x14 is TOP|LEFT.
                    g.drawImage(dispbuf, cw/2-centerX, ch/2-centerY, 0x14);
                    
                    int csw = img.getWidth(), csh = img.getHeight();
                    int zw = cw*s, zh = ch*s;
                    int[] s_buff = new int[csw*csh];
                    img.getRGB(s_buff, 0, csw, 0, 0, csw, csh);

                    int[] z_buff = new int[zw*zh];
                    // Each target pixel reads source row y*csh/zh and column x*csw/zw, which is
                    // y/s and x/s, so every source pixel becomes an s by s block.
                    for (int y = 0; y < zh; y++)
                        for (int x = 0; x < zw; x++)
                            z_buff[(zw*y)+x] = s_buff[(csw*(y*csh/zh))+(x*csw/zw)];
                    
                    img = Image.createRGBImage(z_buff, zw, zh, true);
                    z_buff = null; s_buff = null; System.gc();
                    return img;
                } catch (Exception err) {
                    ZOOMSET = 0; 
                    System.gc();
                    return null;
                }
        }
        
        /**
         * Takes the RGB of the pixel under the cursor and gives every pixel of exactly that RGB
         * the alpha value, so 0 makes that colour transparent. screenW/screenH equal alscreen's
         * size here because onAlpha set them.
         */
        public void setAlpha(int alpha)
        	{
                int sw = screenW, sh = screenH;
                int[] s_buff = new int[sw*sh];
                alscreen.getRGB(s_buff, 0, sw, 0, 0, sw, sh);
                // Alpha bits are masked off so pixels match on colour alone, even after an earlier
                // alpha change.
                int c = s_buff[drawX+drawY*sw] & 0xffffff;
                for (int y = 0; y < sh; y++)
                	for (int x = 0; x < sw; x++)
                		{int i = x+y*sw; if ((s_buff[i]&0xffffff) == c)
                		s_buff[i] = (s_buff[i]&0xffffff)|(alpha<<24);}
                // Rebuilt with processAlpha true so the new alpha bytes are kept.
                alscreen = Image.createRGBImage(s_buff, sw, sh, true);
                s_buff = null; System.gc();
        	}
                
        /**
         * Enters alpha mode on a copy of the most relevant image: a previewed icon first, then a
         * frame, then an effect, else the picture. A running drawing tool is switched off first,
         * and the view is recentred on the copy.
         */
        public void onAlpha()
        	{
                if (painting)
                	{click = 0; scroltype = true;
                         painting = false; PAINTING = -1;}
        
                if (previcon) { alscreen = Image.createImage(srcicon); ALPHAMODE = 1;
                screenW = srcicon.getWidth(); screenH = srcicon.getHeight(); }
                else if (prevframe) { alscreen = Image.createImage(srcframe); ALPHAMODE = 2;
                screenW = srcframe.getWidth(); screenH = srcframe.getHeight(); }
                else if (preveffect) { alscreen = Image.createImage(srceffect); ALPHAMODE = 3;
                screenW = srceffect.getWidth(); screenH = srceffect.getHeight(); }
                else { alscreen = Image.createImage(screen); ALPHAMODE = 0;
                screenW = screen.getWidth(); screenH = screen.getHeight(); }
                // abort clears the preview flags; the copy was already taken, and ALPHAMODE
                // remembers where it came from.
                posX = centerX; posY = centerY; abort();
                alphamode = true;
        	}
                
        /**
         * Leaves alpha mode without keeping the edits; size and pan return to screen.
         */
        public void offAlpha()
        	{
                screenW = screen.getWidth(); screenH = screen.getHeight();
                posX = centerX; posY = centerY; alscreen = null;
                alphamode = false; System.gc();
        	}
                
        /**
         * Keeps the alpha edits: icon, frame and effect copies go back as previews so select can
         * place them. A copy of the picture goes to the clipboard, not into screen.
         */
        public void createAlpha()
        	{
                if (alscreen == null) return;
                if (ALPHAMODE == 1) { srcicon = Image.createImage(alscreen);
                previcon = true; }
                else if (ALPHAMODE == 2) { srcframe = Image.createImage(alscreen);
                prevframe = true; }
                else if (ALPHAMODE == 3) { srceffect = Image.createImage(alscreen);
                preveffect = true; }
                if (ALPHAMODE == 0) copybuf = Image.createImage(alscreen);
                screenW = screen.getWidth(); screenH = screen.getHeight();
                posX = centerX; posY = centerY; alscreen = null;
                alphamode = false; System.gc();
        	}
                
        /**
         * The captured square is lensW wide and starts lensR+1 left of and above the cursor, which
         * centres it because lensW = 2*(lensR+1). drawDisplay recaptures it every frame while
         * prevlens stays set.
         */
        public void setLens()
        	{
                lensW = (lensR+1) * 2;
                ImageEffects.initLens(lensR, lensW);
                lens = ImageEffects.imageLens(cutImage(drawX-lensR-1, drawY-lensR-1, lensW, lensW));
                prevlens = true;
        	}
        	
        public void setSoftpen()
        	{
                spenW = spenR*2+1;
        	}
        	
        /**
         * Copies the box between the last two mark points into the clipboard with transform 0, and
         * ends the marking tool.
         */
        public void copyBuf()
        	{
                // X1 and Y1 give the top-left corner whichever way the box was dragged.
                markX = X1(); markY = Y1(); markW = w1; markH = h1;
                copybuf = ImageProperty.rotateImage(screen, markX, markY, markW, markH, 0);
                mark = true; scroltype = true; painting = false;
        	}
                
        public void pasteBuf()
        	{
                // The clipboard becomes an icon preview at the cursor; draw later clears srcicon
                // while copybuf keeps its reference.
                if (copybuf != null) srcIcon(copybuf);
        	}
                
        public void clearBuf()
        	{
                if (copybuf != null) copybuf = null; markX = markY = -1;
                markW = markH = 0;
                mark = false;
        	}
        	
        /**
         * After copying, cutmark makes draw fill the marked region with light grey on the picture.
         */
        public void cutBuf()
        	{
                copyBuf();
                if (mark && copybuf != null) { cutmark = true;
                draw(gbuffer); }
        	}
        
        /**
         * Called every frame from drawDisplay while painting, so the point for the current click
         * follows the cursor and earlier points stay fixed. Example: with x1=10 fixed and the
         * cursor at x=30 on click 1, x2=30 and w1=20; points still ahead are kept at the cursor.
         */
        public void setPoints()
        	{
                if (click == 0) { x1 = drawX; y1 = drawY; x2 = drawX; y2 = drawY;
                x3 = drawX; y3 = drawY; x4 = drawX; y4 = drawY; w1 = 0; h1 = 0; r1 = 0; r2 = 0; }
                if (click == 1) { x2 = drawX; y2 = drawY; x3 = drawX; y3 = drawY;
                x4 = drawX; y4 = drawY; w1 = Math.abs(x1 - x2); h1 = Math.abs(y1 - y2);
                r1 = w1; r2 = h1; }
                if (click == 2) { x3 = drawX; y3 = drawY; x4 = drawX; y4 = drawY; }
                if (click == 3) { x4 = drawX; y4 = drawY; }
        	}
                
        /**
         * Left edge of the box spanned by points 1 and 2.
         */
        public int X1()
        	{
                if (x1 < x2) return x1; else return x2;
        	}
                
        /**
         * Top edge of the box spanned by points 1 and 2.
         */
        public int Y1()
        	{
                if (y1 < y2) return y1; else return y2;
        	}
                
        /**
         * Counts one more fixed point and commits the shape once the tool has all it needs: one
         * point for pen, soft pen, fill and colour change, two for line, box, arc, gradients and
         * mark, three for triangle and 3-point Bezier, four for 4-point Bezier. abort then sets
         * click back to 0 while keeping the tool active.
         */
        public void nextPoint()
        	{
                click++;
                // The fill starts from the cursor; VORTYPE 2 fills up to a border in thiscolor1,
                // otherwise the connected area of the colour under the cursor is recoloured.
                if (PAINTING == VORTEX && click == 1) { abort();
                if (VORTYPE == 2) VA_FAST(thiscolor1, thiscolor, drawX, drawY);
                else V_FAST(getPixel(drawX, drawY), thiscolor, drawX, drawY); }
                // Replaces that colour across the whole picture, not only the connected area.
                if (PAINTING == CHAINGECOL && click == 1)
                	{chaingeColor(getPixel(drawX, drawY), thiscolor); abort();}
                // With MARK equal to 0 this also applies when PAINTING is still 0 at start-up.
                if (PAINTING == MARK && click == 2) { copyBuf(); abort(); }
        	if (PAINTING == PEN && click == 1)
                	{draw(gbuffer); abort();}
        	if ((PAINTING == DRAWLINE || PAINTING == DRAWRECT
        	|| PAINTING == FILLRECT || PAINTING == DRAWARC
        	|| PAINTING == FILLARC || PAINTING == LINEARGRAD
                || PAINTING == RADIALGRAD || PAINTING == ROUNDGRAD)
                && click == 2) { draw(gbuffer); abort(); }
                if ((PAINTING == DRAWTRIANGLE || PAINTING == FILLTRIANGLE || PAINTING == BEZIER_3)
                && click == 3) { draw(gbuffer); abort(); }
        	if (PAINTING == BEZIER_4 && click == 4) { draw(gbuffer); abort(); }
        	if (PAINTING == SOFTPEN && click == 1)
                	{draw(gbuffer); abort();}
        	}
		
        /**
         * Converts a picture x to a canvas x; e.g. posX 120 and screenW 100 put picture x 0 at
         * canvas 70.
         */
        public int showX(int x)
        	{
                return posX-(screenW/2-x);
        	}
        	
        public int showY(int y)
        	{
                return posY-(screenH/2-y);
        	}
                
		/**
		 * Burns pending content into g, normally gbuffer, in picture coordinates. A newly loaded
		 * picture is drawn first, then the cut fill, then the active shape. Shapes are drawn only
		 * when no element commit is pending. Committed elements are drawn and their images
		 * released, and abort clears all flags. Alpha mode returns at once so screen stays
		 * untouched while the copy is edited.
		 */
		void draw(Graphics g)
		{
                if (alphamode) return;
                if (newimage && srcimage != null)
                	{g.drawImage(srcimage, screenW/2, screenH/2, 0x03);
                         newimage = false; srcimage = null;}
                if (cutmark)
                	{g.setColor(200, 200, 200); g.fillRect(markX, markY, markW, markH);
                         cutmark = false;}
                if (painting && !drawicon && !drawframe && !drawstring && !drawlens && !draweffect) { g.setColor(thiscolor);
                switch (PAINTING)
                	{
                	case 1: g.drawLine(x1, y1, x2, y2); break;
                	case 2: g.drawRoundRect(X1(), Y1(), w1, h1, arcrect1, arcrect2); break;
                	case 3: g.fillRoundRect(X1(), Y1(), w1, h1, arcrect1, arcrect2); break;
                	case 4: g.drawArc(X1(), Y1(), r1, r2, arcut1, arcut2); break;
                	case 5: g.fillArc(X1(), Y1(), r1, r2, arcut1, arcut2); break;
                	case 6: g.drawLine(x1, y1, x2, y2); g.drawLine(x3, y3, x2, y2); g.drawLine(x1, y1, x3, y3); break;
                	case 7: g.fillTriangle(x1, y1, x2, y2, x3, y3); break;
                	case 8: g.drawLine(x1, y1, x1, y1); break;
                	// A cubic with both control points at point 3, which gives a three-point
                	// curve.
                	case 9: drawBezier(g, x1, y1, x3, y3, x3, y3, x2, y2); break;
                	case 10: drawBezier(g, x1, y1, x3, y3, x4, y4, x2, y2); break;
                	case 13: g.drawImage(softpen, drawX, drawY, 0x03); break;
                    case 14: fillLinearGradient(g, thiscolor, thiscolor1, X1(), Y1(), w1, h1, gradtype); break;
                    case 15: fillRadialGradient(g, thiscolor, thiscolor1, X1(), Y1(), r1, r2, arcut1, arcut2); break;
            	    case 16: fillRoundGradient(g, thiscolor, thiscolor1, X1(), Y1(), r1, r2, arcrect1, arcrect2); break;
                	}}
                // The bitmap-font text is anchored HCENTER|BOTTOM (0x21); the system-font text is
                // anchored HCENTER|BASELINE (0x41).
                if (drawelement) { if (drawstring) { if (graphfont) midlet.drawString(g, srcstring, drawX, drawY, 0x21);
                else { g.setFont(Font.getFont(Font.FACE_SYSTEM, midlet.FONT_STYLE, midlet.FONT_SIZE));
                g.setColor(thiscolor); g.drawString(srcstring, drawX, drawY, 0x41); }}
                if (drawicon) { g.drawImage(srcicon, drawX, drawY, 0x03); srcicon = null; }
                if (drawframe) { g.drawImage(srcframe, screenW/2, screenH/2, 0x03); srcframe = null; }
                if (draweffect) { g.drawImage(srceffect, screenW/2, screenH/2, 0x03); srceffect = null; }
                if (drawlens) g.drawImage(lens, drawX, drawY, 0x03);
                abort(); }
                System.gc();
		}
		
        /**
         * Paints the canvas-sized layer dispbuf: background, the current image at posX/posY, then
         * previews of the shape in progress and of pending elements. Shape previews are drawn with
         * the same formulas as draw but shifted to canvas coordinates through showX/showY, so what
         * is shown matches what gets committed.
         */
        void drawDisplay(Graphics g)
        	{
                g.setColor(0x222426); g.fillRect(0, 0, width, height);
                if (alphamode) g.drawImage(alscreen, posX, posY, 0x03);
                else g.drawImage(screen, posX, posY, 0x03);
                // width/2-drawX equals posX-screenW/2, the canvas x of the picture's left edge, so
                // previews are clipped to the picture area.
                g.setClip(width/2-drawX, height/2-drawY, screenW, screenH);
                if (painting && !previcon && !prevframe && !prevstring && !prevlens && !preveffect)
                	{g.setColor(thiscolor); setPoints();
                	if (click > 0)
                		switch (PAINTING)
                			{
                			case 1: g.drawLine(showX(x1), showY(y1), showX(x2), showY(y2)); break;
                			case 2: g.drawRoundRect(showX(X1()), showY(Y1()), w1, h1, arcrect1, arcrect2); break;
                			case 3: g.fillRoundRect(showX(X1()), showY(Y1()), w1, h1, arcrect1, arcrect2); break;
                			case 4: g.drawArc(showX(X1()), showY(Y1()), r1, r2, arcut1, arcut2); break;
                			case 5: g.fillArc(showX(X1()), showY(Y1()), r1, r2, arcut1, arcut2); break;
                			case 6: g.drawLine(showX(x1), showY(y1), showX(x2), showY(y2)); g.drawLine(showX(x3), showY(y3), showX(x2), showY(y2)); g.drawLine(showX(x1), showY(y1), showX(x3), showY(y3)); break;
                			case 7: g.fillTriangle(showX(x1), showY(y1), showX(x2), showY(y2), showX(x3), showY(y3)); break;
                			case 8: g.drawLine(showX(x1), showY(y1), showX(x1), showY(y1)); break;
                			case 9: drawBezier(g, showX(x1), showY(y1), showX(x3), showY(y3), showX(x3), showY(y3), showX(x2), showY(y2)); break;
                			case 10: drawBezier(g, showX(x1), showY(y1), showX(x3), showY(y3), showX(x4), showY(y4), showX(x2), showY(y2)); break;
                			case 14: fillLinearGradient(g, thiscolor, thiscolor1, showX(X1()), showY(Y1()), w1, h1, gradtype); break;
                            case 15: fillRadialGradient(g, thiscolor, thiscolor1, showX(X1()), showY(Y1()), r1, r2, arcut1, arcut2); break;
                    	    case 16: fillRoundGradient(g, thiscolor, thiscolor1, showX(X1()), showY(Y1()), r1, r2, arcrect1, arcrect2); break;
                			}
                        // The soft pen is a kernel-filtered copy of the (2R+1) square around the
                        // cursor, drawn at the canvas centre over the cursor; click 1 in nextPoint
                        // commits it through draw.
                        if (painting && PAINTING == SOFTPEN) { softpen = ImageEffects.core(cutImage(drawX-spenR, drawY-spenR, spenW, spenW), CORE_SOFPEN); g.drawImage(softpen, centerX, centerY, 0x03); }
                	// The selection box is drawn solid black and then dotted white so it shows on
                	// both light and dark pictures.
                	if (PAINTING == MARK && click != 0)
                		{g.setColor(0, 0, 0); g.drawRect(showX(X1()), showY(Y1()), w1, h1);
                		g.setStrokeStyle(Graphics.DOTTED); g.setColor(0xffffff);
                		g.drawRect(showX(X1()), showY(Y1()), w1, h1);
                		g.setStrokeStyle(Graphics.SOLID);}
                	}
                // Text, icon and lens previews are drawn at the canvas centre because the cursor
                // sits there; frame and effect previews are drawn at posX/posY to line up with the
                // picture.
                if (prevstring) { if (graphfont) { midlet.setColor(thiscolor); midlet.drawString(g, srcstring, width/2, height/2, 0x21); } else { g.setFont(Font.getFont(Font.FACE_SYSTEM, midlet.FONT_STYLE, midlet.FONT_SIZE));
                g.setColor(thiscolor); g.drawString(srcstring, width/2, height/2, 0x41); }}
                if (previcon) g.drawImage(srcicon, width/2, height/2, 0x03);
                if (prevframe) g.drawImage(srcframe, posX, posY, 0x03);
                if (preveffect) g.drawImage(srceffect, posX, posY, 0x03);
                // The lens is recaptured every frame so it shows whatever lies under the moving
                // cursor.
                if (prevlens) { lens = ImageEffects.imageLens(cutImage(drawX-lensR-1, drawY-lensR-1, lensW, lensW));
                g.drawImage(lens, width/2, height/2, 0x03); }
                g.setClip(0, 0, width, height);
        	}
        	
        /**
         * Builds the whole frame in dshot first and shows it with one draw, so the screen never
         * shows a half-drawn frame.
         */
        public void paint(Graphics g)
        	{
        	spaint(gdshot);
        	g.drawImage(dshot, 0, 0, 0x14);
        	}
        	
        /**
         * Draws one full frame onto g. drawX/drawY are the picture pixel under the cursor: with
         * screenW 100 and posX at centerX it is 50, and panning posX by +10 gives 40. Then it adds
         * the main view, bars, colour boxes, palette, cursor or wait frame, progress bar, menu,
         * browser and status text in that order.
         */
        public void spaint(Graphics g)
        	{inPaint = true; drawX = screenW/2-(posX-centerX);
                drawY = screenH/2-(posY-centerY);
                g.setColor(0x222426); g.fillRect(0, 0, width, height);
                drawDisplay(dbuffer);
                g.setColor(0x656565);
                // With zoom on, the magnified crop replaces dispbuf; otherwise dispbuf is drawn
                // with a frame one pixel outside the picture.
                if (ZOOMSET > 0) g.drawImage(zoomImage(ZOOMSET), width/2, height/2, 0x03);
                else { g.drawImage(dispbuf, width/2, height/2, 0x03); g.drawRect(width/2-drawX-1, height/2-drawY-1, screenW+1, screenH+1); }
                g.setColor(0x656565); g.drawRect(1, font_small_bold_Height-1, width-3, height-font_small_bold_Height*2);
                g.setColor(0xcecbce); g.drawLine(0, 0, 0, height); g.drawLine(width-1, 0, width-1, height);
                // Header and footer bars in opposite gradient directions, each
                // font_small_bold_Height tall.
                drawGradient(g, 0, 0, width, font_small_bold_Height, 0x000000, 0xcecece);
                drawGradient(g, 0, height-font_small_bold_Height, width, font_small_bold_Height+1, 0xcecece, 0x000000);
                if (painting)
        		{
        		// Right box shows the secondary colour, left box the primary.
        		if (PAINTING != MARK)
        			{g.setColor(thiscolor1); g.fillRect(width-24, 2, 20, font_small_bold_Height-4);
                		g.setColor(thiscolor); g.fillRect(width-48, 2, 20, font_small_bold_Height-4);
                		g.setColor(0xcecbce); g.drawRect(width-24, 2, 20, font_small_bold_Height-4);
                		g.drawRect(width-48, 2, 20, font_small_bold_Height-4);
        			if (scroltype != true) { g.setStrokeStyle(Graphics.DOTTED); g.setColor(0x4e4b4e);
    				g.drawRect(width-24, 2, 20, font_small_bold_Height-4);
    				g.drawRect(width-48, 2, 20, font_small_bold_Height-4);
    				g.setStrokeStyle(Graphics.SOLID); }
                            // 0x8|0x10 is RIGHT|TOP; the label marks boundary-fill mode.
                            if (PAINTING == VORTEX && VORTYPE == 2) g.drawString("VA", width-54, 0, 0x8|0x10);
                        }
        		}
                if (setpalette) palette.drawPalette(g, width-7, font_small_bold_Height+5);
                // Frame waitindex of the strip starts at x = frame height * waitindex, because
                // each frame is a square as wide as the strip is high.
                if (saving || encoding) g.drawRegion(waitimg, waitimg.getHeight()*waitindex, 0, waitimg.getHeight(), waitimg.getHeight(), 0, centerX, centerY, 0x03);
                else
                	{g.setClip(2, font_small_bold_Height, width-4, height-font_small_bold_Height*2-2);
                	 g.setStrokeStyle(Graphics.DOTTED);
                	if (invers != true)
        			{
                                // Soft pen shows its outline and zoom shows a box of ZOOMSET
                                // pixels, the size of one magnified picture pixel; otherwise the
                                // cursor image is drawn.
                                if (PAINTING == SOFTPEN) { g.setColor(0xffffff); g.drawRect(centerX-spenRZ-1, centerY-spenRZ-1, spenWZ, spenWZ); }
                                else if (ZOOMSET > 0) { g.setColor(0xffffff); g.drawRect(width/2-ZOOMSET/2, height/2-ZOOMSET/2, ZOOMSET, ZOOMSET); }
                                else g.drawImage(cursor, width/2, height/2, 0x03);
                        }
                        else
                                {
                                if (PAINTING == SOFTPEN) { g.setColor(0x000000); g.drawRect(centerX-spenRZ, centerY-spenRZ, spenWZ, spenWZ); }
                                else if (ZOOMSET > 0) { g.setColor(0x000000); g.drawRect(width/2-ZOOMSET/2, height/2-ZOOMSET/2, ZOOMSET, ZOOMSET); }
                                else g.drawImage(cursor1, width/2, height/2, 0x03);
                                }
                        g.setClip(0, 0, width, height);
                        g.setStrokeStyle(Graphics.SOLID);
                        }
                // Drawn after the picture and cursor so it stays on top; pbpos is a percentage.
                if (progressbar) progressBar(g);
                if (menumode == 0) editormenu.drawMenu(g, showmenu);
                if (menumode == 1) itemsmenu.drawMenu(g, showmenu);
                if (menumode == 2) effectmenu.drawMenu(g, showmenu);
                if (menumode == 3) mainmenu.drawMenu(g, showmenu);
                if (menumode == 4) rotatemenu.drawMenu(g, showmenu);
                if (menumode == 5) toolsmenu.drawMenu(g, showmenu);
                if (menumode == 6) savemenu.drawMenu(g, showmenu);
                if (menumode == 7) editmenu.drawMenu(g, showmenu);
                if (menumode == 8) paintmenu.drawMenu(g, showmenu);
                if (menumode == 9) fastbufmenu.drawMenu(g, showmenu);
                if (menumode == 10) zoommenu.drawMenu(g, showmenu);
                if (menumode == 11) toolitemenu.drawMenu(g, showmenu);
                if (fileexplo)
        			{g.setFont(small_italic_bold_Font); g.setColor(0x656565);
        			// ARGB backdrop drawn with processAlpha true behind the browser; drawAlpha
        			// places it at the browser's own x 5 and y browser_board.
        			drawAlpha(g, width-10, height-browser_board*2, 0xA0000000);
        			fb.fileBrowser(g, 5, browser_board, width-10, height-browser_board*2);
				g.drawRect(5, browser_board, width-10, height-browser_board*2); }
				g.setFont(small_bold_Font); g.setColor(0xeeeeee);
        			// Position is the picture pixel under the cursor, shown 1-based through
        			// coordFrom.
        			g.drawString("Pos:"+Integer.toString(drawX+coordFrom)+"x"+Integer.toString(drawY+coordFrom), 2, 0, 0x14);
        			// The left soft-key label follows the mode: confirm in alpha mode, draw when a
        			// shape or element is pending, paint, mark or copy for the tool stages; menus
        			// and the browser show select and cancel.
        			if (!showmenu && !fileexplo)
        				{if (alphamode)
        					{g.drawString(midlet.lng.getString(Language.TXT_ADJUST_OK), 2, height, 0x24);
                                                 g.drawString("Alpha:".concat(Integer.toString(valAlpha)), width-2, 0, 0x18);}
        				else
        				if ((painting && click > 0 && PAINTING != MARK)
        				|| previcon || prevstring || prevframe || preveffect || prevlens) g.drawString(midlet.lng.getString(Language.TXT_LS_DRAW), 2, height, 0x24);
        				else if (painting && click == 0 && PAINTING != MARK) g.drawString(midlet.lng.getString(Language.TXT_LS_PAINT), 2, height, 0x24);
        				else if (painting && PAINTING == MARK && click == 0) g.drawString(midlet.lng.getString(Language.TXT_MENU_MARK), 2, height, 0x24);
        				else if (painting && PAINTING == MARK && click == 1) g.drawString(midlet.lng.getString(Language.TXT_MENU_COPY), 2, height, 0x24);
        				g.drawString(midlet.lng.getString(Language.TXT_RS_MENU), width-2, height, 0x28);
        				}
        			else
        				{g.drawString(midlet.lng.getString(Language.TXT_LS_SELECT), 2, height, 0x24);
                                g.drawString(midlet.lng.getString(Language.TXT_RS_CANCEL), width-2, height, 0x28);}
        			g.setFont(medium_Font); inPaint = false;
        	}
        	
        /**
         * Fills a vertical gradient one line per row. Each channel is kept in fixed point with 8
         * fractional bits (value*256) so small per-row steps add up: from 0x000000 to 0xcecece
         * over height 12 the red step is 206*256/12 = 4394, about 17.2 per row. The loop stops
         * before yto, so height-1 rows are drawn. The width and height parameters hide the fields
         * of the same name.
         */
        public void drawGradient(Graphics g, int x, int y, int width, int height, int color0, int color1)
        	{
		int r0 = (color0 >> 8) & 0xff00, r1 = ((color1 >> 8) & 0xff00)
		- r0, g0 = color0 & 0xff00, g1 = (color1 & 0xff00) - g0, b0 = (color0 << 8) & 0xff00,
		b1 = ((color1 << 8) & 0xff00) - b0, xto = x + width - 1, yto = y
		+ height - 1;
        	for (int yi = y; yi < yto; yi++)
        		{g.setColor((r0 & 0xff00) << 8 | ((g0 & 0xff00) | (b0 >> 8)));
			g.drawLine(x, yi, xto, yi); r0 += r1 / height; g0 += g1 / height;
			b0 += b1 / height;}
        	}
        	
        /**
         * Fills concentric arcs shrinking by 2 pixels per pass and moving in by 1. Colour uses
         * pass = current height over max = starting height, so the outer ring is `to` and inner
         * rings move toward `from`; height 10 gives ratios 1, 0.8, 0.6, 0.4, 0.2. The Graphics
         * colour is restored at the end.
         */
        public void fillRadialGradient(Graphics g, int from, int to, int x, int y, int w, int h, int a, int b)
        	{
            int r0 = (from >> 16) & 0xFF;
            int g0 = (from >> 8) & 0xFF;
            int b0 = from & 0xFF;
            int r1 = (to >> 16) & 0xFF;
            int g1 = (to >> 8) & 0xFF;
            int b1 = to & 0xFF;
            int argb = g.getColor();
            int hb = h;
            while (w > 0 && h > 0) {
                g.setColor(updateGradientColor(r0, g0, b0, r1, g1, b1, hb, h));
                g.fillArc(x, y, w, h, a, b);
                w -= 2; h -= 2;
                x++; y++;
            }
            g.setColor(argb);
        	}
        
        /**
         * Interpolates each channel separately and packs them into 0xRRGGBB with no alpha.
         */
        int updateGradientColor(int r0, int g0, int b0, int r1, int g1, int b1, int max, int pass)
        	{
            int argb;
            int r2 = calculateGradientChannel(r0, r1, max, pass);
            int g2 = calculateGradientChannel(g0, g1, max, pass);
            int b2 = calculateGradientChannel(b0, b1, max, pass);
            argb = (r2 << 16) & 0xff0000;
            argb = argb | ((g2 << 8) & 0xff00);
            argb = argb | (b2 & 0xff);
            return argb;
        	}

    	/**
    	 * Linear interpolation from cbegin toward cend by pass/max: 0 to 200 with pass 3 of 10
    	 * gives 60. Equal ends return at once, before the division.
    	 */
    	int calculateGradientChannel(int cbegin, int cend, int max, int pass)
    		{
            if (cbegin == cend) {
                return cbegin;
            }
            int sub = Math.abs(cbegin - cend);
            int add = (int)(sub * ((float)pass / max));
            if (cbegin > cend) {
                return cbegin - add;
            } else {
                return cbegin + add;
            }
        	}
                
    /**
     * Draws one line per column (dir true) or per row; step i uses ratio i/w or i/h, so the first
     * line is exactly `from` and the last stops one step short of `to`. Lines run from y to y+h or
     * x to x+w, so they span one pixel more than the box. The Graphics colour is restored at the
     * end.
     */
    public void fillLinearGradient(Graphics g, int from, int to, int x, int y, int w, int h, boolean dir)
        	{
            int r0 = (from >> 16) & 0xFF;
            int g0 = (from >> 8) & 0xFF;
            int b0 = from & 0xFF;
            int r1 = (to >> 16) & 0xFF;
            int g1 = (to >> 8) & 0xFF;
            int b1 = to & 0xFF;
            int argb = g.getColor();
            if (dir) {
                for(int i=0; i<w; i++) {
                    g.setColor(updateGradientColor(r0, g0, b0, r1, g1, b1, w, i));
                    g.drawLine(x+i, y, x+i, y+h);
                }
            } else {        
                for(int i=0; i<h; i++) {
                    g.setColor(updateGradientColor(r0, g0, b0, r1, g1, b1, h, i));
                    g.drawLine(x, y+i, x+w, y+i);
                }
            }
            g.setColor(argb);
        	}

    /**
     * Same as fillRadialGradient but with shrinking rounded rectangles whose corner arcs are a by
     * b.
     */
    public void fillRoundGradient(Graphics g, int from, int to, int x, int y, int w, int h, int a, int b)
        	{            
            int r0 = (from >> 16) & 0xFF;
            int g0 = (from >> 8) & 0xFF;
            int b0 = (from) & 0xFF;
            int r1 = (to >> 16) & 0xFF;
            int g1 = (to >> 8) & 0xFF;
            int b1 = (to) & 0xFF;
            int argb = g.getColor();
            int hb = h;
            while(w > 0 && h > 0) {
                g.setColor(updateGradientColor(r0, g0, b0, r1, g1, b1, hb, h));
                g.fillRoundRect(x, y, w, h, a, b);
                w -= 2; h -= 2;
                x++; y++;
            }
            g.setColor(argb);
        	}
        	
        /**
         * Fills an array with one ARGB value and draws it with processAlpha true, so the colour's
         * alpha byte blends with what lies below; the position is fixed to the browser box corner.
         */
        public void drawAlpha(Graphics g, int w, int h, int color)
        	{
                int[] s_buff = new int[w*h];
                for (int i = 0; i < s_buff.length; i++)
                	s_buff[i] = color;
                g.drawRGB(s_buff, 0, w, 5, browser_board, w, h, true);
        	}
                
        /**
         * Draws a cubic Bezier from (x1,y1) to (x4,y4) with control points 2 and 3 as a chain of
         * lines. Without a fixed count, the number of segments is about half the Manhattan length
         * of the control polygon: a length of 100 gives about 50. A length of 0 or 1 gives 0
         * points, which draws a single point at the start. The parameters hide the x1..y4 fields.
         */
        public void drawBezier(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4)
        	{
            int i; double t; int oldx, oldy, nx = 0, ny = 0, points;
            if(beziermode != true) { int len = 0; len = Math.abs(x2-x1)+Math.abs(y2-y1)+Math.abs(x2-x3)+Math.abs(y2-y3)+
            Math.abs(x3-x4)+Math.abs(y3-y4); points = (int)(1/(2/(double)len)); }
            else points = bezierpoints;
            double deltat = 1.0 / points; oldx = x1; oldy = y1;
            if (points == 0) { g.drawLine(oldx, oldy, x1, y1); return; }
            // t runs from 1/points to 1; each point uses the cubic Bernstein weights and is joined
            // to the previous one.
            for(i = 1; i <= points; i++)
            	{t = i * deltat;
            	double b1 = (1 - t) * (1 - t) * (1 - t);
                double b2 = 3 * t * (1 - t) * (1 - t);
                double b3 = 3 * t * t * (1 - t);
                double b4 = t * t * t;
                double px = b1 * x1 + b2 * x2 + b3 * x3 + b4 * x4;
                double py = b1 * y1 + b2 * y2 + b3 * y3 + b4 * y4;
                nx = (int)px; ny = (int)py; g.drawLine(oldx, oldy, nx, ny);
                oldx = nx; oldy = ny; }
        	}
        	
        /**
         * The track is width-18 pixels and the filled part pbpos*track/100; e.g. width 240 and
         * pbpos 50 fill 111 of 222.
         */
        public void progressBar(Graphics g)
        	{
            int pblenght = width-18;
            g.setColor(0x222426); g.fillRect(5, font_small_bold_Height*2, width-11, 15);
            g.setColor(0x656565); g.drawRect(5, font_small_bold_Height*2, width-11, 15);
            drawGradient(g, 10, font_small_bold_Height*2+5, pblenght, 7, 0x002800, 0x005a00);
            drawGradient(g, 10, font_small_bold_Height*2+5, pbpos*pblenght/100, 7, 0x00ff00, 0x004600);
            g.setColor(0x656565); g.drawRect(9, font_small_bold_Height*2+4, pblenght, 7);
        	}
                
        // scanline flood fill: repaints the area of fromColor around the point with toColor
        public int V_FAST(int fromColor, int toColor, int xPos, int yPos)
        	{stackTop = 0; int lx, ltek; int c = getPixel(xPos, yPos);
             // The pre-check also means that fromColor equal to toColor does nothing, so the loop
             // cannot repaint the same pixels forever.
             if ((c != toColor) && (c == fromColor))
             	{gor_max = screenW; ver_max = screenH; stk_max = gor_max + ver_max;
             	 stackCoords = new int[2][stk_max];
             	 if (Push_Stk(xPos, yPos) != 0) return -1;
        	     while (stackTop > 0)
        	     	{if (Pop_Stk()!=0) return 2;
        	     	 lx=xtek-1; ltek=xtek; int here = 1;
	     		 while (here==1)
	     		 	{c = getPixel(ltek, ytek); if ((c != toColor)
	     		 	&& (c == fromColor) && (ltek < gor_max))
	     		 		{putPixel(ltek, ytek, toColor); if (ltek<gor_max-1) ltek++;}
	                        else here=0;}
	                        here=1; while (here==1)
	                        	{c=getPixel(lx, ytek); if ((c != toColor)
	                        	&& (c == fromColor) && (lx >= 0))
	                        		{putPixel(lx, ytek, toColor); if (lx>0) lx--;}
	                                else here=0;}
	                        // The else branch also runs after a successful scan below, because the
	                        // first condition is then false; so both neighbouring rows are seeded,
	                        // and only a push overflow returns early.
	                        if ((ytek<ver_max-1)&&(vSearch(ytek+1, lx+1, ltek, fromColor, toColor)!=0)) return 1;
	                        else if ((ytek>0)&&(vSearch(ytek-1, lx+1, ltek, fromColor, toColor)!=0)) return 1;}
             	 stackCoords = null; return 0;}
       	     else return 3;
        	}
        
        /**
         * Returns 0 on success; when full, the stack is emptied and -1 is returned, which makes
         * the callers stop.
         */
        public int Push_Stk(int x, int y)
        	{if (stackTop < stk_max)
        		{stackCoords[0][stackTop] = x; stackCoords[1][stackTop] = y; stackTop++; return 0;}
        	 else {stackTop = 0; return -1;}
        	}

        /**
         * Pops into xtek/ytek; returns 1 when empty.
         */
        public int Pop_Stk()
        	{if (stackTop > 0) {stackTop--; ytek=stackCoords[1][stackTop];
        		xtek=stackCoords[0][stackTop]; return 0;}
        	 else {stackTop = 0; return 1;}
        	}
            
        /**
         * Scans row ytek from lx to ltek, the span just painted on the row beside it. For each run
         * of fromColor pixels it pushes one seed at the run's last pixel, or at ltek when the run
         * reaches it still matching. Then it skips non-matching pixels to the next run. Returns -1
         * when a push overflows.
         */
        int vSearch(int ytek , int lx, int ltek, int fromColor, int toColor)
        	{int xtek, c, c1, menerus;
            xtek=lx;
        	while (xtek<=ltek)
        	{
        		for(c1=xtek; (c=getPixel(c1, ytek))==fromColor && c!=toColor && c1<ltek && c1<gor_max; c1++);
	            if (c1!=xtek)
	    		 	{menerus=c1; if (!((c1==ltek)&&(c==fromColor)&&(c!=toColor))) menerus--;
                             if (Push_Stk(menerus, ytek)!=0) {stackTop = 0; return -1;}}
	            menerus=c1; while ((!((c=getPixel(c1, ytek))==fromColor)||(c==toColor)) && c1<ltek && c1<gor_max) c1++;
	
	            if (c1==menerus) xtek=c1+1;
	            else xtek=c1;
	        }
	        return 0;
        	}
        	
        // flood fill bounded by fromColor: repaints everything up to that border with toColor
        public int VA_FAST(int fromColor, int toColor, int xPos, int yPos)
        	{stackTop = 0; int lx, ltek; int c = getPixel(xPos, yPos);
             if ((c != toColor) && (c != fromColor))
             	{gor_max = screenW; ver_max = screenH; stk_max = gor_max + ver_max;
             	 stackCoords = new int[2][stk_max];
             	 if (Push_Stk(xPos, yPos) != 0) return -1;
        	     while (stackTop > 0)
        	     	{if (Pop_Stk()!=0) return 2;
        	     	 lx=xtek-1; ltek=xtek; int here = 1;
	     		 while (here==1)
	     		 	{c = getPixel(ltek, ytek); if ((c != toColor)
	     		 	&& (c != fromColor) && (ltek < gor_max))
	     		 		{putPixel(ltek, ytek, toColor); if (ltek<gor_max-1) ltek++;}
	                        else here=0;}
	                        here=1; while (here==1)
	                        	{c=getPixel(lx, ytek); if ((c != toColor)
	                        	&& (c != fromColor) && (lx >= 0))
	                        		{putPixel(lx, ytek, toColor); if (lx>0) lx--;}
	                                else here=0;}
	                        if ((ytek<ver_max-1)&&(vaSearch(ytek+1, lx+1, ltek, fromColor, toColor)!=0)) return 1;
	                        else if ((ytek>0)&&(vaSearch(ytek-1, lx+1, ltek, fromColor, toColor)!=0)) return 1;}
             	 stackCoords = null; return 0;}
       	     else return 3;
        	}
        	
        /**
         * Counterpart of vSearch for VA_FAST: runs are made of pixels that are neither border nor
         * toColor.
         */
        int vaSearch(int ytek , int lx, int ltek, int fromColor, int toColor)
        	{int xtek, c, c1, menerus;
            xtek=lx;
        	while (xtek<=ltek)
        		{for(c1=xtek; !((c=getPixel(c1, ytek))==fromColor)
        		&& !(c==toColor) && c1<ltek && c1<gor_max; c1++);
	            	if (c1!=xtek)
	    		 	{menerus=c1; if (!((c1==ltek)&&!((c==fromColor)||(c==toColor)))) menerus--;
                             if (Push_Stk(menerus, ytek)!=0) {stackTop = 0; return -1;}}
	            	menerus=c1; while ((((c=getPixel(c1, ytek))==fromColor)||(c==toColor)) && c1<ltek && c1<gor_max) c1++;
	            	if (c1==menerus) xtek=c1+1;
	            	else xtek=c1;
	            	}
	        return 0;
        	}

        /**
         * Returns the RGB at (x,y) with alpha masked off so it compares with plain 0xRRGGBB
         * colours; coordinates outside the picture return 0.
         */
        int getPixel(int x, int y)
        	{
        	if (x >= 0 && x < screenW && y >= 0 && y < screenH)
        		{ screen.getRGB(pixels, 0, screenW, x, y, 1, 1);
        	return pixels[0]&0xffffff; }
        	else return 0;
        	}

        /**
         * Draws a one-pixel line on the picture; the Graphics clip drops points outside it.
         */
        void putPixel(int x, int y, int color)
        	{
        	gbuffer.setColor(color);
				gbuffer.drawLine(x, y, x, y);
        	}
        
        /**
         * Replaces every pixel of exactly fromColor in the picture, whether connected or not,
         * reading each pixel with getPixel; equal colours return at once.
         */
        public void chaingeColor(int fromColor, int toColor) {
            if (fromColor == toColor)
                return;
            gor_max = screenW;
            ver_max = screenH;
            for (int xw = 0; xw < gor_max; xw++)
                for (int yw = 0; yw < ver_max; yw++)
                    if (getPixel(xw, yw) == fromColor)
                        putPixel(xw, yw, toColor);
        }

        /**
         * Selects which menu is shown by matching the object identity; an unknown object leaves
         * menumode as it was.
         */
        public void setCurrent(Object item) {
            if (item == editormenu) menumode = 0;
            if (item == itemsmenu) menumode = 1;
            if (item == effectmenu) menumode = 2;
            if (item == mainmenu) menumode = 3;
            if (item == rotatemenu) menumode = 4;
            if (item == toolsmenu) menumode = 5;
            if (item == savemenu) menumode = 6;
            if (item == editmenu) menumode = 7;
            if (item == paintmenu) menumode = 8;
            if (item == fastbufmenu) menumode = 9;
            if (item == zoommenu) menumode = 10;
            if (item == toolitemenu) menumode = 11;
        }

    /**
     * Held keys repeat through keyPressed, except keys whose press toggles or confirms something.
     * With a tool active, * picks the colour under the cursor into the primary slot, and 0 opens
     * the midlet's colour chooser seeded with thiscolor.
     */
    public void keyRepeated(int keyCode) {
        if (keyCode != Canvas.KEY_STAR && keyCode != Canvas.KEY_POUND && keyCode != Canvas.KEY_NUM0 && !midlet.BACK_KEY(keyCode) && !midlet.LEFT_SOFT_KEY(keyCode) && !midlet.RIGHT_SOFT_KEY(keyCode) && !midlet.CLEAR_KEY(keyCode) && getGameAction(keyCode) != Canvas.FIRE)
            keyPressed(keyCode);

        if (keyCode == Canvas.KEY_STAR && painting)
            stringColor(getPixel(drawX, drawY));
        if (keyCode == Canvas.KEY_NUM0 && painting) {
            setpalette = false;
            midlet.changeColor(thiscolor);
        }
    }

        /**
         * Pans or moves the palette cursor for held direction keys. curX/curY are computed before
         * any move, so the scroll wrap tests use the position at the start of the call. Menus and
         * the browser block this, and keyp[4] chooses the keyp flags instead of getKeyStates.
         */
        public void processKeyState()
        	{curX = screenW/2-(posX-centerX);
                 curY = screenH/2-(posY-centerY);
                 int key = getKeyStates();
                 if (!(fileexplo || showmenu) && !keyp[4])
                 	{
                        if ((key & GameCanvas.UP_PRESSED) != 0)
               			{
                       		if (setpalette) palette.moveUp();
                       		else if (scroltype) scrollUp();
               			}
                        if ((key & GameCanvas.DOWN_PRESSED) != 0)
               			{
                       		if (setpalette) palette.moveDown();
                       		else if (scroltype) scrollDown();
               			}
                        if ((key & GameCanvas.LEFT_PRESSED) != 0)
               			{
                       		if (setpalette) palette.moveLeft();
                       		else if (scroltype) scrollLeft();
               			}
                        if ((key & GameCanvas.RIGHT_PRESSED) != 0)
               			{
                       		if (setpalette) palette.moveRight();
                       		else if (scroltype)	scrollRight();
               			}
                       	}
                 else if (!(fileexplo || showmenu))
                 	{
                        // key states tracked by keyPressed/keyReleased
                        if (keyp[0])
               			{
                       		if (setpalette) palette.moveUp();
                       		else if (scroltype) scrollUp();
               			}
                        if (keyp[1])
               			{
                       		if (setpalette) palette.moveDown();
                       		else if (scroltype) scrollDown();
               			}
                        if (keyp[2])
               			{
                       		if (setpalette) palette.moveLeft();
                       		else if (scroltype) scrollLeft();
               			}
                        if (keyp[3])
               			{
                       		if (setpalette) palette.moveRight();
                       		else if (scroltype) scrollRight();
               			}
                       	}
        	 }
                 
        /**
         * Clears the held flag for a direction, matching either the number key or the game action.
         */
        public void keyReleased(int keyCode)
        	{
                if (keyCode == Canvas.KEY_NUM2
                || getGameAction(keyCode) == Canvas.UP) keyp[0] = false;
                if (keyCode == Canvas.KEY_NUM8
                || getGameAction(keyCode) == Canvas.DOWN) keyp[1] = false;
                if (keyCode == Canvas.KEY_NUM4
                || getGameAction(keyCode) == Canvas.LEFT) keyp[2] = false;
                if (keyCode == Canvas.KEY_NUM6
                || getGameAction(keyCode) == Canvas.RIGHT) keyp[3] = false;
                 }
				 
		/**
		 * Checks soft, clear, back and fire keys before game actions and number keys, so a key
		 * mapped to both is handled as the first match. Up and down go through moveUp/moveDown,
		 * which also drive menus and the browser. Left and right only pan, and only step by step.
		 */
		protected void keyPressed(int keyCode)
        	{
        	// In alpha mode, outside the menu, the left soft key keeps the alpha edits through
        	// createAlpha instead of selecting.
        	if (midlet.LEFT_SOFT_KEY(keyCode)) { if (alphamode && !showmenu) createAlpha(); else select(); }
                else if (midlet.RIGHT_SOFT_KEY(keyCode))
        				{if (fileexplo) fileexplo = false;
                                        else if (!showmenu) showmenu = true;
        				else showmenu = false; menumode = 0;}
                else if (midlet.CLEAR_KEY(keyCode)) { abort(); }
                else if (midlet.BACK_KEY(keyCode)) { back(); }
                else if (getGameAction(keyCode) == Canvas.FIRE) { select(); }
                else if (getGameAction(keyCode) == Canvas.UP) { keyp[0] = true; moveUp(); }
                else if (getGameAction(keyCode) == Canvas.DOWN) { keyp[1] = true; moveDown(); }
                else if (getGameAction(keyCode) == Canvas.RIGHT)
                	{ keyp[3] = true; if (!scroltype && painting && !setpalette && !showmenu && !fileexplo) scrollRight(); }
                else if (getGameAction(keyCode) == Canvas.LEFT)
                	{ keyp[2] = true; if (!scroltype && painting && !setpalette && !showmenu && !fileexplo) scrollLeft(); }
                else switch(keyCode)
                	{
                case Canvas.KEY_NUM2: moveUp(); break;
                case Canvas.KEY_NUM8: moveDown(); break;
                // While painting, * swaps primary and secondary colours; otherwise it acts as
                // select.
                case Canvas.KEY_STAR: if (painting)
                						{if (revcol != true) revcol = true;
                                                                else revcol = false;
                                                                revCol();}
                                      else select();
                                      break;
                case Canvas.KEY_NUM0: if ((painting || prevstring) && !fileexplo && !showmenu)
                                      {
                                      if (setpalette != true) setpalette = true;
                                      else setpalette = false;}
                                      break;
                // While painting, # switches between continuous and stepwise panning; otherwise it
                // works like the right soft key, and menumode returns to 0 in every case.
                case Canvas.KEY_POUND: if (painting)
                						{if (scroltype != true) scroltype = true;
                                                                else scroltype = false;}
                                       else if (fileexplo) fileexplo = false;
                                            else if (!showmenu) showmenu = true;
                                       	    else showmenu = false;
                                       	    menumode = 0;
                                       	    break;
            	case Canvas.KEY_NUM5: select(); break;
            	// Keys 1 and 3 change tool settings while painting; in lens or alpha mode they
            	// shrink or grow the lens or alpha value instead. The break inside the braces
            	// leaves the switch before valueDown/valueUp.
            	case Canvas.KEY_NUM1: if (!prevlens && !alphamode) { if (painting) keyAction1(); break; } valueDown(); break;
            	case Canvas.KEY_NUM3: if (!prevlens && !alphamode) { if (painting) keyAction3(); break; } valueUp(); break;
            	case Canvas.KEY_NUM7: if (painting) keyAction7(); else back(); break;
            	case Canvas.KEY_NUM9: if (painting) keyAction9(); else abort(); break;
            	default: break;
        	}}

    /**
     * Moving posY down shifts the cursor up the picture; from row 0 it wraps to the last row: with
     * screenH 100, posY becomes centerY-49, so curY = 50+49 = 99.
     */
    void scrollUp() {
            posY += step;
            if (curY < 1 - edgeMargin) {
                posY = height / 2 - screenH / 2 + 1;
            }
        }

        /**
         * Moving posY up shifts the cursor down; past the bottom it wraps to row 0, since posY =
         * centerY+screenH/2 gives curY 0.
         */
        void scrollDown() {
            posY -= step;
            if (curY > screenH - 2 + edgeMargin) {
                posY = height / 2 + screenH / 2;
            }
        }

        /**
         * Moves the cursor left; from column 0 it wraps to the last column, as in scrollUp.
         */
        void scrollLeft() {
            posX += step;
            if (curX < 1 - edgeMargin) {
                posX = width / 2 - screenW / 2 + 1;
            }
        }

        /**
         * Moves the cursor right; at the last column it wraps to column 0.
         */
        void scrollRight() {
            posX -= step;
            if (curX >= screenW - 1 + edgeMargin) {
                posX = width / 2 + screenW / 2;
            }
        }

        /**
         * In alpha mode it applies valAlpha to the colour under the cursor. Otherwise it fixes the
         * next shape point, or marks each previewed element for commit, and then calls draw in the
         * same call. After that it forwards to the browser, the current menu or the palette,
         * whichever is showing.
         */
        void select() {
            if (!showmenu && !fileexplo && !setpalette && alphamode) {
                setAlpha(valAlpha);
            } else if (!showmenu && !fileexplo && !setpalette && !alphamode) {
                if (painting && !previcon && !prevframe && !prevstring && !prevlens && !preveffect) {
                    nextPoint();
                }
                if (prevstring) {
                    drawelement = true;
                    drawstring = true;
                }
                if (previcon) {
                    drawelement = true;
                    drawicon = true;
                }
                if (prevframe) {
                    drawelement = true;
                    drawframe = true;
                }
                if (preveffect) {
                    drawelement = true;
                    draweffect = true;
                }
                if (prevlens) {
                    drawelement = true;
                    drawlens = true;
                }
            }
            if (drawelement) {
                draw(gbuffer);
            }
            if (fileexplo) {
                fb.select();
            }
            if (showmenu) {
                if (menumode == 0) {
                    editormenu.select();
                } else if (menumode == 1) {
                    itemsmenu.select();
                } else if (menumode == 2) {
                    effectmenu.select();
                } else if (menumode == 3) {
                    mainmenu.select();
                } else if (menumode == 4) {
                    rotatemenu.select();
                } else if (menumode == 5) {
                    toolsmenu.select();
                } else if (menumode == 6) {
                    savemenu.select();
                } else if (menumode == 7) {
                    editmenu.select();
                } else if (menumode == 8) {
                    paintmenu.select();
                } else if (menumode == 9) {
                    fastbufmenu.select();
                } else if (menumode == 10) {
                    zoommenu.select();
                } else if (menumode == 11) {
                    toolitemenu.select();
                }
            }
            if (setpalette && !fileexplo && !showmenu) {
                palette.select();
            }
        }

        /**
         * Goes back one level: browser first, then the rotate, edit, paint, fast-buffer, zoom and
         * lite-tools submenus return to the tools menu, other submenus return to menu 0, which
         * then closes. After that it closes the palette, and finally leaves alpha mode and drops
         * its edits.
         */
        void back() {
            if (fileexplo) {
                fb.back();
            } else if (showmenu && (menumode == ROTATE_MENU || menumode == EDIT_MENU || menumode == PAINT_MENU || menumode == FASTBUF_MENU || menumode == ZOOM_MENU || menumode == TOOLITE_MENU)) {
                menumode = TOOLS_MENU;
            } else if (showmenu && menumode != 0) {
                menumode = 0;
            } else if (showmenu && menumode == 0) {
                showmenu = false;
            } else if (setpalette) {
                setpalette = false;
            } else if (alphamode) {
                offAlpha();
            }
        }

        /**
         * In stepwise mode with a tool active it pans one step; it also forwards to the browser
         * and the current menu when they are showing.
         */
        void moveUp() {
            if (!scroltype && painting && !setpalette && !showmenu && !fileexplo) {
                scrollUp();
            }
            if (fileexplo) {
                fb.moveUp();
            }
            if (showmenu) {
                if (menumode == 0) {
                    editormenu.moveUp();
                }
                if (menumode == 1) {
                    itemsmenu.moveUp();
                }
                if (menumode == 2) {
                    effectmenu.moveUp();
                }
                if (menumode == 3) {
                    mainmenu.moveUp();
                }
                if (menumode == 4) {
                    rotatemenu.moveUp();
                }
                if (menumode == 5) {
                    toolsmenu.moveUp();
                }
                if (menumode == 6) {
                    savemenu.moveUp();
                }
                if (menumode == 7) {
                    editmenu.moveUp();
                }
                if (menumode == 8) {
                    paintmenu.moveUp();
                }
                if (menumode == 9) {
                    fastbufmenu.moveUp();
                }
                if (menumode == 10) {
                    zoommenu.moveUp();
                }
                if (menumode == 11) {
                    toolitemenu.moveUp();
                }
            }
        }

        /**
         * Mirror of moveUp for the down direction.
         */
        void moveDown() {
            if (!scroltype && painting && !setpalette && !showmenu && !fileexplo) {
                scrollDown();
            }
            if (fileexplo) {
                fb.moveDown();
            }
            if (showmenu) {
                if (menumode == 0) {
                    editormenu.moveDown();
                }
                if (menumode == 1) {
                    itemsmenu.moveDown();
                }
                if (menumode == 2) {
                    effectmenu.moveDown();
                }
                if (menumode == 3) {
                    mainmenu.moveDown();
                }
                if (menumode == 4) {
                    rotatemenu.moveDown();
                }
                if (menumode == 5) {
                    toolsmenu.moveDown();
                }
                if (menumode == 6) {
                    savemenu.moveDown();
                }
                if (menumode == 7) {
                    editmenu.moveDown();
                }
                if (menumode == 8) {
                    paintmenu.moveDown();
                }
                if (menumode == 9) {
                    fastbufmenu.moveDown();
                }
                if (menumode == 10) {
                    zoommenu.moveDown();
                }
                if (menumode == 11) {
                    toolitemenu.moveDown();
                }
            }
        }

        /**
         * Drops every preview and pending commit. With a tool active, the first call only forgets
         * the fixed points (click back to 0), and a second call leaves the tool and restores
         * continuous panning.
         */
        public void abort() {
            drawstring = false; prevstring = false; drawicon = false; previcon = false;
            drawframe = false; prevframe = false; draweffect = false; preveffect = false;
            drawlens = false; prevlens = false; drawelement = false; setpalette = false;
            if (painting && click > 0)
        	{click = 0;}
            else if (painting) {scroltype = true;
             	            painting = false; PAINTING = -1;}
            System.gc();
        }

        /**
         * Alpha rises by 5 up to 255, which 0 reaches in 51 steps; the lens radius grows by 1 up
         * to 129 and is recaptured.
         */
        public void valueUp() {
            if (alphamode) {
                if (valAlpha < 255) {
                    valAlpha += 5;
                }
            } else if (prevlens) {
                if (lensR < 128) {
                    lensR += 1;
                }
                setLens();
            }
        }

        /**
         * Alpha falls by 5 down to 0; the lens radius shrinks by 1 down to 4 and is recaptured.
         */
        public void valueDown() {
            if (alphamode) {
                if (valAlpha > 0) {
                    valAlpha -= 5;
                }
            } else if (prevlens) {
                if (lensR > 5) {
                    lensR -= 1;
                }
                setLens();
            }
        }

        /**
         * Key 1 lowers the first setting of the active tool. The soft-pen radius goes down to 1
         * and the outline size follows the zoom: radius 3 at zoom 4 gives spenRZ 12 and spenWZ
         * 7*4-4 = 24. For the fill tool and the linear gradient it flips the mode, as key 3 does.
         */
        void keyAction1() {
            if ((PAINTING == DRAWRECT || PAINTING == FILLRECT || PAINTING == ROUNDGRAD) && arcrect1 > 0) {
                arcrect1--;
            }
            if ((PAINTING == DRAWARC || PAINTING == FILLARC || PAINTING == RADIALGRAD) && arcut1 > 0) {
                arcut1--;
            }
            if (PAINTING == SOFTPEN) {
                if (spenR > 1) {
                    spenR--;
                    spenW = spenR * 2 + 1;
                    spenRZ = spenR;
                    spenWZ = spenW - 1;
                }
                if (ZOOMSET > 0) {
                    spenRZ = spenR * ZOOMSET;
                    spenWZ = spenW * ZOOMSET - ZOOMSET;
                }
            }
            if (PAINTING == VORTEX) {
                if (VORTYPE == 1) {
                    VORTYPE = 2;
                } else {
                    VORTYPE = 1;
                }
            }
            if (PAINTING == LINEARGRAD) {
                if (gradtype != true) {
                    gradtype = true;
                } else {
                    gradtype = false;
                }
            }
        }

        /**
         * Key 3 raises the first setting: corner arc up to 100, start angle up to 360, soft-pen
         * radius up to 15, with the same outline rules as keyAction1.
         */
        void keyAction3() {
            if ((PAINTING == DRAWRECT || PAINTING == FILLRECT || PAINTING == ROUNDGRAD) && arcrect1 < 100) {
                arcrect1++;
            }
            if ((PAINTING == DRAWARC || PAINTING == FILLARC || PAINTING == RADIALGRAD) && arcut1 < 360) {
                arcut1++;
            }
            if (PAINTING == SOFTPEN) {
                if (spenR < 15) {
                    spenR++;
                    spenW = spenR * 2 + 1;
                    spenRZ = spenR;
                    spenWZ = spenW - 1;
                }
                if (ZOOMSET > 0) {
                    spenRZ = spenR * ZOOMSET;
                    spenWZ = spenW * ZOOMSET - ZOOMSET;
                }
            }
            if (PAINTING == VORTEX) {
                if (VORTYPE == 1) {
                    VORTYPE = 2;
                } else {
                    VORTYPE = 1;
                }
            }
            if (PAINTING == LINEARGRAD) {
                if (gradtype != true) {
                    gradtype = true;
                } else {
                    gradtype = false;
                }
            }
        }

        /**
         * Key 7 lowers the second corner arc or the arc extent, and raises the soft-pen weight up
         * to 45, writing it into the kernel.
         */
        void keyAction7() {
            if ((PAINTING == DRAWRECT || PAINTING == FILLRECT || PAINTING == ROUNDGRAD) && arcrect2 > 0) {
                arcrect2--;
            }
            if ((PAINTING == DRAWARC || PAINTING == FILLARC || PAINTING == RADIALGRAD) && arcut2 > 0) {
                arcut2--;
            }
            if (PAINTING == SOFTPEN) {
                if (spenP < 45) {
                    spenP++;
                    CORE_SOFPEN[0][2] = spenP + 8;
                    CORE_SOFPEN[1][4] = spenP;
                }
            }
        }

        /**
         * Key 9 raises the second corner arc or the arc extent, and lowers the soft-pen weight
         * down to 1, writing it into the kernel.
         */
        void keyAction9() {
            if ((PAINTING == DRAWRECT || PAINTING == FILLRECT || PAINTING == ROUNDGRAD) && arcrect2 < 100) {
                arcrect2++;
            }
            if ((PAINTING == DRAWARC || PAINTING == FILLARC || PAINTING == RADIALGRAD) && arcut2 < 360) {
                arcut2++;
            }
            if (PAINTING == SOFTPEN) {
                if (spenP > 1) {
                    spenP--;
                    CORE_SOFPEN[0][2] = spenP + 8;
                    CORE_SOFPEN[1][4] = spenP;
                }
            }
        }

        /**
         * Returns the image currently being edited: the alpha copy in alpha mode, else the
         * picture.
         */
        public Image thisScreen() {
            if (alphamode) {
                return alscreen;
            }
            return screen;
        }

        /**
         * MultiME.previewCommandAction sees each command first, and a true result ends handling.
         * The top-level commands switch menus. Each later block runs only while its menu is
         * showing, so a command matches only in the menu that owns it, after any menumode change
         * made above.
         */
        public void commandAction(Command c, Displayable s) {
            if (MultiME.previewCommandAction(this, c, s)) {
                return;
            }
            if (c == interfaceCommand) {
                setCurrent(mainmenu);
            }
            if (c == openCommand) {
                if (!alphamode) {
                    openBrowser(1);
                }
                showmenu = false;
            }
            if (c == saveCommand) {
                setCurrent(savemenu);
            }
            if (c == effectsCommand) {
                setCurrent(effectmenu);
            }
            if (c == itemsCommand && !alphamode) {
                setCurrent(itemsmenu);
            }
            if (c == toolsCommand) {
                setCurrent(toolsmenu);
            }

            if (showmenu && menumode == SAVE_MENU) {
                if (c == saveCommand1) {
                    // Each format is written on its own thread so the canvas keeps repainting,
                    // which lets the wait animation and progress bar show.
                    new Thread(new SaveJpegTask(this)).start();
                    showmenu = false;
                }
                if (c == saveCommand2) {
                    new Thread(new SaveBmpTask(this)).start();
                    showmenu = false;
                }
                if (c == saveCommand3) {
                    new Thread(new SavePngTask(this)).start();
                    showmenu = false;
                }
            }

            if (showmenu && menumode == TOOLS_MENU) {
                if (c == toolCommand1) {
                    setCurrent(rotatemenu);
                }
                if (c == toolCommand2) {
                    if (alphamode) {
                        // The resize form starts from the size of the current target: the alpha
                        // copy, the previewed icon, or the picture.
                        midlet.display.setCurrent(new ImageResizeForm(midlet, this, alscreen.getWidth(), alscreen.getHeight()));
                    } else if (previcon) {
                        midlet.display.setCurrent(new ImageResizeForm(midlet, this, srcicon.getWidth(), srcicon.getHeight()));
                    } else {
                        midlet.display.setCurrent(new ImageResizeForm(midlet, this, screen.getWidth(), screen.getHeight()));
                    }
                    showmenu = false;
                }
                if (c == toolCommand3 && !alphamode) {
                    setCurrent(toolitemenu);
                }
                if (c == toolCommand4) {
                    midlet.display.setCurrent(new CoreForm(midlet, this));
                    showmenu = false;
                }
                if (c == toolCommand5 && !alphamode) {
                    setCurrent(editmenu);
                }
                if (c == toolCommand6 && !alphamode) {
                    setCurrent(paintmenu);
                }
                if (c == toolCommand7) {
                    setCurrent(fastbufmenu);
                }
                if (c == toolCommand8) {
                    setCurrent(zoommenu);
                }
            }

            if (showmenu && menumode == ITEMS_MENU) {
                fileexplo = false;
                if (c == itemCommand1) {
                    openBrowser(2);
                    showmenu = false;
                }
                if (c == itemCommand2) {
                    openBrowser(3);
                    showmenu = false;
                }
                if (c == itemCommand3) {
                    midlet.display.setCurrent(midlet.form_text);
                    showmenu = false;
                }
            }

            if (showmenu && menumode == EFFECTS_MENU) {
                fileexplo = false;
                if (c == effectCommand1) {
                    setEffect(ImageEffects.GRAY_SCALE_MODE);
                    showmenu = false;
                }
                if (c == effectCommand2) {
                    setEffect(ImageEffects.INVERT_COLOURS_MODE);
                    showmenu = false;
                }
                if (c == effectCommand3) {
                    setEffect(ImageEffects.SEPIA_MODE);
                    showmenu = false;
                }
                if (c == effectCommand4) {
                    setEffect(ImageEffects.SOFTEN_MODE);
                    showmenu = false;
                }
                if (c == effectCommand5) {
                    setEffect(ImageEffects.EMBOSS_MODE);
                    showmenu = false;
                }
                if (c == effectCommand6) {
                    setEffect(ImageEffects.STATIC_MODE);
                    showmenu = false;
                }
                if (c == effectCommand7) {
                    // The adjust screen gets the same target that setEffect would use.
                    if (alphamode) {
                        midlet.adjust(alscreen);
                    } else if (previcon) {
                        midlet.adjust(srcicon);
                    } else {
                        midlet.adjust(screen);
                    }
                    showmenu = false;
                }
            }

            if (showmenu && menumode == ROTATE_MENU) {
                if (c == rotateCommand2) {
                    setRotate(2);
                    showmenu = false;
                }
                if (c == rotateCommand3) {
                    setRotate(3);
                    showmenu = false;
                }
                if (c == rotateCommand4) {
                    setRotate(4);
                    showmenu = false;
                }
                if (c == rotateCommand5) {
                    setRotate(5);
                    showmenu = false;
                }
                if (c == rotateCommand6) {
                    setRotate(6);
                    showmenu = false;
                }
            }

            if (showmenu && menumode == EDIT_MENU) {
                if (c == editCommand1) {
                    PAINTING = MARK;
                    painting = true;
                    click = 0;
                    showmenu = false;
                }
                if (c == editCommand2) {
                    copyBuf();
                    showmenu = false;
                }
                if (c == editCommand3) {
                    pasteBuf();
                    showmenu = false;
                }
                if (c == editCommand4) {
                    clearBuf();
                    showmenu = false;
                }
                if (c == editCommand5) {
                    // Replaces the whole picture with the clipboard; newimage makes srcImage size
                    // screen to the clipboard image.
                    if (copybuf != null) {
                        newimage = true;
                        srcImage(copybuf);
                    }
                    showmenu = false;
                }

                if (c == editCommand6) {
                    cutBuf();
                    showmenu = false;
                }

                if (c == editCommand7) {
                    // Asks the midlet for a blank page the size of the canvas, then shows its
                    // form.
                    midlet.createWP(width, height);
                    midlet.display.setCurrent(midlet.frm_wp);
                    showmenu = false;
                }
            }

            if (showmenu && menumode == MAIN_MENU) {
                fileexplo = false;
                if (c == mainCommand1) {
                    midlet.display.setCurrent(midlet.form_setting);
                    showmenu = false;
                }
                if (c == mainCommand2) {
                    midlet.display.setCurrent(midlet.form_info);
                    showmenu = false;
                }
                if (c == mainCommand3) {
                    midlet.destroyApp(true);
                    showmenu = false;
                }
                if (c == mainCommand4) {
                    midlet.display.setCurrent(midlet.form_heap);
                    showmenu = false;
                }
            }

            if (showmenu && menumode == PAINT_MENU) {
                if (c == paintCommand1) {
                    PAINTING = DRAWLINE;
                    painting = true;
                    click = 0;
                    showmenu = false;
                }
                // Rectangle tools start with square corners, and arc tools start with a full
                // circle from angle 0.
                if (c == paintCommand2) {
                    PAINTING = DRAWRECT;
                    arcrect1 = 0;
                    arcrect2 = 0;
                    painting = true;
                    click = 0;
                    showmenu = false;
                }
                if (c == paintCommand3) {
                    PAINTING = FILLRECT;
                    arcrect1 = 0;
                    arcrect2 = 0;
                    painting = true;
                    click = 0;
                    showmenu = false;
                }
                if (c == paintCommand4) {
                    PAINTING = DRAWARC;
                    arcut1 = 0;
                    arcut2 = 360;
                    painting = true;
                    click = 0;
                    showmenu = false;
                }
                if (c == paintCommand5) {
                    PAINTING = FILLARC;
                    arcut1 = 0;
                    arcut2 = 360;
                    painting = true;
                    click = 0;
                    showmenu = false;
                }
                if (c == paintCommand6) {
                    PAINTING = DRAWTRIANGLE;
                    painting = true;
                    click = 0;
                    showmenu = false;
                }
                if (c == paintCommand7) {
                    PAINTING = FILLTRIANGLE;
                    painting = true;
                    click = 0;
                    showmenu = false;
                }
                if (c == paintCommand8) {
                    PAINTING = PEN;
                    painting = true;
                    click = 0;
                    showmenu = false;
                }
                if (c == paintCommand9) {
                    PAINTING = BEZIER_3;
                    painting = true;
                    click = 0;
                    showmenu = false;
                }
                if (c == paintCommand10) {
                    PAINTING = BEZIER_4;
                    painting = true;
                    click = 0;
                    showmenu = false;
                }
                if (c == paintCommand11) {
                    PAINTING = VORTEX;
                    painting = true;
                    click = 0;
                    showmenu = false;
                }
            }

            if (showmenu && menumode == FASTBUF_MENU) {
                if (c == fastbufCommand1) {
                    if (alphamode) {
                        // Outside alpha mode cutImage makes a separate copy of the whole picture,
                        // so later edits do not change the snapshot.
                        fastimage = Image.createImage(alscreen);
                    } else {
                        fastimage = cutImage(0, 0, screenW, screenH);
                    }
                    showmenu = false;
                }

                if (c == fastbufCommand2) {
                    if (fastimage != null) {
                        // Transform 0 gives a copy of the snapshot, which is then offered as an
                        // effect overlay that select commits.
                        srceffect = ImageProperty.rotateImage(fastimage, 0, 0, fastimage.getWidth(), fastimage.getHeight(), 0);
                        preveffect = true;
                    }
                    showmenu = false;
                }

                if (c == fastbufCommand3) {
                    if (fastimage != null) {
                        // The clipboard refers to the same image as the snapshot rather than a
                        // copy.
                        copybuf = fastimage;
                    }
                    showmenu = false;
                }

                if (c == fastbufCommand4) {
                    if (fastimage != null) {
                        fastimage = null;
                    }
                    System.gc();
                    showmenu = false;
                }
            }

            if (showmenu && menumode == ZOOM_MENU) {
                // Zoom off puts the soft-pen outline back to its unscaled size.
                if (c == zoomCommand1) {
                    ZOOMSET = 0;
                    spenRZ = spenR;
                    spenWZ = spenW;
                    showmenu = false;
                }
                if (c == zoomCommand2) {
                    // Each zoom level scales the soft-pen outline by the factor so it covers the
                    // same picture pixels in the magnified view.
                    ZOOMSET = ZOOMX2;
                    spenRZ = spenR * ZOOMSET;
                    spenWZ = spenW * ZOOMSET - ZOOMSET;
                    showmenu = false;
                }
                if (c == zoomCommand3) {
                    ZOOMSET = ZOOMX4;
                    spenRZ = spenR * ZOOMSET;
                    spenWZ = spenW * ZOOMSET - ZOOMSET;
                    showmenu = false;
                }
                if (c == zoomCommand4) {
                    ZOOMSET = ZOOMX8;
                    spenRZ = spenR * ZOOMSET;
                    spenWZ = spenW * ZOOMSET - ZOOMSET;
                    showmenu = false;
                }
                if (c == zoomCommand5) {
                    ZOOMSET = ZOOMX16;
                    spenRZ = spenR * ZOOMSET;
                    spenWZ = spenW * ZOOMSET - ZOOMSET;
                    showmenu = false;
                }
            }

            if (showmenu && menumode == TOOLITE_MENU) {
                if (c == tooliteCommand1) {
                    setLens();
                    showmenu = false;
                }
                if (c == tooliteCommand2) {
                    PAINTING = CHAINGECOL;
                    painting = true;
                    click = 0;
                    showmenu = false;
                }
                if (c == tooliteCommand3) {
                    PAINTING = SOFTPEN;
                    painting = true;
                    click = 0;
                    showmenu = false;
                }
                if (c == tooliteCommand4) {
                    onAlpha();
                    showmenu = false;
                }
                if (c == tooliteCommand5) {
                    PAINTING = LINEARGRAD;
                    painting = true;
                    click = 0;
                    showmenu = false;
                }
                if (c == tooliteCommand6) {
                    PAINTING = RADIALGRAD;
                    arcut1 = 0;
                    arcut2 = 360;
                    painting = true;
                    click = 0;
                    showmenu = false;
                }
                if (c == tooliteCommand7) {
                    PAINTING = ROUNDGRAD;
                    arcrect1 = 0;
                    arcrect2 = 0;
                    painting = true;
                    click = 0;
                    showmenu = false;
                }
            }
        }

    /**
     * Cursor images and the wait strip; a failed load is ignored and leaves the field null.
     */
    public void loadImage() {
        try {
            cursor = MultiME.createImage("/res/cursor.png", "PhotoCanvas");
            cursor1 = MultiME.createImage("/res/cursor1.png", "PhotoCanvas");
            waitimg = MultiME.createImage("/res/wait.png", "PhotoCanvas");
        } catch (Exception err) {
        }
    }
	
    /**
     * Reads font heights and the optional PSM-BezierPoints property. A value of 1 or less selects
     * the automatic segment count. A missing or non-numeric value makes Integer.parseInt throw
     * NumberFormatException, which also falls back to automatic.
     */
    void setProperties() 
        	{
                font_medium_Height = medium_Font.getHeight();
                font_small_Height = small_Font.getHeight();
                font_small_bold_Height = small_bold_Font.getHeight();
                browser_board = font_medium_Height * 2;
                try
                	{
                        bezierpoints = Integer.parseInt(midlet.getAppProperty("PSM-BezierPoints"));
                        if (bezierpoints <= 1) beziermode = false;
                        else beziermode = true;}
                catch (NumberFormatException nfe)
                	{bezierpoints = 0; beziermode = false;}
        	}
		
        /**
         * Flips the cursor phase and, while saving or encoding, steps the wait frame through 0, 1,
         * 2, 3 and back to 0.
         */
        public void inversCur() {
            if (invers != true) {
                invers = true;
            } else {
                invers = false;
            }
            if (saving || encoding) {
                if (waitindex < 3) {
                    waitindex++;
                } else {
                    waitindex = 0;
                }
            }
        }

        /**
         * Full-screen mode is set before getWidth/getHeight so the sizes cover the whole display.
         * centerX/centerY must be set before srcImage, which copies them into posX/posY. The 32 by
         * 32 image at the end gives screen an initial picture, since newimage starts true.
         */
        public PhotoCanvas(PhotoEditorMIDlet mid) {
            super(false);
            midlet = mid;
            loadImage();
            setProperties();
            setFullScreenMode(true);

            width = getWidth();
            height = getHeight();

            dshot = Image.createImage(width, height);
            gdshot = dshot.getGraphics();

            editormenu = new GraphMenu(width, height);
            itemsmenu = new GraphMenu(width, height);
            effectmenu = new GraphMenu(width, height);
            mainmenu = new GraphMenu(width, height);
            rotatemenu = new GraphMenu(width, height);
            toolsmenu = new GraphMenu(width, height);
            savemenu = new GraphMenu(width, height);
            editmenu = new GraphMenu(width, height);
            paintmenu = new GraphMenu(width, height);
            fastbufmenu = new GraphMenu(width, height);
            zoommenu = new GraphMenu(width, height);
            toolitemenu = new GraphMenu(width, height);

            interfaceCommand = new Command(mid.lng.getString(Language.TXT_MENU_INTERFACE), Command.EXIT, 5);
            itemsCommand = new Command(mid.lng.getString(Language.TXT_MENU_ADD), Command.ITEM, 1);
            effectsCommand = new Command(mid.lng.getString(Language.TXT_MENU_EFFECTS), Command.ITEM, 2);
            openCommand = new Command(mid.lng.getString(Language.TXT_MENU_OPEN_NEW), Command.ITEM, 1);
            saveCommand = new Command(mid.lng.getString(Language.TXT_MENU_SAVE_PIC), Command.ITEM, 4);
            toolsCommand = new Command(mid.lng.getString(Language.TXT_MENU_TOOLS), Command.ITEM, 6);

            itemCommand1 = new Command(mid.lng.getString(Language.TXT_MENU_ADD_ICON), Command.ITEM, 1);
            itemCommand2 = new Command(mid.lng.getString(Language.TXT_MENU_ADD_FRAME), Command.ITEM, 2);
            itemCommand3 = new Command(mid.lng.getString(Language.TXT_MENU_ADD_TEXT), Command.ITEM, 3);

            effectCommand1 = new Command(mid.lng.getString(Language.TXT_MENU_GRAY_SCALE), Command.ITEM, 1);
            effectCommand2 = new Command(mid.lng.getString(Language.TXT_MENU_INVERT_COLOURS), Command.ITEM, 2);
            effectCommand3 = new Command(mid.lng.getString(Language.TXT_MENU_SEPIA), Command.ITEM, 3);
            effectCommand4 = new Command(mid.lng.getString(Language.TXT_MENU_SOFTEN), Command.ITEM, 4);
            effectCommand5 = new Command(mid.lng.getString(Language.TXT_MENU_EMBOSS), Command.ITEM, 5);
            effectCommand6 = new Command(mid.lng.getString(Language.TXT_MENU_STATIC), Command.ITEM, 6);
            effectCommand7 = new Command(mid.lng.getString(Language.TXT_MENU_ADJUST), Command.ITEM, 7);

            mainCommand1 = new Command(mid.lng.getString(Language.TXT_MENU_SETTINGS), Command.ITEM, 1);
            mainCommand2 = new Command(mid.lng.getString(Language.TXT_MENU_ABOUT), Command.ITEM, 2);
            mainCommand3 = new Command(mid.lng.getString(Language.TXT_MENU_EXIT), Command.ITEM, 3);
            mainCommand4 = new Command(mid.lng.getString(Language.TXT_MENU_HEAP_CONTROL), Command.ITEM, 4);

            rotateCommand2 = new Command(mid.lng.getString(Language.TXT_MENU_ROTATE_90_RIGHT), Command.ITEM, 2);
            rotateCommand3 = new Command(mid.lng.getString(Language.TXT_MENU_ROTATE_90_LEFT), Command.ITEM, 3);
            rotateCommand4 = new Command(mid.lng.getString(Language.TXT_MENU_ROTATE_180), Command.ITEM, 4);
            rotateCommand5 = new Command(mid.lng.getString(Language.TXT_MENU_FLIP_HORIZONTAL), Command.ITEM, 5);
            rotateCommand6 = new Command(mid.lng.getString(Language.TXT_MENU_FLIP_VERTICAL), Command.ITEM, 6);

            toolCommand1 = new Command(mid.lng.getString(Language.TXT_MENU_ROTATE_PICTURE), Command.ITEM, 1);
            toolCommand2 = new Command(mid.lng.getString(Language.TXT_MENU_RESIZE_PICTURE), Command.ITEM, 2);
            toolCommand3 = new Command(mid.lng.getString(Language.TXT_MENU_TOOLITE), Command.ITEM, 3);
            toolCommand4 = new Command(mid.lng.getString(Language.TXT_MENU_CORE), Command.ITEM, 4);
            toolCommand5 = new Command(mid.lng.getString(Language.TXT_MENU_EDIT), Command.ITEM, 5);
            toolCommand6 = new Command(mid.lng.getString(Language.TXT_MENU_PAINT_MODE), Command.ITEM, 6);
            toolCommand7 = new Command(mid.lng.getString(Language.TXT_MENU_FAST_BUF), Command.ITEM, 7);
            toolCommand8 = new Command(mid.lng.getString(Language.TXT_MENU_ZOOM), Command.ITEM, 8);

            saveCommand1 = new Command(mid.lng.getString(Language.TXT_MENU_SAVE_TO_JPEG), Command.ITEM, 1);
            saveCommand2 = new Command(mid.lng.getString(Language.TXT_MENU_SAVE_TO_BMP), Command.ITEM, 2);
            saveCommand3 = new Command(mid.lng.getString(Language.TXT_MENU_SAVE_TO_PNG), Command.ITEM, 3);

            editCommand1 = new Command(mid.lng.getString(Language.TXT_MENU_MARK), Command.ITEM, 1);
            editCommand2 = new Command(mid.lng.getString(Language.TXT_MENU_COPY), Command.ITEM, 2);
            editCommand3 = new Command(mid.lng.getString(Language.TXT_MENU_PASTE), Command.ITEM, 3);
            editCommand4 = new Command(mid.lng.getString(Language.TXT_MENU_CLEAR_BUF), Command.ITEM, 4);
            editCommand5 = new Command(mid.lng.getString(Language.TXT_MENU_CLIP), Command.ITEM, 5);
            editCommand6 = new Command(mid.lng.getString(Language.TXT_MENU_CUT), Command.ITEM, 6);
            editCommand7 = new Command(mid.lng.getString(Language.TXT_MENU_WHITE_PAPER), Command.ITEM, 7);

            paintCommand1 = new Command(mid.lng.getString(Language.TXT_MENU_LINE), Command.ITEM, 1);
            paintCommand2 = new Command(mid.lng.getString(Language.TXT_MENU_DRAWRECT), Command.ITEM, 2);
            paintCommand3 = new Command(mid.lng.getString(Language.TXT_MENU_FILLRECT), Command.ITEM, 3);
            paintCommand4 = new Command(mid.lng.getString(Language.TXT_MENU_DRAWARC), Command.ITEM, 4);
            paintCommand5 = new Command(mid.lng.getString(Language.TXT_MENU_FILLARC), Command.ITEM, 5);
            paintCommand6 = new Command(mid.lng.getString(Language.TXT_MENU_DRAWTRIANGLE), Command.ITEM, 6);
            paintCommand7 = new Command(mid.lng.getString(Language.TXT_MENU_FILLTRIANGLE), Command.ITEM, 7);
            paintCommand8 = new Command(mid.lng.getString(Language.TXT_MENU_PEN), Command.ITEM, 8);
            paintCommand9 = new Command(mid.lng.getString(Language.TXT_MENU_BEZIER_3), Command.ITEM, 9);
            paintCommand10 = new Command(mid.lng.getString(Language.TXT_MENU_BEZIER_4), Command.ITEM, 10);
            paintCommand11 = new Command(mid.lng.getString(Language.TXT_MENU_VORTEX), Command.ITEM, 11);

            fastbufCommand1 = new Command(mid.lng.getString(Language.TXT_MENU_TO_FAST_BUF), Command.ITEM, 1);
            fastbufCommand2 = new Command(mid.lng.getString(Language.TXT_MENU_IN_FAST_BUF), Command.ITEM, 2);
            fastbufCommand3 = new Command(mid.lng.getString(Language.TXT_MENU_FAST_BUF_COPY), Command.ITEM, 3);
            fastbufCommand4 = new Command(mid.lng.getString(Language.TXT_MENU_FAST_BUF_CLEAR), Command.ITEM, 4);

            zoomCommand1 = new Command(mid.lng.getString(Language.TXT_MENU_ZOOM_OFF), Command.ITEM, 1);
            zoomCommand2 = new Command(mid.lng.getString(Language.TXT_MENU_ZOOM_2), Command.ITEM, 2);
            zoomCommand3 = new Command(mid.lng.getString(Language.TXT_MENU_ZOOM_4), Command.ITEM, 3);
            zoomCommand4 = new Command(mid.lng.getString(Language.TXT_MENU_ZOOM_8), Command.ITEM, 4);
            zoomCommand5 = new Command(mid.lng.getString(Language.TXT_MENU_ZOOM_16), Command.ITEM, 5);

            tooliteCommand1 = new Command(mid.lng.getString(Language.TXT_MENU_LENS), Command.ITEM, 1);
            tooliteCommand2 = new Command(mid.lng.getString(Language.TXT_MENU_CHAINGECOL), Command.ITEM, 2);
            tooliteCommand3 = new Command(mid.lng.getString(Language.TXT_MENU_SOFTPEN), Command.ITEM, 3);
            tooliteCommand4 = new Command(mid.lng.getString(Language.TXT_MENU_ALPHA), Command.ITEM, 4);
            tooliteCommand5 = new Command(mid.lng.getString(Language.TXT_MENU_LINEARGRAD), Command.ITEM, 5);
            tooliteCommand6 = new Command(mid.lng.getString(Language.TXT_MENU_RADIALGRAD), Command.ITEM, 6);
            tooliteCommand7 = new Command(mid.lng.getString(Language.TXT_MENU_RUNNINGRAD), Command.ITEM, 7);

            // The order of addCommand calls sets the order items appear in each menu.
            editormenu.addCommand(openCommand);
            editormenu.addCommand(itemsCommand);
            editormenu.addCommand(effectsCommand);
            editormenu.addCommand(toolsCommand);
            editormenu.addCommand(saveCommand);
            editormenu.addCommand(interfaceCommand);
            editormenu.setCommandListener(this);

            itemsmenu.addCommand(itemCommand1);
            itemsmenu.addCommand(itemCommand2);
            itemsmenu.addCommand(itemCommand3);
            itemsmenu.setCommandListener(this);			

            effectmenu.addCommand(effectCommand7);
            effectmenu.addCommand(effectCommand1);
            effectmenu.addCommand(effectCommand2);
            effectmenu.addCommand(effectCommand3);
            effectmenu.addCommand(effectCommand4);
            effectmenu.addCommand(effectCommand5);
            effectmenu.addCommand(effectCommand6);
            effectmenu.setCommandListener(this);

            mainmenu.addCommand(mainCommand1);
            mainmenu.addCommand(mainCommand2);
            mainmenu.addCommand(mainCommand4);
            mainmenu.addCommand(mainCommand3);
            mainmenu.setCommandListener(this);	

            rotatemenu.addCommand(rotateCommand2);
            rotatemenu.addCommand(rotateCommand3);
            rotatemenu.addCommand(rotateCommand4);
            rotatemenu.addCommand(rotateCommand5);
            rotatemenu.addCommand(rotateCommand6);
            rotatemenu.setCommandListener(this);

            toolsmenu.addCommand(toolCommand1);
            toolsmenu.addCommand(toolCommand2);
            toolsmenu.addCommand(toolCommand3);
            toolsmenu.addCommand(toolCommand4);
            toolsmenu.addCommand(toolCommand8);
            toolsmenu.addCommand(toolCommand5);
            toolsmenu.addCommand(toolCommand7);
            toolsmenu.addCommand(toolCommand6);
            toolsmenu.setCommandListener(this);

            savemenu.addCommand(saveCommand1);
            savemenu.addCommand(saveCommand2);
            savemenu.addCommand(saveCommand3);
            savemenu.setCommandListener(this);

            editmenu.addCommand(editCommand1);
            editmenu.addCommand(editCommand2);
            editmenu.addCommand(editCommand3);
            editmenu.addCommand(editCommand4);
            editmenu.addCommand(editCommand5);
            editmenu.addCommand(editCommand6);
            editmenu.addCommand(editCommand7);
            editmenu.setCommandListener(this);

            paintmenu.addCommand(paintCommand1);
            paintmenu.addCommand(paintCommand2);
            paintmenu.addCommand(paintCommand4);
            paintmenu.addCommand(paintCommand6);
            paintmenu.addCommand(paintCommand8);
            paintmenu.addCommand(paintCommand9);
            paintmenu.addCommand(paintCommand10);
            paintmenu.addCommand(paintCommand11);
            paintmenu.setCommandListener(this);

            fastbufmenu.addCommand(fastbufCommand1);
            fastbufmenu.addCommand(fastbufCommand2);
            fastbufmenu.addCommand(fastbufCommand3);
            fastbufmenu.addCommand(fastbufCommand4);
            fastbufmenu.setCommandListener(this);

            zoommenu.addCommand(zoomCommand1);
            zoommenu.addCommand(zoomCommand2);
            zoommenu.addCommand(zoomCommand3);
            zoommenu.addCommand(zoomCommand4);
            zoommenu.addCommand(zoomCommand5);
            zoommenu.setCommandListener(this);

            toolitemenu.addCommand(tooliteCommand1);
            toolitemenu.addCommand(tooliteCommand2);
            toolitemenu.addCommand(tooliteCommand3);
            toolitemenu.addCommand(tooliteCommand4);
            toolitemenu.addCommand(tooliteCommand5);
            toolitemenu.addCommand(tooliteCommand6);
            toolitemenu.addCommand(tooliteCommand7);
            toolitemenu.setCommandListener(this);		

            centerX = width / 2;
            centerY = height / 2;
            posX = centerX;
            posY = centerY;

            // On this platform held keys are tracked through keyPressed/keyReleased in keyp rather
            // than getKeyStates.
            if (mid.PLATFORM == mid.SIEMENS)
                keyp[4] = true;

            dispbuf = Image.createImage(width, height);
            dbuffer = dispbuf.getGraphics();

            fb = new FileBrowser(mid, this);
            fb.init(width, height);

            srcImage(Image.createImage(32, 32));
            palette = new Palette(this);

            MultiME.out.println("JOHN SAMPLE");
            MultiME.out.println("SAMPLE IS NOT FREE SOFTWARE");
        }

	/**
	 * Reports the class load to MultiME and resets the shared static flags.
	 */
	static 
		{
		MultiME.classLoaded("PhotoCanvas");
		encoding = false;
		saving = false;
		progressbar = false;
		pbpos = 0;
		}

	/**
	 * Public form of the static initializer: reports the load again and resets the same flags.
	 */
	public static void staticClinitSuperClone()
		{
		MultiME.classLoaded("PhotoCanvas");
		encoding = false;
		saving = false;
		progressbar = false;
		pbpos = 0;
		}

	/**
	 * Resets the shared static flags without reporting a load.
	 */
	public static void staticSuperCleaningRoutine()
		{
		encoding = false;
		saving = false;
		progressbar = false;
		pbpos = 0;
		}


}
