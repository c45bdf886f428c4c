package Centurion.fm;

import Centurion.lib.TextRenderer;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * Static drawing routines for the file manager's interface: the main frame,
 * tabs, menus, dialogs, progress bars and the line editor.
 * Uses a bevelled visual style with highlight/shadow colors.
 */
public final class WidgetPainter{

static {
    MultiME.classLoaded("Centurion.fm.i");
}

/**
 * Draws the main window: title bar, tab strip, status line and file list area.
 */
public static final void drawFrame() {

    int w = Screen.width;
    // The bottom lineHeight+5 pixels are not drawn by this method.
    int h = (Screen.height - (Screen.lineHeight + 5));

    // background
    Screen.graphics.setColor(Settings.colors[2][0], Settings.colors[2][1], Settings.colors[2][2]);
    Screen.graphics.fillRect(0, 0, w, h);

    Screen.graphics.setColor(Settings.colors[3][0], Settings.colors[3][1], Settings.colors[3][2]);
    // Filling one pixel inside the first fill leaves a one-pixel border of colour 2 along the top
    // and left.
    Screen.graphics.fillRect(1, 1, w-1, h-1);

    drawGradientHeader(true,1, 1,w, Settings.icons[0], Settings.appTitle, w-8);

   	// shadow edges
    Screen.graphics.setColor(Settings.colors[2][0], Settings.colors[2][1], Settings.colors[2][2]);
   	// The tab strip runs from lineHeight+5 to lineHeight+31. The lines at x 5/6 and 98/99 are its
   	// side edges.
   	Screen.graphics.drawLine( 1, Screen.lineHeight+6,    w-2, Screen.lineHeight+6 );
   	Screen.graphics.drawLine( 1, Screen.lineHeight+31,   w-2, Screen.lineHeight+31 );

   	Screen.graphics.drawLine( 6, Screen.lineHeight+8, 6,       Screen.lineHeight+27);
   	Screen.graphics.drawLine( 99, Screen.lineHeight+8, 99,     Screen.lineHeight+27);

   	Screen.graphics.fillRect ( 6, Screen.lineHeight+37, w-12, Screen.lineHeight);

   	// status line and list borders
   	Screen.graphics.drawLine ( w-5, Screen.lineHeight+36, w-5, Screen.lineHeight*2+37);
   	Screen.graphics.drawLine ( w-5, Screen.lineHeight*2+38,    4, Screen.lineHeight*2+38);
   	Screen.graphics.drawLine ( w-5, Screen.lineHeight*2+44, w-5, h-7);
   	Screen.graphics.drawLine ( w-5,      h-7,      5,     h-7);

   	// status line and list background
   	Screen.graphics.setColor(Settings.colors[0][0], Settings.colors[0][1], Settings.colors[0][2]);
   	Screen.graphics.fillRect( 6, Screen.lineHeight+37,       w-12, Screen.lineHeight);
   	// The list area starts at lineHeight*2+44 and ends at h-8; drawRowMarker counts its rows from
   	// here.
   	Screen.graphics.fillRect( 6, Screen.lineHeight*2+44, w-12, h-8-(Screen.lineHeight*2+44));

   	// highlight edges
   	Screen.graphics.setColor(Settings.colors[4][0], Settings.colors[4][1], Settings.colors[4][2]);

   	Screen.graphics.drawLine( w-1, 0, w-1,     h-1 );
   	Screen.graphics.drawLine( 1, Screen.lineHeight+5,    w-2, Screen.lineHeight+5 );
   	Screen.graphics.drawLine( 1, Screen.lineHeight+30,   w-2, Screen.lineHeight+30 );

   	Screen.graphics.drawLine( 5, Screen.lineHeight+8, 5,       Screen.lineHeight+27);
   	Screen.graphics.drawLine( 98, Screen.lineHeight+8, 98,     Screen.lineHeight+27);

   	Screen.graphics.drawLine( 5, Screen.lineHeight+36,       w-6, Screen.lineHeight+36 );
   	Screen.graphics.drawLine( 5, Screen.lineHeight+36,       5,   Screen.lineHeight*2+36 );

   	Screen.graphics.drawLine( 1, h-1,        w,   h-1 );
   	Screen.graphics.drawLine( 5, Screen.lineHeight*2+43, w-6, Screen.lineHeight*2+43 );
   	Screen.graphics.drawLine( 5, Screen.lineHeight*2+43, 5,   h-8 );

    // tab icons
    drawTabIcons();

    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.statusLine, 9, Screen.lineHeight+37, 0, Screen.width-12);

}

private static final void drawTabIcons() {

  	// Anchor 20 is Graphics.TOP | LEFT (16 + 4), as in every drawImage here. These x positions
  	// must stay in step with drawTab's frame offsets and drawFrame's strip edges at 5 and 99.
  	Screen.graphics.drawImage( Settings.icons[1],  13, Screen.lineHeight+11, 20 );
  	Screen.graphics.drawImage( Settings.icons[2],  35, Screen.lineHeight+11, 20 );
  	Screen.graphics.drawImage( Settings.icons[3],  56, Screen.lineHeight+11, 20 );
  	Screen.graphics.drawImage( Settings.icons[4],  77, Screen.lineHeight+11, 20 );
}

/**
 * b picks tab 1 to 4. With el false or b above 4, the strip is cleared and only the icons are
 * drawn.
 */
public static final void drawTab(boolean el, int b, boolean focused ) {

  	boolean showImg = el;
    boolean foc     = focused;

    if (b>4) { showImg = false; foc = false; }

    if (showImg) {

        // c is 3 pixels left of each icon's x in drawTabIcons (13, 35, 56, 77), so the 20-pixel
        // frame surrounds the icon. Any b but 2, 3 or 4 gets the first tab.
        int c = 10;
    	if (b==2) c = 32;
    	if (b==3) c = 53;
    	if (b==4) c = 74;

        if (!foc) drawTabIcons();

    	// A focused tab has shadow on top and left and highlight on bottom and right; an unfocused
    	// tab is the reverse.
    	if (foc) Screen.graphics.setColor(Settings.colors[2][0], Settings.colors[2][1], Settings.colors[2][2]);
    	else     Screen.graphics.setColor(Settings.colors[4][0], Settings.colors[4][1], Settings.colors[4][2]);

    	Screen.graphics.drawLine ( c,    Screen.lineHeight+8,  c+20, Screen.lineHeight+8);
    	Screen.graphics.drawLine ( c,    Screen.lineHeight+8,  c,    Screen.lineHeight+28);

      	if (foc) Screen.graphics.setColor(Settings.colors[4][0], Settings.colors[4][1], Settings.colors[4][2]);
      	else Screen.graphics.setColor(Settings.colors[2][0], Settings.colors[2][1], Settings.colors[2][2]);

    	Screen.graphics.drawLine ( c+20, Screen.lineHeight+8,  c+20, Screen.lineHeight+28);
    	Screen.graphics.drawLine ( c+20, Screen.lineHeight+28, c,    Screen.lineHeight+28);

        if (foc) Screen.graphics.drawImage( Settings.icons[5], c+8, Screen.lineHeight+10, 20 );

    } else {

        Screen.graphics.setColor(Settings.colors[3][0], Settings.colors[3][1], Settings.colors[3][2]);
        // The fill covers x 8 to 97 over the tab rows, erasing every tab frame and marker.
        Screen.graphics.fillRect( 8, Screen.lineHeight+7, 90, 23);

        drawTabIcons();
    }

    repaintScreen();
}

/**
 * With a true, the colour steps once per column from colors[10] toward colors[14] in each channel,
 * and a channel already at or above its target stays put. With a false, a grey runs from 100 to
 * 160 and holds at 160 from the 61st column.
 */
public static final void drawGradientHeader(boolean a, int x1, int y1, int x2, Image icon, String header, int dx3) {

    if (a) {

        int r = Settings.colors[10][0];
    	int g = Settings.colors[10][1];
    	int b = Settings.colors[10][2];

    	for (int x=x1; x<=x2; x++) {

    	    Screen.graphics.setColor(r, g, b);
    		Screen.graphics.drawLine( x, y1, x, y1+Screen.lineHeight-1);

            if (r<Settings.colors[14][0]) r++;
    		if (g<Settings.colors[14][1]) g++;
    		if (b<Settings.colors[14][2]) b++;
    	}

    }else{

        int r =100;
     	int g =100;
     	int b =100;

    	for (int x=x1; x<=x2; x++) {

    	    Screen.graphics.setColor(r, g, b);
    		Screen.graphics.drawLine( x, y1, x, y1+Screen.lineHeight-1);

            if (r<160) r++;
    		if (g<160) g++;
    		if (b<160) b++;
    	}
    }

    // An icon moves the text right by its width plus 2; dx3 is the text's right limit.
    if (icon!=null) {
    	Screen.graphics.drawImage( icon, x1, y1, 20 );
    	TextRenderer.drawString( Screen.graphics, Screen.lightFont, header, x1+icon.getWidth()+2, y1, 0, dx3 );

    } else {
    	TextRenderer.drawString( Screen.graphics, Screen.lightFont, header, x1+2, y1, 0, dx3 );
    }

}

/**
 * There are two buttons: texts[1] in the left third and texts[0] in the right third. focus picks
 * the one carrying the selection frame and marker. When active, that button gets highlight on its
 * top and left edges and the other gets shadow.
 */
public static final void drawArrowItem(int x, int y, int w, int h, String name, String value, boolean focus, boolean active) {

    drawPanel( x,y,w,h );
    drawGradientHeader(true,x+2,y,x+w-1,null,name,x+w-6);

    TextRenderer.drawString( Screen.graphics, Screen.darkFont, value, x+4, y+Screen.lineHeight+Screen.lineHeight/3, 0, x+w-6);

    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[1], x+9,         y+h-(Screen.lineHeight+4), 0, x+w/3+2 );
    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[0], x+w+4-w/3,   y+h-(Screen.lineHeight+4), 0, x+w-6+2 );

    Screen.graphics.setColor(Settings.colors[2][0], Settings.colors[2][1], Settings.colors[2][2] );
    if (!focus && active) Screen.graphics.setColor(Settings.colors[4][0], Settings.colors[4][1], Settings.colors[4][2] );

    Screen.graphics.drawLine(x+7,   y+h-(Screen.lineHeight+4), x+w/3+1,  y+h-(Screen.lineHeight+4));
    Screen.graphics.drawLine(x+7,   y+h-(Screen.lineHeight+4), x+7,      y+h-4 );

    Screen.graphics.setColor(Settings.colors[2][0], Settings.colors[2][1], Settings.colors[2][2] );
    if (focus && active) Screen.graphics.setColor(Settings.colors[4][0], Settings.colors[4][1], Settings.colors[4][2] );

    Screen.graphics.drawLine(x+w-6,      y+h-(Screen.lineHeight+4), x+w-w/3,  y+h-(Screen.lineHeight+4));
    Screen.graphics.drawLine(x+w-w/3, y+h-(Screen.lineHeight+4), x+w-w/3, y+h-4);

    Screen.graphics.setColor(Settings.colors[4][0], Settings.colors[4][1], Settings.colors[4][2] );
    if (!focus && active) Screen.graphics.setColor(Settings.colors[2][0], Settings.colors[2][1], Settings.colors[2][2] );

    Screen.graphics.drawLine(x+7,     y+h-4,      x+w/3+0, y+h-4 );
    Screen.graphics.drawLine(x+w/3+1, y+h-4, x+w/3+1, y+h-(Screen.lineHeight+4));

    Screen.graphics.setColor(Settings.colors[4][0], Settings.colors[4][1], Settings.colors[4][2] );
    if (focus && active) Screen.graphics.setColor(Settings.colors[2][0], Settings.colors[2][1], Settings.colors[2][2] );

    Screen.graphics.drawLine(x+w-6,  y+h-(Screen.lineHeight+4), x+w-6,      y+h-4 );
    Screen.graphics.drawLine(x+w-6,  y+h-4,            x+w-w/3, y+h-4 );

    Screen.graphics.setColor(Settings.colors[1][0], Settings.colors[1][1], Settings.colors[1][2] );

    if (focus) {
        Screen.graphics.drawRect( x+w-1-w/3, y+h-(Screen.lineHeight+5), w/3-4, Screen.lineHeight+2 );
        Screen.graphics.drawImage( Settings.icons[5], x+w-w/8, y+h-(Screen.lineHeight+4), 20 );

    } else {
        Screen.graphics.drawRect( x+6, y+h-(Screen.lineHeight+5), w/3-4, Screen.lineHeight+2 );
        Screen.graphics.drawImage( Settings.icons[5], x+w/4, y+h-(Screen.lineHeight+4), 20 );
    }

    repaintScreen();
}

public static final void drawMessageBox(int x, int y, int w, int h, String title, String message, boolean alert, boolean active) {

    drawPanel( x,y,w,h );
    drawGradientHeader(true,x+2,y,x+w-1,null,title,x+w-6);

    if (alert) TextRenderer.drawString( Screen.graphics, Screen.disabledFont, message, x+4, y+Screen.lineHeight+Screen.lineHeight/3, 0, x+w-6);
    else       TextRenderer.drawString( Screen.graphics, Screen.darkFont, message, x+4, y+Screen.lineHeight+Screen.lineHeight/3, 0, x+w-6);

    drawOptionBox(Settings.texts[6], x, y, w, h, active, true);

    repaintScreen();
}

/**
 * The border lines lie one pixel outside the filled area on the top, right and bottom (y-1, x+w,
 * y+h).
 */
public static final void drawPanel(int x, int y, int w, int h) {

    Screen.graphics.setColor(Settings.colors[3][0], Settings.colors[3][1], Settings.colors[3][2] );
    Screen.graphics.fillRect(x,y,w,h);

    Screen.graphics.setColor(Settings.colors[4][0], Settings.colors[4][1], Settings.colors[4][2] );
    Screen.graphics.drawLine( x,   y+h, x+w, y+h);
    Screen.graphics.drawLine( x+w, y+h, x+w, y);

    Screen.graphics.setColor(Settings.colors[2][0], Settings.colors[2][1], Settings.colors[2][2] );
    Screen.graphics.drawLine( x+1, y,   x+1, y+h-1);
    Screen.graphics.drawLine( x,   y-1, x+w, y-1);

}

/**
 * Draws the right-hand soft button of a dialog.
 */
public static final void drawOptionBox(String name, int x, int y, int w, int h, boolean active, boolean focus ) {

    // The button spans x+w-w/3 to x+w-6, so w 120 gives x+80 to x+114. When active it has
    // highlight top and left and shadow bottom and right; when inactive the reverse.
    TextRenderer.drawString( Screen.graphics, Screen.darkFont, name,  x+w+4-w/3, y+h-(Screen.lineHeight+4), 0, x+w-6+2);
    Screen.graphics.setColor(Settings.colors[4][0], Settings.colors[4][1], Settings.colors[4][2] );
    if (!active) Screen.graphics.setColor(Settings.colors[2][0], Settings.colors[2][1], Settings.colors[2][2] );

    Screen.graphics.drawLine(x+w-6,       y+h-(Screen.lineHeight+4), x+w-w/3, y+h-(Screen.lineHeight+4));
    Screen.graphics.drawLine(x+w-w/3, y+h-(Screen.lineHeight+4), x+w-w/3, y+h-4);

    Screen.graphics.setColor(Settings.colors[2][0], Settings.colors[2][1], Settings.colors[2][2] );
    if (!active) Screen.graphics.setColor(Settings.colors[4][0], Settings.colors[4][1], Settings.colors[4][2] );

    Screen.graphics.drawLine(x+w-6,  y+h-(Screen.lineHeight+4), x+w-6,      y+h-4 );
    Screen.graphics.drawLine(x+w-6,  y+h-4,            x+w-w/3, y+h-4 );

    if (focus) {
        Screen.graphics.setColor(Settings.colors[1][0], Settings.colors[1][1], Settings.colors[1][2] );
        Screen.graphics.drawRect( x+w-1-w/3, y+h-(Screen.lineHeight+5), w/3-4, Screen.lineHeight+2 );
        Screen.graphics.drawImage( Settings.icons[5], x+w-w/8, y+h-(Screen.lineHeight+4), 20 );
    }

}

/**
 * Draws the left-hand soft button of a dialog.
 */
public static final void drawArrowButton(String name, int x, int y, int w, int h, boolean active, boolean focus ) {

    // The button spans x+7 to x+w/3+1, so w 120 gives x+7 to x+41. It follows the same colour rule
    // as drawOptionBox.
    TextRenderer.drawString( Screen.graphics, Screen.darkFont, name, x+9, y+h-(Screen.lineHeight+4), 0, x+w/3+2);
    Screen.graphics.setColor(Settings.colors[4][0], Settings.colors[4][1], Settings.colors[4][2] );
    if (!active) Screen.graphics.setColor(Settings.colors[2][0], Settings.colors[2][1], Settings.colors[2][2] );

    Screen.graphics.drawLine(x+7,   y+h-(Screen.lineHeight+4), x+w/3+1,  y+h-(Screen.lineHeight+4));
    Screen.graphics.drawLine(x+7,   y+h-(Screen.lineHeight+4), x+7,      y+h-4 );

    Screen.graphics.setColor(Settings.colors[2][0], Settings.colors[2][1], Settings.colors[2][2] );
    if (!active) Screen.graphics.setColor(Settings.colors[4][0], Settings.colors[4][1], Settings.colors[4][2] );

    Screen.graphics.drawLine(x+7,     y+h-4,      x+w/3+0, y+h-4 );
    Screen.graphics.drawLine(x+w/3+1, y+h-4, x+w/3+1, y+h-(Screen.lineHeight+4));

    if (focus) {
        Screen.graphics.setColor(Settings.colors[1][0], Settings.colors[1][1], Settings.colors[1][2] );
        Screen.graphics.drawRect( x+6, y+h-(Screen.lineHeight+5), w/3-4, Screen.lineHeight+2 );
        Screen.graphics.drawImage( Settings.icons[5], x+w/4, y+h-(Screen.lineHeight+4), 20 );
    }

}

public static final void drawFileInfo(int x, int y, int w, int h, boolean active, String path, String name, int size, int total, int free) {

    int ty = y+Screen.lineHeight+Screen.lineHeight/4;
    int step;
    if (h==(Screen.lineHeight+Screen.lineHeight/2)*6) step = Screen.lineHeight+Screen.lineHeight/2;
    else step = Screen.lineHeight;

    drawPanel( x,y,w,h );
    drawGradientHeader(true,x+2,y,x+w-1,null,Settings.texts[31]+": "+name,x+w-6);

    // name must be the tail of path: the folder shown is path with name's length cut from its end.
    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[39]+" "+path.substring(0,path.length()-name.length()), x+4, ty, 0, x+w-6);
    ty+=step;

    // Below 1024 bytes the size is shown in bytes. Up to 1022976 (999 × 1024) it is in kilobytes,
    // and above that in megabytes.
    if (size<1024) TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[40]+" "+size+" "+Settings.texts[41], x+4, ty, 0, x+w-6);
    else if ((size>=1024)&(size<=1022976)) {

        // The digit after the comma is the remainder over 1024 divided by 100. 1500 bytes gives 1
        // and 476/100 = 4, shown as "1,4"; a digit of 0 drops the comma part.
        int frac = wrapAndScale(size,1024,100);
        if (frac>0) TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[40]+" "+size/1024+","+frac+" "+Settings.texts[42]+" ("+size+" "+Settings.texts[41]+")", x+4, ty, 0, x+w-6);
        else        TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[40]+" "+size/1024+" "+Settings.texts[42]+" ("+size+" "+Settings.texts[41]+")", x+4, ty, 0, x+w-6);

    } else {

        // Megabytes take the remainder divided by 100000. 3500000 bytes gives 3 and 354272/100000
        // = 3, shown as "3,3".
        int frac = wrapAndScale(size,1048576,100000);
        if (frac>0) TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[40]+" "+size/1048576+","+frac+" "+Settings.texts[43]+" ("+size+" "+Settings.texts[41]+")", x+4, ty, 0, x+w-6);
        else        TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[40]+" "+size/1048576+" "+Settings.texts[43]+" ("+size+" "+Settings.texts[41]+")", x+4, ty, 0, x+w-6);
    }
    ty+=step;

    // The total is always given in megabytes.
    int frac = wrapAndScale(total,1048576,100000);
    if (frac>0) TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[44]+" "+total/1048576+","+frac+" "+Settings.texts[43]+" ("+total+" "+Settings.texts[41]+")", x+4, ty, 0, x+w-6);
    else        TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[44]+" "+total/1048576+" "+Settings.texts[43]+" ("+total+" "+Settings.texts[41]+")", x+4, ty, 0, x+w-6);
    ty+=step;

    // Free space under 1024 bytes shows only the byte count in brackets.
    if (free<1024) TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[45]+" ("+free+" "+Settings.texts[41]+")", x+4, ty, 0, x+w-6);
    else if ((free>=1024)&(free<=1022976)) {

        int frac1 = wrapAndScale(free,1024,100);
        if (frac1>0) TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[45]+" "+free/1024+","+frac1+" "+Settings.texts[42]+" ("+free+" "+Settings.texts[41]+")", x+4, ty, 0, x+w-6);
        else         TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[45]+" "+free/1024+" "+Settings.texts[42]+" ("+free+" "+Settings.texts[41]+")", x+4, ty, 0, x+w-6);

    } else {

        int frac1 = wrapAndScale(free,1048576,100000);
        if (frac1>0) TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[45]+" "+free/1048576+","+frac1+" "+Settings.texts[43]+" ("+free+" "+Settings.texts[41]+")", x+4, ty, 0, x+w-6);
        else         TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[45]+" "+free/1048576+" "+Settings.texts[43]+" ("+free+" "+Settings.texts[41]+")", x+4, ty, 0, x+w-6);
    }

    drawOptionBox(Settings.texts[6], x, y, w, h, active, true);

    repaintScreen();
}

/**
 * This takes the remainder of k over per by repeated subtraction, then divides it by p. per must
 * be positive, or the loop never ends for k at or above it; a negative k skips the loop.
 */
public static final int wrapAndScale(int k, int per, int p) {

    while (k>=per) k-=per;

    return k/p;
}

/**
 * This is a remainder by repeated subtraction: modulo(10000, 4096) is 1808. b must be positive,
 * and an a below b, negative included, comes back unchanged.
 */
public static final int modulo( int a, int b ) {

  while (a>=b) a-=b;
  return a;
}

/**
 * a is the visible row. Rows are lineHeight+2 apart starting at lineHeight*2+45, one below the
 * list's top border; the width works out to c-6.
 */
public static final void drawRowMarker(int a, int c) {

    Screen.graphics.setColor(Settings.colors[7][0], Settings.colors[7][1], Settings.colors[7][2] );
    Screen.graphics.drawRect(7,Screen.lineHeight*2+45+(Screen.lineHeight+2)*a, Screen.width-6-(Screen.width-c), Screen.lineHeight);
}

public static final void drawContextMenu(int x, int y, int w, int h, int count, int selected, int top) {

    drawSunkenPanel(x,y,w,h);

    // The highlight uses the colour drawSunkenPanel leaves set. It has to be filled before the
    // loop, because drawHorizontalRule changes the colour.
    Screen.graphics.fillRect( x+2, y+Screen.lineHeight/2+(Screen.lineHeight+2)*(selected-1), w-2, Screen.lineHeight );

    int rowY = y+Screen.lineHeight/2;
    int tx   = x+Screen.lineHeight/2+Screen.lineHeight;
    int tmax = x+w-(Screen.lineHeight+4);

    // items that are not available swap the normal and the highlighted font
    for (int n=top; n<=count-1+top; n++) {

        // selected is 1-based within the visible window and top is the index of the first item
        // shown. Item n is focused when n equals top+selected-1, and its label is texts[23+n].
        boolean focused = (top+selected==n+1);

        // Item 0 is unavailable when the cursor is on the "[..]" entry.
        if (n==0) {

            if (focused) {
                if (Settings.fileNames[Settings.listTop+Settings.listCursor].endsWith("[..]")) TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[23+n], tx, rowY, 0, tmax );
                else TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[23+n], tx, rowY, 0, tmax );
            } else if (Settings.fileNames[Settings.listTop+Settings.listCursor].endsWith("[..]")) TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[23+n], tx, rowY, 0, tmax );
            else TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[23+n], tx, rowY, 0, tmax );

        } else if (n==1) {

            drawHorizontalRule(x, rowY, w);
            if (focused) {
                TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[23+n], tx, rowY, 0, tmax );
                Screen.graphics.drawImage( Settings.icons[8], x+(w-Screen.lineHeight), rowY, 20 );
            } else {
                TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[23+n], tx, rowY, 0, tmax );
                Screen.graphics.drawImage( Settings.icons[7], x+(w-Screen.lineHeight), rowY, 20 );
            }

        } else if (n==2) {

            // Item 2 is unavailable on "[..]", when markedIndex is at least listingIndex-1, or in
            // the root or a read-only folder.
            if (focused) {
                if (!Settings.fileNames[Settings.listTop+Settings.listCursor].endsWith("[..]")) {
                    if (Settings.markedIndex>=Settings.listingIndex-1) TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[23+n], tx, rowY, 0, tmax );
                    else if (!Settings.isRootFolder() & !Settings.isReadOnly()) TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[23+n], tx, rowY, 0, tmax );
                    else TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[23+n], tx, rowY, 0, tmax );
                } else TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[23+n], tx, rowY, 0, tmax );
            } else if (!Settings.fileNames[Settings.listTop+Settings.listCursor].endsWith("[..]")) {
                if (Settings.markedIndex>=Settings.listingIndex-1) TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[23+n], tx, rowY, 0, tmax );
                else if (!Settings.isRootFolder() & !Settings.isReadOnly()) TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[23+n], tx, rowY, 0, tmax );
                else TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[23+n], tx, rowY, 0, tmax );
            } else TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[23+n], tx, rowY, 0, tmax );

        } else if (n==3 || n==4) {

            // Items 3 and 4 are unavailable with nothing marked or when isSameFolder holds.
            if (Settings.markedIndex<0) {
                if (focused) TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[23+n], tx, rowY, 0, tmax );
                else TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[23+n], tx, rowY, 0, tmax );
            } else if (focused) {
                if (!Settings.isSameFolder()) TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[23+n], tx, rowY, 0, tmax );
                else TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[23+n], tx, rowY, 0, tmax );
            } else if (!Settings.isSameFolder()) TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[23+n], tx, rowY, 0, tmax );
            else TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[23+n], tx, rowY, 0, tmax );

        } else if (n==5) {

            drawHorizontalRule(x, rowY, w);
            // Item 5 is unavailable only while nothing is marked.
            if (Settings.markedIndex<0) {
                if (focused) TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[23+n], tx, rowY, 0, tmax );
                else TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[23+n], tx, rowY, 0, tmax );
            } else if (focused) TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[23+n], tx, rowY, 0, tmax );
            else TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[23+n], tx, rowY, 0, tmax );

        } else if (n==6) {

            if (focused) {
                // Items 6 to 8 are unavailable only on "[..]" with nothing marked.
                if (Settings.fileNames[Settings.listTop+Settings.listCursor].endsWith("[..]") & Settings.markedIndex==-1) TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[23+n], tx, rowY, 0, tmax );
                else TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[23+n], tx, rowY, 0, tmax );
            } else if (Settings.fileNames[Settings.listTop+Settings.listCursor].endsWith("[..]") & Settings.markedIndex==-1) TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[23+n], tx, rowY, 0, tmax );
            else TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[23+n], tx, rowY, 0, tmax );

        } else if (n==7) {

            if (focused) {
                if (Settings.fileNames[Settings.listTop+Settings.listCursor].endsWith("[..]") & Settings.markedIndex<0) TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[23+n], tx, rowY, 0, tmax );
                else TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[23+n], tx, rowY, 0, tmax );
            } else if (Settings.fileNames[Settings.listTop+Settings.listCursor].endsWith("[..]") & Settings.markedIndex<0) TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[23+n], tx, rowY, 0, tmax );
            else TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[23+n], tx, rowY, 0, tmax );

        } else if (n==8) {

            drawHorizontalRule(x, rowY, w);
            if (focused) {
                if (!Settings.fileNames[Settings.listTop+Settings.listCursor].endsWith("[..]") | Settings.markedIndex>-1) TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[23+n], tx, rowY, 0, tmax );
                else TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[23+n], tx, rowY, 0, tmax );
            } else if (!Settings.fileNames[Settings.listTop+Settings.listCursor].endsWith("[..]") | Settings.markedIndex>-1) TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[23+n], tx, rowY, 0, tmax );
            else TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[23+n], tx, rowY, 0, tmax );

        } else if (n==9) {

            // Items 1 and 9 open sub-menus and are always available; the arrow switches from
            // icons[7] to icons[8] when focused.
            if (focused) {
                TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[23+n], tx, rowY, 0, tmax );
                Screen.graphics.drawImage( Settings.icons[8], x+(w-Screen.lineHeight), rowY, 20 );
            } else {
                TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[23+n], tx, rowY, 0, tmax );
                Screen.graphics.drawImage( Settings.icons[7], x+(w-Screen.lineHeight), rowY, 20 );
            }

        } else {

            // Items past 9 use the dark font even when focused.
            TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[23+n], tx, rowY, 0, tmax );
        }

        rowY+=Screen.lineHeight+2;
    }

    // The marker sits on the highlighted row, left of the arrow column.
    Screen.graphics.drawImage( Settings.icons[5], x+w-Settings.icons[5].getWidth()-Screen.lineHeight-Screen.lineHeight/2, y+Screen.lineHeight/2+(Screen.lineHeight+2)*(selected-1), 20 );

    repaintScreen();
}

public static final void drawTwoFieldBox(String value, int p, int w, int dx,int dy,int dx1,int dx2,boolean active, boolean focus, boolean header) {

    drawSunkenPanel(dx,dy,dx1,dx2);

    drawGradientHeader(header,dx+2,dy,dx+dx1-1,null,Settings.texts[33],dx+dx1-Screen.lineHeight);

    TextRenderer.drawString( Screen.graphics, Screen.darkFont, value, dx+4, dy+Screen.lineHeight+2, 0, dx+dx1-6 );
    // p is the bar's total and w its done count, as in drawPercentBar.
    drawPercentBar(dx,dy,dx1,dx2,dy+(Screen.lineHeight+2)*2+2,p,w);

    drawOptionBox(Settings.texts[46], dx, dy, dx1, dx2, active, focus);

    repaintScreen();
}

public static final void drawThreeFieldBox(String value, int p, int w, int p2, int w2, int dx,int dy,int dx1,int dx2,boolean active, boolean focus, boolean header) {

    drawSunkenPanel(dx,dy,dx1,dx2);

    drawGradientHeader(header,dx+2,dy,dx+dx1-1,null,Settings.texts[33],dx+dx1-Screen.lineHeight);

    TextRenderer.drawString( Screen.graphics, Screen.darkFont, value, dx+4, dy+Screen.lineHeight+2, 0, dx+dx1-6 );
    // The upper bar shows p2 and w2, the lower one p and w.
    drawPercentBar(dx,dy,dx1,dx2,dy+(Screen.lineHeight+2)*2+2,p2,w2);
    drawPercentBar(dx,dy,dx1,dx2,dy+(Screen.lineHeight+2)*3+1,p,w);
    drawOptionBox(Settings.texts[46], dx, dy, dx1, dx2, active, focus);

    repaintScreen();
}

public static final void drawDetailBox(boolean move, String value,String value2,int p,int w, int p2, int w2, int dx,int dy,int dx1,int dx2, boolean active, boolean focus, boolean header ) {

    drawSunkenPanel(dx,dy,dx1,dx2);

    // move switches the header from texts[26] to texts[27].
    if (!move) drawGradientHeader(header,dx+2,dy,dx+dx1-1,null,Settings.texts[26],dx+dx1-Screen.lineHeight);
    else drawGradientHeader(header,dx+2,dy,dx+dx1-1,null,Settings.texts[27],dx+dx1-Screen.lineHeight);

    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[49]+" "+value, dx+4, dy+Screen.lineHeight+2, 0, dx+dx1-6 );
    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[50]+" "+value2, dx+4, dy+Screen.lineHeight*2+2, 0, dx+dx1-6);
    drawPercentBar(dx,dy,dx1,dx2,dy+Screen.lineHeight*3+6,p2,w2);
    drawPercentBar(dx,dy,dx1,dx2,dy+Screen.lineHeight*4+7,p,w);

    drawOptionBox(Settings.texts[46], dx, dy, dx1, dx2, active, focus);

    repaintScreen();
}

/**
 * Draws a segmented progress bar for w of p units with its percentage.
 */
public static final void drawPercentBar(int a,int b,int dx1,int c, int d, int p, int w) {

    // The text column is sized from " 000% ", so the bar's length does not change as the figure
    // grows.
    int t = TextRenderer.stringWidth(Screen.darkFont," 000% ", 1);
    int x = dx1-t;

    Screen.graphics.setColor(Settings.colors[4][0], Settings.colors[4][1], Settings.colors[4][2] );
   	Screen.graphics.drawLine(a+5,     d,    a+x-4, d );
   	Screen.graphics.drawLine(a+5,     d,    a+5,   d+Screen.lineHeight-2 );

   	Screen.graphics.setColor(Settings.colors[2][0], Settings.colors[2][1], Settings.colors[2][2] );
   	Screen.graphics.drawLine(a+5,     d+Screen.lineHeight-2, a+x-4, d+Screen.lineHeight-2 );
   	Screen.graphics.drawLine(a+x-4,   d,          a+x-4,    d+Screen.lineHeight-2 );

   	Screen.graphics.setColor(Settings.colors[10][0], Settings.colors[10][1], Settings.colors[10][2] );

   	// This is how many segments fit: each is lineHeight/2 wide plus a 2-pixel gap, between a+7 and
   	// a+x-4. With lineHeight 12 and x 100 that is 89/8 = 11 segments.
   	int dx = (a+x-4-(a+7))/(Screen.lineHeight/2+2);
    int k =0;
    int c1 = a+7;

    int p1 = 0;

       	// p is the total and w the done units; p1 scales w to dx segments by whole-number ratios,
       	// and p 0 fills the bar. For dx 10, p 40, w 20: k3 is 4 and p1 is 5, half the bar. A ratio
       	// of exactly 1 corrects by the difference: for dx 10, p 15, w 15, k3 is 1, k is 5 and p1
       	// is 10.
       	if (p==0) p1 = dx;
       	else {
       		if (dx==p) p1 = w;
       		else           {
       		    if (dx<p) {int k3 = p/dx; if (k3==1) k = p-dx; p1 = (w/k3) - k; }
       			else               {int k3 = dx/p; if (k3==1) k = dx-p; p1 = (w*k3) + k; }
       		}
       	}

    for (int i=1; i<=p1; i++) {

        Screen.graphics.fillRect(c1,  d+2,  Screen.lineHeight/2,  Screen.lineHeight-5 );
        // The position stops moving at the last segment, so a p1 above dx repaints that segment
        // instead of running past the frame.
        if (i<dx) { c1+=Screen.lineHeight/2+2; }
    }

    // The percentage rounds down, so 1 of 3 shows 33%. A total of 0 shows 100%.
    if (p!=0) TextRenderer.drawString( Screen.graphics, Screen.darkFont, (""+(100*w/p))+"%", a+x+Screen.lineHeight/3, d, 0, a+x+t-4 );
    else           TextRenderer.drawString( Screen.graphics, Screen.darkFont, "100%", a+x+Screen.lineHeight/3, d, 0, a+x+t-4 );

}

public static final void drawCreateMenu(int x, int y, int dx, int dy, int b) {

    drawSunkenPanel(x,y,dx,dy);

    String value = "HTTP ";

    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[60],x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2,         0, x+dx-Screen.lineHeight );
    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[54],x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2+(Screen.lineHeight+2), 0, x+dx-Screen.lineHeight );

    // Row 2 is unavailable on "[..]" with nothing marked; b counts rows from 0.
    if (    Settings.fileNames[Settings.listTop+Settings.listCursor].endsWith("[..]") &
             Settings.markedIndex==-1) TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[76], x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2+(Screen.lineHeight+2)*2, 0, x+dx-Screen.lineHeight );
    else    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[76], x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2+(Screen.lineHeight+2)*2, 0, x+dx-Screen.lineHeight );

    TextRenderer.drawString( Screen.graphics, Screen.darkFont, value+Settings.texts[84], x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2+(Screen.lineHeight+2)*3, 0, x+dx-Screen.lineHeight );

    if (b==0) {

        Screen.graphics.fillRect( x+2, y+Screen.lineHeight/2,         dx-2, Screen.lineHeight );

        TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[60], x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2, 0, x+dx-Screen.lineHeight );
        Screen.graphics.drawImage( Settings.icons[5], x+dx-Settings.icons[5].getWidth()-Screen.lineHeight/2, y+Screen.lineHeight/2, 20 );
    }

    if (b==1) {

        Screen.graphics.fillRect( x+2, y+Screen.lineHeight/2+(Screen.lineHeight+2), dx-2, Screen.lineHeight );

        TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[54], x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2+(Screen.lineHeight+2), 0, x+dx-Screen.lineHeight );
        Screen.graphics.drawImage( Settings.icons[5], x+dx-Settings.icons[5].getWidth()-Screen.lineHeight/2, y+Screen.lineHeight/2+Screen.lineHeight+2, 20 );
    }

    if (b==2) {

        Screen.graphics.fillRect( x+2, y+Screen.lineHeight/2+(Screen.lineHeight+2)*2, dx-2, Screen.lineHeight );

        if (      Settings.fileNames[Settings.listTop+Settings.listCursor].endsWith("[..]") &
                  Settings.markedIndex==-1) TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[76], x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2+(Screen.lineHeight+2)*2, 0, x+dx-Screen.lineHeight );
        else             TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[76], x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2+(Screen.lineHeight+2)*2, 0, x+dx-Screen.lineHeight );

        Screen.graphics.drawImage( Settings.icons[5], x+dx-Settings.icons[5].getWidth()-Screen.lineHeight/2, y+Screen.lineHeight/2+(Screen.lineHeight+2)*2, 20 );
    }

    drawHorizontalRule(x, y+Screen.lineHeight/2+(Screen.lineHeight+2)*2, dx);

    // drawHorizontalRule has just changed the colour, so the highlight colour is set again before
    // the last row is filled.
    Screen.graphics.setColor(Settings.colors[8][0], Settings.colors[8][1], Settings.colors[8][2] );
    if (b==3) {

        Screen.graphics.fillRect( x+2, y+Screen.lineHeight/2+(Screen.lineHeight+2)*3, dx-2, Screen.lineHeight );

        TextRenderer.drawString( Screen.graphics, Screen.lightFont, value+Settings.texts[84], x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2+(Screen.lineHeight+2)*3, 0, x+dx-Screen.lineHeight);
        Screen.graphics.drawImage( Settings.icons[5], x+dx-Settings.icons[5].getWidth()-Screen.lineHeight/2, y+Screen.lineHeight/2+(Screen.lineHeight+2)*3, 20 );
    }

    repaintScreen();
}

public static final void drawNameDialog(int n, String oldName, String value, String name, int px, int py, int dx, int dy, int b, boolean active) {

    drawSunkenPanel(px,py,dx,dy);

    // n 0 and 1 use header texts[24] and above that texts[30]. Each n from 0 to 3 has its own
    // prompt line.
    if (n<2) drawGradientHeader(true,px+2,py,px+dx-1,null,Settings.texts[24], px+dx-Screen.lineHeight);
    else    drawGradientHeader(true,px+2,py,px+dx-1,null,Settings.texts[30], px+dx-Screen.lineHeight);

    if (n==0) TextRenderer.drawString(   Screen.graphics, Screen.darkFont, Settings.texts[61], px+4, py+Screen.lineHeight+2, 0, px+dx-6 );
    if (n==1) TextRenderer.drawString(   Screen.graphics, Screen.darkFont, Settings.texts[62], px+4, py+Screen.lineHeight+2, 0, px+dx-6 );
    if (n==2) TextRenderer.drawString(   Screen.graphics, Screen.darkFont, Settings.texts[60]+" "+Settings.texts[63]+oldName+"/"+Settings.texts[63], px+4, py+Screen.lineHeight+2, 0, px+dx-6 );
    if (n==3) TextRenderer.drawString(   Screen.graphics, Screen.darkFont, Settings.texts[54]+" "+Settings.texts[63]+oldName+Settings.texts[63], px+4, py+Screen.lineHeight+2, 0, px+dx-6 );

    Screen.graphics.setColor(Settings.colors[0][0], Settings.colors[0][1], Settings.colors[0][2] );
    Screen.graphics.fillRect( px+6, py+Screen.lineHeight*2+4, dx-12, Screen.lineHeight );

    // The ellipsis is off only for the typed name, so all of it is drawn; it is set back to true
    // straight after.
    TextRenderer.ellipsis = false;

    TextRenderer.drawString(   Screen.graphics, Screen.darkFont, name, px+8, py+Screen.lineHeight*2+4, 0, px+dx-12 );

    TextRenderer.ellipsis = true;

    Screen.graphics.setColor(Settings.colors[4][0], Settings.colors[4][1], Settings.colors[4][2] );
    Screen.graphics.drawLine( px+5,    py+Screen.lineHeight*2+3, px+dx-5, py+Screen.lineHeight*2+3 );
    Screen.graphics.drawLine( px+5,    py+Screen.lineHeight*2+3, px+5,    py+Screen.lineHeight*3+5 );

    Screen.graphics.setColor(Settings.colors[2][0], Settings.colors[2][1], Settings.colors[2][2] );
    Screen.graphics.drawLine( px+5,    py+Screen.lineHeight*3+5, px+dx-5, py+Screen.lineHeight*3+5 );
    Screen.graphics.drawLine( px+dx-5, py+Screen.lineHeight*3+5, px+dx-5, py+Screen.lineHeight*2+3 );

    // b 0 focuses neither button, 1 the left and 2 the right. active draws the focused one in its
    // active colours.
    if (b==0) { drawArrowButton(Settings.texts[6], px, py, dx, dy, false, false);    drawOptionBox(Settings.texts[46],px,py,dx,dy,false,false);    }
    if (b==1) { if (!active) { drawArrowButton(Settings.texts[6], px, py, dx, dy, false, true);     drawOptionBox(Settings.texts[46],px,py,dx,dy,false,false);    }
                               else          { drawArrowButton(Settings.texts[6], px, py, dx, dy, true,  true);     drawOptionBox(Settings.texts[46],px,py,dx,dy,false,false);    }}
    if (b==2) { if (!active) { drawArrowButton(Settings.texts[6], px, py, dx, dy, false, false);    drawOptionBox(Settings.texts[46],px,py,dx,dy,false,true);  }
                               else          { drawArrowButton(Settings.texts[6], px, py, dx, dy, false, false);    drawOptionBox(Settings.texts[46],px,py,dx,dy,true, true);  }}

    repaintScreen();
}

/**
 * Single-line text editor: moves the cursor, deletes and inserts characters
 * from the keypad until the fire key is pressed, then returns the text.
 */
public static final String editText( String text, int x, int y, int width, int allowed_length, boolean is_email) throws Exception {

    int h          = Screen.lineHeight;
    boolean firstRun = true;

    // z is the cursor's pixel offset inside the field, k the index of the first visible character,
    // and line the visible text.
    int z          = 0;

    String line    = "";

    int k          = 0;

    // i is the index of the character left of the cursor; -1 puts the cursor before the first
    // character.
    int i          = text.length()-1;

    int j          = text.length()-1;

    // take as much of the end of the text as fits into the field
    while  ((j>=0) && TextRenderer.stringWidth(Screen.darkFont,line,0) <(width-h*2)) {

        // The visible text is limited to width-h*2 pixels throughout this method.
        line    = new String(text.substring(j,text.length()));
        j--;
    }

      // The cursor starts after the last character, at the pixel width of the visible tail.
      z          = TextRenderer.stringWidth(Screen.darkFont,line,0);
      k          = text.length()-line.length();

    // m is how many characters the view jumps when the cursor runs past either edge.
    int m = (width-x)/Screen.lineHeight;

    while (true){

    if (is_email) Settings.pollInput();

    // On the first pass moves, digits and fire are ignored, so the key that opened the editor does
    // not edit the text.
    if ((Screen.keyCode==Settings.keyRight)&(i<text.length()-1)&(!firstRun)) {

            // When the cursor is at the right edge of the visible text, the view jumps m
            // characters right and line is rebuilt. Otherwise the cursor moves by one character's
            // width.
            if (z>=TextRenderer.stringWidth(Screen.darkFont,line,0)) {

                if (k<text.length()-line.length()) k+=m;
                line="";
                for (int u=k; u<=text.length()-1; u++) {

                    line=line+String.valueOf( text.charAt(u) );
                    if (TextRenderer.stringWidth(Screen.darkFont,line,0)>=(width-h*2)) break;
                }
                z=TextRenderer.stringWidth(Screen.darkFont,text.substring(k,i+1),0);
            }else{
                z=z+TextRenderer.stringWidth(Screen.darkFont,String.valueOf(text.charAt(i+1)),0);
                 i++;
            }
    }

    if ((Screen.keyCode==Settings.keyLeft)&(i>-1)&((!firstRun))) {

            // At the left edge the view jumps m characters back, but never before index 0.
            if (z<=0) {

                k-=m;
                if (k<0) k=0;
                line="";
                for (int u=k; u<=text.length()-1; u++) {

                    line=line+String.valueOf( text.charAt(u) );
                    if (TextRenderer.stringWidth(Screen.darkFont,line,0)>=(width-h*2)) break;
                }
                z=TextRenderer.stringWidth(Screen.darkFont,text.substring(k,i+1),0);
          } else {
                z=z-TextRenderer.stringWidth(Screen.darkFont,String.valueOf(text.charAt(i)),0);
                if (z<0) z=0;
                i--;
            }
      }

      if ((Screen.keyCode==Settings.keyClear||Screen.keyCode==Settings.keyDelete)&(text.length()!=0)&(i>=0)) {

                line="";

                // This removes the character left of the cursor: "abc" with i 2 becomes "ab" with
                // i 1.
                if (i>=k) {

                    String part1 = text.substring(i+1,text.length());
                    String part2 = text.substring(0,i);
                    text=part2+part1;

                    for (int u=k; u<=text.length()-1; u++) {

                        line=line+String.valueOf( text.charAt(u) );
                        if (TextRenderer.stringWidth(Screen.darkFont,line,0)>=(width-h*2)) break;
                    }

                    z=TextRenderer.stringWidth(Screen.darkFont,text.substring(k,i),0);
                    i--;

                } else {

                // If that character is scrolled out of view, the view only jumps back and nothing
                // is deleted on this press.
                k-=m; if (k<0) k=0;

                for (int u=k; u<=text.length()-1; u++) {

                   line=line+String.valueOf( text.charAt(u) );
                   if (TextRenderer.stringWidth(Screen.darkFont,line,0)>=(width-h*2)) break;
                 }

                 z=TextRenderer.stringWidth(Screen.darkFont,text.substring(k,i+1),0);
                }
            }

    // Key codes 48 to 57 are the digit keys '0' to '9'. A digit is taken only while the text is
    // shorter than allowed_length.
    if ((Screen.keyCode>=48)&(Screen.keyCode<=57)&(text.length()<allowed_length)&(!firstRun)) {

                // The new character goes right of the cursor, which then stands after it.
                i++;
                String part    = text.substring(i,text.length());
                String number  = text.substring(0,i);

                text    = enterCharacter(number,part,k,i,x,y,width,h);
                z       = TextRenderer.stringWidth(Screen.darkFont,text.substring(k,i+1),0);

                // If the new character pushes the cursor past the usable width, the view scrolls
                // one character right.
                if (z>=width-h*2) {k++; z = TextRenderer.stringWidth(Screen.darkFont,text.substring(k,i+1),0); }

                line="";

                for (int u=k; u<=text.length()-1; u++) {

                  line=line+String.valueOf( text.charAt(u) );
                  if (TextRenderer.stringWidth(Screen.darkFont,line,0)>=(width-h*2)) break;
                }

                // If the cursor is still beyond the rebuilt line, the view scrolls one more
                // character.
                if (((i-k)>(line.length()-1))&(z>=width-h*2)) { k++; line="";

                  for (int u=k; u<=text.length()-1; u++) {

                      line=line+String.valueOf( text.charAt(u) );
                      if (TextRenderer.stringWidth(Screen.darkFont,line,0)>=(width-h*2)) break;
                  }

                  z=TextRenderer.stringWidth(Screen.darkFont,text.substring(k,i+1),0 );
              }
            }

        if ((Screen.keyCode==Settings.keyFire)&(!firstRun)) return text;

        Screen.graphics.setColor(Settings.colors[0][0], Settings.colors[0][1], Settings.colors[0][2] );
        Screen.graphics.fillRect(x, y, width, h);

        drawFrameRect(x,y,width,h);

        TextRenderer.drawString(  Screen.graphics, Screen.darkFont, line, x+2, y, 0, x+width-4 );

        Screen.graphics.setColor(Settings.colors[11][0], Settings.colors[11][1], Settings.colors[11][2] );

        Screen.graphics.drawLine(x+2+z,   y+1,     x+2+z,   y+h-2);

        // Drawing happens on every pass, even the one that returns nothing new.
        repaintScreen();

        // a digit that ended the letter before it begins the next one
        if ((firstRun)|(Screen.keyCode<48)|(Screen.keyCode>57)|(text.length()>=allowed_length)) Settings.waitForKey();

        firstRun=false;

    }
}

/**
 * Multi-tap character entry: repeated presses of the same digit key cycle
 * through its characters; returns header + character + val once the key
 * is released long enough or another key is pressed.
 */
public static final String enterCharacter(String header, String val, int m, int l,int x, int y, int dx, int dy) throws Exception {

    // t is the key that began this character; pressing it again moves to its next character.
    int t = Screen.keyCode;
    // k3 is the position in the key's cycle. Setting it to -1 on a key's last character lets the
    // increment below wrap it to 0. In mode 0, key 2 pressed three times gives A, B, C, and a
    // fourth press gives A again.
    int k3 = 0;
    // b starts as a space, which is inserted when inputMode has no case for the key.
    char b = 32;

    while (true) {

    // Keys 0 and 1 cycle through five marks in every mode but 2, wrapping through the reset after
    // k3 exceeds 4. In mode 2, b 48 to 57 are the characters '0' to '9'.
    if ( Screen.keyCode==48 ) {  if (Settings.inputMode==2) b=48; else { if (k3==0) b='.'; if (k3==1) b=','; if (k3==2) b='?'; if (k3==3) b='!'; if (k3==4) b='/'; }}
    if ( Screen.keyCode==49 ) {  if (Settings.inputMode==2) b=49; else { if (k3==0) b=' '; if (k3==1) b='-'; if (k3==2) b='('; if (k3==3) b=')'; if (k3==4) b='_'; }}
    if ( Screen.keyCode==50 ) {

            if (Settings.inputMode==0) {   if(k3==0) b='A'; if (k3==1) b='B'; if (k3==2) { b='C'; k3=-1; } }
            if (Settings.inputMode==1) {   if(k3==0) b='a'; if (k3==1) b='b'; if (k3==2) { b='c'; k3=-1; } }
            if (Settings.inputMode==2) b=50;
            // Modes 3 and 4 give characters by numeric code point. Keys 8 and 9 have five each
            // there and wrap through the same reset.
            if (Settings.inputMode==3) {   if(k3==0) b=1040;  if (k3==1) b=1041; if (k3==2) b=1042; if (k3==3) { b=1043; k3=-1; } }
            if (Settings.inputMode==4) {   if(k3==0) b=1072;  if (k3==1) b=1073; if (k3==2) b=1074; if (k3==3) { b=1075; k3=-1; } }
    }

    if ( Screen.keyCode==51 ) {

        if (Settings.inputMode==0) {   if(k3==0) b='D'; if (k3==1) b='E'; if (k3==2) { b='F'; k3=-1; } }
        if (Settings.inputMode==1) {   if(k3==0) b='d'; if (k3==1) b='e'; if (k3==2) { b='f'; k3=-1; } }
        if (Settings.inputMode==2) b=51;
        if (Settings.inputMode==3) {   if(k3==0) b=1044;  if (k3==1) b=1045; if (k3==2) b=1046; if (k3==3) { b=1047; k3=-1; } }
        if (Settings.inputMode==4) {   if(k3==0) b=1076;  if (k3==1) b=1077; if (k3==2) b=1078; if (k3==3) { b=1079; k3=-1; } }

    }

    if ( Screen.keyCode==52 ) {

        if (Settings.inputMode==0) {   if(k3==0) b='G'; if (k3==1) b='H'; if (k3==2) { b='I'; k3=-1; } }
        if (Settings.inputMode==1) {   if(k3==0) b='g'; if (k3==1) b='h'; if (k3==2) { b='i'; k3=-1; } }
        if (Settings.inputMode==2) b=52;
        if (Settings.inputMode==3) {   if(k3==0) b=1048;  if (k3==1) b=1049; if (k3==2) b=1050; if (k3==3) { b=1051; k3=-1; } }
        if (Settings.inputMode==4) {   if(k3==0) b=1080;  if (k3==1) b=1081; if (k3==2) b=1082; if (k3==3) { b=1083; k3=-1; } }
    }

    if ( Screen.keyCode==53) {

        if (Settings.inputMode==0) {   if(k3==0) b='J'; if (k3==1) b='K'; if (k3==2) { b='L'; k3=-1; } }
        if (Settings.inputMode==1) {   if(k3==0) b='j'; if (k3==1) b='k'; if (k3==2) { b='l'; k3=-1; } }
        if (Settings.inputMode==2) b=53;
        if (Settings.inputMode==3) {   if(k3==0) b=1052;  if (k3==1) b=1053; if (k3==2) { b=1054; k3=-1; } }
        if (Settings.inputMode==4) {   if(k3==0) b=1084;  if (k3==1) b=1085; if (k3==2) { b=1086; k3=-1; } }
    }

    if ( Screen.keyCode==54 ) {

            if (Settings.inputMode==0) {   if(k3==0) b='M';  if (k3==1) b='N'; if (k3==2) { b='O'; k3=-1; } }
            if (Settings.inputMode==1) {   if(k3==0) b='m';  if (k3==1) b='n'; if (k3==2) { b='o'; k3=-1; } }
            if (Settings.inputMode==2) b=54;
            if (Settings.inputMode==3) {   if(k3==0) b=1055;  if (k3==1) b=1056; if (k3==2) { b=1057; k3=-1; } }
            if (Settings.inputMode==4) {   if(k3==0) b=1087;  if (k3==1) b=1088; if (k3==2) { b=1089; k3=-1; } }
    }

    if ( Screen.keyCode==55) {

            if (Settings.inputMode==0) {   if(k3==0) b='P'; if (k3==1) b='Q'; if (k3==2) b='R'; if (k3==3) { b='S'; k3=-1; } }
            if (Settings.inputMode==1) {   if(k3==0) b='p'; if (k3==1) b='q'; if (k3==2) b='r'; if (k3==3) { b='s'; k3=-1; } }
            if (Settings.inputMode==2) b=55;
            if (Settings.inputMode==3) {   if(k3==0) b=1058;  if (k3==1) b=1059; if (k3==2) b=1060; if (k3==3) { b=1061; k3=-1; } }
            if (Settings.inputMode==4) {   if(k3==0) b=1090;  if (k3==1) b=1091; if (k3==2) b=1092; if (k3==3) { b=1093; k3=-1; } }
    }

    if ( Screen.keyCode==56 ) {

            if (Settings.inputMode==0) {   if(k3==0) b='T'; if (k3==1) b='U'; if (k3==2) { b='V'; k3=-1; } }
            if (Settings.inputMode==1) {   if(k3==0) b='t'; if (k3==1) b='u'; if (k3==2) { b='v'; k3=-1; } }
            if (Settings.inputMode==2) b=56;
            if (Settings.inputMode==3) {   if(k3==0) b=1062;  if (k3==1) b=1063; if (k3==2) b=1064;if (k3==3) b=1065;if (k3==4) b=1068;}
            if (Settings.inputMode==4) {   if(k3==0) b=1094;  if (k3==1) b=1095; if (k3==2) b=1096;if (k3==3) b=1097;if (k3==4) b=1100;}
    }

    if ( Screen.keyCode==57 ) {

            if (Settings.inputMode==0) {   if(k3==0) b='W'; if (k3==1) b='X'; if (k3==2) b='Y'; if (k3==3) { b='Z'; k3=-1; } }
            if (Settings.inputMode==1) {   if(k3==0) b='w'; if (k3==1) b='x'; if (k3==2) b='y'; if (k3==3) { b='z'; k3=-1; } }
            if (Settings.inputMode==2) b=57;
            if (Settings.inputMode==3) {   if(k3==0) b=1067;  if (k3==1) b=1066; if (k3==2) b=1069;if (k3==3) b=1070; if (k3==4)  b=1071;}
            if (Settings.inputMode==4) {   if(k3==0) b=1099;  if (k3==1) b=1098; if (k3==2) b=1101;if (k3==3) b=1102; if (k3==4)  b=1103;}
    }


    String value = header+(char)b+val;
    k3 = k3+1;
    if (k3>4) k3 =0;

    String out="";

    // Only the part from the first visible index m is drawn, up to dx-lineHeight pixels.
    for (int u=m; u<=value.length()-1; u++) {

        out=out+String.valueOf( value.charAt(u) );
        if (TextRenderer.stringWidth(Screen.darkFont,out,0)>=(dx-Screen.lineHeight)) break;
    }

    Screen.graphics.setColor(Settings.colors[0][0], Settings.colors[0][1], Settings.colors[0][2] );

    Screen.graphics.fillRect( x, y, dx, dy );
    drawFrameRect(x,y,dx,dy);

    TextRenderer.drawString(  Screen.graphics, Screen.darkFont,out, x+2, y, 0, x+dx-4 );

    repaintScreen();

    // Waits for the key's release, polling at a fifth of the delay.
    while (Screen.keyCode!=0) { Thread.sleep(Settings.delay/5);}

    if (Screen.keyCode==0) {

        // wait for the same key to be pressed again
        for (int i=0; i<=5; i++) {

            Thread.sleep(Settings.delay*2);
            if (Screen.keyCode!=0) break;
        }

        // The character is final when no key comes within six waits of twice the delay, or when a
        // different key comes. A different key stays in Screen.keyCode for editText to handle.
        if ((Screen.keyCode==0)||(Screen.keyCode!=t)) return value;
    }
  }

}

public static final void drawMainMenu(int x, int y, int w, int h, int b ) {

    drawSunkenPanel(x,y,w,h);

    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[ 8], x+Screen.lineHeight/2+Screen.lineHeight,   y+Screen.lineHeight/2, 0, x+w-(Screen.lineHeight+4) );
    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[100],x+Screen.lineHeight/2+Screen.lineHeight,   y+Screen.lineHeight/2+Screen.lineHeight+2, 0, x+w-Screen.lineHeight );
    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[ 9], x+Screen.lineHeight/2+Screen.lineHeight,   y+Screen.lineHeight/2+(Screen.lineHeight*2+4), 0, x+w-(Screen.lineHeight+4) );

    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[12], x+Screen.lineHeight/2+Screen.lineHeight,   y+Screen.lineHeight/2+(Screen.lineHeight*3+6), 0, x+w-(Screen.lineHeight+4) );
    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[15], x+Screen.lineHeight/2+Screen.lineHeight,   y+Screen.lineHeight/2+(Screen.lineHeight*4+8), 0, x+w-(Screen.lineHeight+4) );

    Screen.graphics.drawImage( Settings.icons[7], x+(w-Screen.lineHeight), y+Screen.lineHeight/2+(Screen.lineHeight*2+4), 20 );
    Screen.graphics.drawImage( Settings.icons[7], x+(w-Screen.lineHeight), y+Screen.lineHeight/2+(Screen.lineHeight*3+6), 20 );
    Screen.graphics.drawImage( Settings.icons[7], x+(w-Screen.lineHeight), y+Screen.lineHeight/2+(Screen.lineHeight*4+8), 20 );

    // a is raised before each compare, so b is 1-based: 1 to 5 highlight rows 1 to 5.
    int a = 0;

    if (b==++a) {

        Screen.graphics.fillRect( x+2, y+Screen.lineHeight/2, w-2, Screen.lineHeight );
    	TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[8], x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2, 0, x+w-(Screen.lineHeight+4) );

   	    Screen.graphics.drawImage( Settings.icons[5], x+w-Settings.icons[5].getWidth()-Screen.lineHeight-Screen.lineHeight/2, y+Screen.lineHeight/2, 20 );
    }

    if (b==++a) {

        Screen.graphics.fillRect( x+2, y+Screen.lineHeight/2+Screen.lineHeight+2, w-2, Screen.lineHeight );
        TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[100], x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2+Screen.lineHeight+2, 0, x+w-Screen.lineHeight );

        Screen.graphics.drawImage( Settings.icons[5], x+w-Settings.icons[5].getWidth()-Screen.lineHeight-Screen.lineHeight/2, y+Screen.lineHeight/2+Screen.lineHeight+2, 20 );
    }

    if (b==++a) {

        Screen.graphics.fillRect( x+2, y+Screen.lineHeight/2+(Screen.lineHeight+2)*2, w-2, Screen.lineHeight );
    	TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[9], x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2+(Screen.lineHeight*2+4), 0, x+w-(Screen.lineHeight+4) );

    	// Rows 3 to 5 open sub-menus; the highlighted row's arrow switches from icons[7] to
    	// icons[8].
    	Screen.graphics.drawImage( Settings.icons[8], x+(w-Screen.lineHeight), y+Screen.lineHeight/2+(Screen.lineHeight*2+4), 20 );
        Screen.graphics.drawImage( Settings.icons[5], x+w-Settings.icons[5].getWidth()-Screen.lineHeight-Screen.lineHeight/2, y+Screen.lineHeight/2+(Screen.lineHeight*2+4), 20 );
    }

    if (b==++a) {

        Screen.graphics.fillRect( x+2, y+Screen.lineHeight/2+(Screen.lineHeight+2)*3, w-2, Screen.lineHeight );
    	TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[12], x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2+(Screen.lineHeight*3+6), 0, x+w-(Screen.lineHeight+4) );

    	Screen.graphics.drawImage( Settings.icons[8], x+(w-Screen.lineHeight), y+Screen.lineHeight/2+(Screen.lineHeight*3+6), 20 );
        Screen.graphics.drawImage( Settings.icons[5], x+w-Settings.icons[5].getWidth()-Screen.lineHeight-Screen.lineHeight/2, y+Screen.lineHeight/2+(Screen.lineHeight*3+6), 20 );
    }

    if (b==++a) {

        Screen.graphics.fillRect( x+2, y+Screen.lineHeight/2+(Screen.lineHeight+2)*4, w-2, Screen.lineHeight );
    	TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[15], x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2+(Screen.lineHeight*4+8), 0, x+w-(Screen.lineHeight+4) );

        Screen.graphics.drawImage( Settings.icons[8], x+(w-Screen.lineHeight), y+Screen.lineHeight/2+(Screen.lineHeight*4+8), 20 );
        Screen.graphics.drawImage( Settings.icons[5], x+w-Settings.icons[5].getWidth()-Screen.lineHeight-Screen.lineHeight/2, y+Screen.lineHeight/2+(Screen.lineHeight*4+8), 20 );
    }

    // The check boxes are drawn last so no highlight fill covers them.
    drawRadioDot(0, x+4, y+Screen.lineHeight/2, Settings.promptEnabled);
    drawRadioDot(0, x+4, y+Screen.lineHeight/2+Screen.lineHeight+2, Settings.captureEnabled);

    repaintScreen();
}

public static final void drawLanguageMenu(int x, int y, int w, int h, int b ) {

    drawSunkenPanel(x,y,w,h);

    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[10],x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2,         0, x+w-Screen.lineHeight );
    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[11],x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2+(Screen.lineHeight+2), 0, x+w-Screen.lineHeight );

    // Any b other than 1 highlights the second row.
    if (b==1) {

        Screen.graphics.fillRect( x+2, y+Screen.lineHeight/2, w-2, Screen.lineHeight );
        TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[10], x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2, 0, x+w-Screen.lineHeight );

        Screen.graphics.drawImage( Settings.icons[5], x+w-Settings.icons[5].getWidth()-Screen.lineHeight/2, y+Screen.lineHeight/2, 20 );

    } else {

        Screen.graphics.fillRect( x+2, y+Screen.lineHeight/2+Screen.lineHeight+2, w-2, Screen.lineHeight );
        TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[11], x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2+Screen.lineHeight+2, 0, x+w-Screen.lineHeight );

        Screen.graphics.drawImage( Settings.icons[5], x+w-Settings.icons[5].getWidth()-Screen.lineHeight/2, y+Screen.lineHeight/2+Screen.lineHeight+2, 20 );
    }

    // language 1 checks the first row and any other value the second.
    if (Settings.language==1) {

        drawRadioDot(1,x+4, y+Screen.lineHeight/2, true  );
   	    drawRadioDot(1,x+4, y+Screen.lineHeight/2+(Screen.lineHeight+2), false );

    } else {

 	    drawRadioDot(1,x+4, y+Screen.lineHeight/2, false );
        drawRadioDot(1,x+4, y+Screen.lineHeight/2+(Screen.lineHeight+2), true  );
   }

    repaintScreen();

}

public static final void drawFontMenu(int x, int y, int w, int h, int b ) {

    drawSunkenPanel(x,y,w,h);

    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[13], x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2,         0, x+w-Screen.lineHeight );
    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[14], x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2+(Screen.lineHeight+2), 0, x+w-Screen.lineHeight );

    if (b==1) {

        Screen.graphics.fillRect( x+2, y+Screen.lineHeight/2, w-2, Screen.lineHeight );
        TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[13], x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2, 0, x+w-Screen.lineHeight );

        Screen.graphics.drawImage( Settings.icons[5], x+w-Settings.icons[5].getWidth()-Screen.lineHeight/2, y+Screen.lineHeight/2, 20 );

    } else {

        Screen.graphics.fillRect( x+2, y+Screen.lineHeight/2+Screen.lineHeight+2, w-2, Screen.lineHeight );
        TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[14], x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2+Screen.lineHeight+2, 0, x+w-Screen.lineHeight );

        Screen.graphics.drawImage( Settings.icons[5], x+w-Settings.icons[5].getWidth()-Screen.lineHeight/2, y+Screen.lineHeight/2+Screen.lineHeight+2, 20 );
    }

    // fontSize 1 checks the first row and any other value the second.
    if (Settings.fontSize==1) {

        drawRadioDot(1,x+4, y+Screen.lineHeight/2, true  );
   	    drawRadioDot(1,x+4, y+Screen.lineHeight/2+(Screen.lineHeight+2), false );

    } else {

 	    drawRadioDot(1,x+4, y+Screen.lineHeight/2, false );
        drawRadioDot(1,x+4, y+Screen.lineHeight/2+(Screen.lineHeight+2), true  );
   }

    repaintScreen();
}


public static final void drawSchemeMenu(int x, int y, int w, int h, int b ) {

    drawSunkenPanel(x,y,w,h);

    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[16],x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2,             0, x+w-Screen.lineHeight );
    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[17],x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2+(Screen.lineHeight+2),     0, x+w-Screen.lineHeight );
    // The third row exists only when customPath is non-empty.
    if (Settings.customPath.length()!=0) TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.customPath, x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2+(Screen.lineHeight+2)*2, 0, x+w-Screen.lineHeight );

    if (b==1) {

        Screen.graphics.fillRect( x+2, y+Screen.lineHeight/2, w-2, Screen.lineHeight );
        TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[16], x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2, 0, x+w-Screen.lineHeight );

        Screen.graphics.drawImage( Settings.icons[5], x+w-Settings.icons[5].getWidth()-Screen.lineHeight/2, y+Screen.lineHeight/2, 20 );
    }

    if (b==2) {

        Screen.graphics.fillRect( x+2, y+Screen.lineHeight/2+Screen.lineHeight+2, w-2, Screen.lineHeight );
        TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[17], x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2+Screen.lineHeight+2, 0, x+w-Screen.lineHeight );

        Screen.graphics.drawImage( Settings.icons[5], x+w-Settings.icons[5].getWidth()-Screen.lineHeight/2, y+Screen.lineHeight/2+Screen.lineHeight+2, 20 );
    }

    if (b==3) {

        Screen.graphics.fillRect( x+2, y+Screen.lineHeight/2+(Screen.lineHeight+2)*2, w-2, Screen.lineHeight );
        TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.customPath, x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2+(Screen.lineHeight+2)*2, 0, x+w-Screen.lineHeight );

        Screen.graphics.drawImage( Settings.icons[5], x+w-Settings.icons[5].getWidth()-Screen.lineHeight/2, y+Screen.lineHeight/2+(Screen.lineHeight+2)*2, 20 );
    }

    if (Settings.schemeIndex==1) {

        drawRadioDot(1,x+4, y+Screen.lineHeight/2, true  );
   	    drawRadioDot(1,x+4, y+Screen.lineHeight/2+(Screen.lineHeight+2), false );
        if (Settings.customPath.length()!=0) drawRadioDot(1,x+4, y+Screen.lineHeight/2+(Screen.lineHeight+2)*2, false );

    }

    if (Settings.schemeIndex==2) {

        drawRadioDot(1,x+4, y+Screen.lineHeight/2, false );
   	    drawRadioDot(1,x+4, y+Screen.lineHeight/2+(Screen.lineHeight+2), true  );
        if (Settings.customPath.length()!=0) drawRadioDot(1,x+4, y+Screen.lineHeight/2+(Screen.lineHeight+2)*2, false );
   }

   // A schemeIndex of 3 with an empty customPath, or outside 1 to 3, draws no check boxes at all.
   if ( Settings.customPath.length()!=0 && Settings.schemeIndex==3) {

        drawRadioDot(1,x+4, y+Screen.lineHeight/2, false );
   	    drawRadioDot(1,x+4, y+Screen.lineHeight/2+(Screen.lineHeight+2), false );
        drawRadioDot(1,x+4, y+Screen.lineHeight/2+(Screen.lineHeight+2)*2, true  );
   }

    repaintScreen();
}

public static final void drawInfoMenu(int x, int y, int w, int h, int b ) {

    drawSunkenPanel(x,y,w,h);

    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[65],  x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2, 0, x+w-(Screen.lineHeight+4) );
    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[66],  x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2+Screen.lineHeight+2, 0, x+w-(Screen.lineHeight+4) );
    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[67],  x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2+(Screen.lineHeight*2+4), 0, x+w-(Screen.lineHeight+4) );
    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[104],  x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2+(Screen.lineHeight*3+6), 0, x+w-(Screen.lineHeight+4) );

    int a = 0;

    if (b==++a) {

        Screen.graphics.fillRect( x+2, y+Screen.lineHeight/2, w-2, Screen.lineHeight );
    	TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[65], x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2, 0, x+w-(Screen.lineHeight+4) );

   	    Screen.graphics.drawImage( Settings.icons[5], x+w-Settings.icons[5].getWidth()-Screen.lineHeight/2, y+Screen.lineHeight/2, 20 );
    }

    if (b==++a) {

        Screen.graphics.fillRect( x+2, y+Screen.lineHeight/2+Screen.lineHeight+2, w-2, Screen.lineHeight );
        TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[66], x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2+Screen.lineHeight+2, 0, x+w-(Screen.lineHeight+4) );

        Screen.graphics.drawImage( Settings.icons[5], x+w-Settings.icons[5].getWidth()-Screen.lineHeight/2, y+Screen.lineHeight/2+Screen.lineHeight+2, 20 );
    }

    if (b==++a) {

        Screen.graphics.fillRect( x+2, y+Screen.lineHeight/2+(Screen.lineHeight+2)*2, w-2, Screen.lineHeight );
    	TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[67], x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2+(Screen.lineHeight*2+4), 0, x+w-(Screen.lineHeight+4) );

        Screen.graphics.drawImage( Settings.icons[5], x+w-Settings.icons[5].getWidth()-Screen.lineHeight/2, y+Screen.lineHeight/2+(Screen.lineHeight*2+4), 20 );
    }

    if (b==++a) {

        Screen.graphics.fillRect( x+2, y+Screen.lineHeight/2+(Screen.lineHeight+2)*3, w-2, Screen.lineHeight );
    	TextRenderer.drawString( Screen.graphics, Screen.lightFont, Settings.texts[104], x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2+(Screen.lineHeight*3+6), 0, x+w-(Screen.lineHeight+4) );

        Screen.graphics.drawImage( Settings.icons[5], x+w-Settings.icons[5].getWidth()-Screen.lineHeight/2, y+Screen.lineHeight/2+(Screen.lineHeight*3+6), 20 );
    }

    repaintScreen();
}

public static final void drawDeviceInfo( int a, int b, int dx1, int dx2, boolean active ) {

    int ty = b+Screen.lineHeight+Screen.lineHeight/4;
    int step;
    if (dx2==(Screen.lineHeight+Screen.lineHeight/2)*6) step = Screen.lineHeight+Screen.lineHeight/2;
    else step = Screen.lineHeight;

	String value1 = System.getProperty( "microedition.platform" );
    // Properties the platform does not define come back null and are shown as texts[72].
    if (value1==null) value1 = Settings.texts[72];

    String value2 = System.getProperty( "microedition.profiles" );
    if (value2==null) value2 = Settings.texts[72];

    String value3 = System.getProperty( "microedition.configuration" );
    if (value3==null) value3 = Settings.texts[72];

    drawSunkenPanel(a,b,dx1,dx2);
    drawGradientHeader(true,a+2,b,a+dx1-1,null,Settings.texts[65]+": "+value1, a+dx1-Screen.lineHeight );

    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[68]+" "+value2, a+4, ty, 0, a+dx1-6);
    ty+=step;
    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[69]+" "+value3, a+4, ty, 0, a+dx1-6);
    ty+=step;

    String part1 ="JSR-75";
    // storageMode 2 adds a second word to the label; any other value shows JSR-75 alone.
    if (Settings.storageMode==2) part1+=" Siemens";

   	TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[70]+" "+part1, a+4, ty, 0, a+dx1-6);
   	// Free memory is shown in whole kilobytes, rounded down.
   	TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[71]+" "+Settings.freeMemory()/1024+ " "+Settings.texts[42], a+4, ty+step, 0, a+dx1-6);

    drawOptionBox(Settings.texts[6],a,b,dx1,dx2,active, true);

    repaintScreen();

}

public static final void drawAboutScreen( Image img, int a, int b, int dx1, int dx2, boolean active ) {

  drawSunkenPanel(a,b,dx1,dx2);
  drawGradientHeader(true,a+2,b,a+dx1-1,null,Settings.texts[66], a+dx1-Screen.lineHeight );

  // img must not be null; its width sets where the text begins.
  Screen.graphics.drawImage( img, a+6,  b+Screen.lineHeight+6, 20 );

  TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.appTitle, a+6+img.getWidth()+Screen.lineHeight/2, b+Screen.lineHeight+6, 0,a+dx1-6 );
  if (Settings.language==1) TextRenderer.drawString( Screen.graphics, Screen.darkFont, "Автор: Иван Смирнов", a+6+img.getWidth()+Screen.lineHeight/2, b+Screen.lineHeight+6+Screen.lineHeight, 0,a+dx1-6 );
  else                 TextRenderer.drawString( Screen.graphics, Screen.darkFont, "Author: Ivan Smirnov", a+6+img.getWidth()+Screen.lineHeight/2, b+Screen.lineHeight+6+Screen.lineHeight, 0,a+dx1-6 );

  TextRenderer.drawString( Screen.graphics, Screen.darkFont, "e-mail: ivan.smirnov@mail.example", a+6+img.getWidth()+Screen.lineHeight/2, b+Screen.lineHeight+6+Screen.lineHeight*2, 0,a+dx1-6 );
  drawOptionBox(Settings.texts[6],a,b,dx1,dx2,active, true);

  repaintScreen();
}

public static final int drawEditField(String name, int dx, int dy, int dx1,int dx2, boolean active, String value, int start) {

    int w = dx1-13;
    // h leaves about three and a third line heights for the header and the button row.
    int h = dx2-Screen.lineHeight*3-Screen.lineHeight/3;
    int x = dx+7;
    int y = dy+Screen.lineHeight+7;

    drawSunkenPanel(dx,dy,dx1,dx2);
    drawGradientHeader(true,dx+2,dy,dx+dx1-1,null,name, dx+dx1-Screen.lineHeight );

    drawFocusBox(x,y,w,h, true);

    Screen.graphics.setColor(Settings.colors[0][0], Settings.colors[0][1], Settings.colors[0][2] );
    Screen.graphics.fillRect(x, y, w, h);

    // The scrollbar is drawn before the text it sits beside.
    drawScrollbar(value,x,y,w,h,start);

    int count = TextRenderer.drawText( value, x, y, w, h, 0, start  );

    drawOptionBox(Settings.texts[6], dx, dy, dx1, dx2, active, true);

    repaintScreen();

    return count;

}

public static final void drawCheckList(int x, int y, int dx1, int dx2, boolean[] a, String[] name, int b) {

    drawSunkenPanel(x,y,dx1,dx2);
    // Only entries with a[j] true take a row, so rows close up. b indexes a and name, not the
    // visible row, and name needs at least a.length entries.
    int n = a.length;
    for(int j = 0; j < n; j++)
    {

       if (a[j] && (b==j)) {

             Screen.graphics.fillRect( x+2, y+Screen.lineHeight/2, dx1-2, Screen.lineHeight );
             TextRenderer.drawString( Screen.graphics, Screen.lightFont, name[j], x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2, 0, x+dx1-Screen.lineHeight );
             Screen.graphics.drawImage( Settings.icons[5], x+dx1-Settings.icons[5].getWidth()-Screen.lineHeight/2, y+Screen.lineHeight/2, 20 );

             y=y+Screen.lineHeight+2;

       } else

          if (a[j] && (b!=j)) {

              TextRenderer.drawString( Screen.graphics, Screen.darkFont, name[j], x+Screen.lineHeight/2+Screen.lineHeight, y+Screen.lineHeight/2, 0, x+dx1-Screen.lineHeight );
              y=y+Screen.lineHeight+2;
          }
    }

    repaintScreen();
}

/**
 * c is the focus: 0 and 1 are the two options, 2 the left button and anything higher the right
 * button. d is the checked option.
 */
public static final void drawOpenDialog(int a, int b, int dx1, int dx2, int c, int d,boolean active) throws Exception {

  int y1 = b;
  // y2 keeps the panel top for the buttons while b moves down row by row.
  int y2 = b;

  drawSunkenPanel(a,b,dx1,dx2);

  drawGradientHeader(true,a+2,b,a+dx1-1,null,Settings.fileNames[Settings.listTop+Settings.listCursor],a+dx1-Screen.lineHeight);
  b+=Screen.lineHeight+6;

  if (d==0) drawRadioDot(1,a+4,b,true); else {drawRadioDot(1,a+4,b,false);    }
  if (c==0) y1=b;

  // With no clipboard, the first option is drawn in the light font.
  if (Settings.clipboard!=null) TextRenderer.drawString(Screen.graphics, Screen.darkFont, Settings.texts[23],a+Screen.lineHeight+8, b, 0, a+dx1-6);
  else TextRenderer.drawString(Screen.graphics, Screen.lightFont, Settings.texts[23],a+Screen.lineHeight+8, b, 0, a+dx1-6);
  b+=Screen.lineHeight+2;

  if (d==1) drawRadioDot(1,a+4,b,true); else {drawRadioDot(1,a+4,b,false);}
  if (c==1) y1=b;
  TextRenderer.drawString(Screen.graphics, Screen.darkFont, Settings.texts[106]+" "+Settings.texts[107], a+Screen.lineHeight+8, b, 0, a+dx1-6);


    if (c<2) {
        drawFrameRect(a+5, y1+1, Screen.lineHeight-2, Screen.lineHeight-2);
        Screen.graphics.drawImage( Settings.icons[5], a+6+2, y1+2, 20 );
    }

    if (c<2) { drawArrowButton(Settings.texts[6], a, y2, dx1, dx2, false, false); drawOptionBox(Settings.texts[46], a, y2, dx1, dx2, false, false); }
    else { if (c==2) { drawArrowButton(Settings.texts[6], a, y2, dx1, dx2, active, true); drawOptionBox(Settings.texts[46], a, y2, dx1, dx2, false, false); }
                    else { drawArrowButton(Settings.texts[6], a, y2, dx1, dx2, false, false); drawOptionBox(Settings.texts[46], a, y2, dx1, dx2, active, true); }
           }

   repaintScreen();

}

public static final void drawProgressPopup(boolean header, String title, int total, int done) throws Exception {

    int dx = Screen.width-Screen.width/4;
    int dy = Screen.lineHeight*4+Screen.lineHeight/2;
    int x  = (Screen.width-dx)/2;
    int y  = (Screen.height-dy)/2;

    drawSunkenPanel(x,y,dx,dy);
    drawGradientHeader(header,x+2,y,x+dx-1,null,title,x+dx-Screen.lineHeight);

    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[73], x+4, y+Screen.lineHeight+2, 0, x+dx-6 );
    // total is the bar's p and done its w.
    drawPercentBar(x,y,dx,dy,y+(Screen.lineHeight+2)*2+2,total,done);

    repaintScreen();
    // Each update holds for Settings.delay, so callers spend that time per step.
    Thread.sleep(Settings.delay);
}

public static final void drawCopyProgress(boolean header, boolean active, boolean focus, String title, String file, int total, int done) throws Exception {

    int dx = Screen.width-Screen.width/8;
    int dy = Screen.lineHeight*5+Screen.lineHeight/3;
    int x  = (Screen.width-dx)/2;
    int y  = (Screen.height-dy)/2;

    drawSunkenPanel(x,y,dx,dy);
    drawGradientHeader(header,x+2,y,x+dx-1,null,title,x+dx-Screen.lineHeight);

    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[54]+": "+file, x+4, y+Screen.lineHeight+2, 0, x+dx-6 );
    drawPercentBar(x,y,dx,dy,y+(Screen.lineHeight+2)*2+2,total,done);

    drawOptionBox(Settings.texts[46], x, y, dx, dy, active, focus);

    repaintScreen();
    Thread.sleep(Settings.delay);
}

public static final void drawDownloadProgress(boolean header, boolean active, boolean focus, String title, String file, int total, int done) throws Exception {

    int dx = Screen.width-Screen.width/8;
    int dy = Screen.lineHeight*8+Screen.lineHeight/3;
    int x  = (Screen.width-dx)/2;
    int y  = (Screen.height-dy)/2;

    drawSunkenPanel(x,y,dx,dy);
    drawGradientHeader(header,x+2,y,x+dx-1,null,title,x+dx-Screen.lineHeight);

    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[54]+": "+file, x+4, y+Screen.lineHeight+2, 0, x+dx-6 );
    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[101]+" "+total+" "+Settings.texts[41], x+4, y+(Screen.lineHeight+2)*2, 0, x+dx-6 );
    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[102]+" "+done+" "+Settings.texts[41], x+4, y+(Screen.lineHeight+2)*3, 0, x+dx-6 );
    drawPercentBar(x,y,dx,dy,y+(Screen.lineHeight+2)*4+2,total,done);
    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[103]+" "+Settings.transferRate+" "+Settings.texts[42], x+4, y+(Screen.lineHeight+2)*5+2, 0, x+dx-6 );

    drawOptionBox(Settings.texts[46], x, y, dx, dy, active, focus);

    repaintScreen();
    // Downloads hold each update for twice the delay.
    Thread.sleep(Settings.delay*2);
}

/**
 * c 0 to 2 focuses an option, 3 the left button and anything higher the right button. d is the
 * checked option, 0 to 2.
 */
public static final void drawExtractDialog(int a, int b, int dx1, int dx2, int c, int d,boolean active) {

  int y1 = b;
  int y2 = b;

  drawSunkenPanel(a,b,dx1,dx2);

  drawGradientHeader(true,a+2,b,a+dx1-1,null,Settings.fileNames[Settings.listTop+Settings.listCursor],a+dx1-Screen.lineHeight);
  b+=Screen.lineHeight+6;

  if (d==0) drawRadioDot(1,a+4,b,true); else {drawRadioDot(1,a+4,b,false);    }
  if (c==0) y1=b;

  TextRenderer.drawString(Screen.graphics, Screen.darkFont, Settings.texts[77],a+Screen.lineHeight+8, b, 0, a+dx1-6);
  b+=Screen.lineHeight+2;

  if (d==1) drawRadioDot(1,a+4,b,true); else {drawRadioDot(1,a+4,b,false);}
  if (c==1) y1=b;
  TextRenderer.drawString(Screen.graphics, Screen.darkFont, Settings.texts[82], a+Screen.lineHeight+8, b, 0, a+dx1-6);
  b+=Screen.lineHeight+2;

  if (d==2) drawRadioDot(1,a+4,b,true); else {drawRadioDot(1,a+4,b,false);}
  if (c==2) y1=b;
  TextRenderer.drawString(Screen.graphics, Screen.darkFont, Settings.texts[83], a+Screen.lineHeight+8, b, 0, a+dx1-6);

    if (c<3) {
        drawFrameRect(a+5, y1+1, Screen.lineHeight-2, Screen.lineHeight-2);
        Screen.graphics.drawImage( Settings.icons[5], a+6+2, y1+2, 20 );
    }

    if (c<3) { drawArrowButton(Settings.texts[6], a, y2, dx1, dx2, false, false); drawOptionBox(Settings.texts[46], a, y2, dx1, dx2, false, false); }
    else { if (c==3) { drawArrowButton(Settings.texts[6], a, y2, dx1, dx2, active, true); drawOptionBox(Settings.texts[46], a, y2, dx1, dx2, false, false); }
                    else { drawArrowButton(Settings.texts[6], a, y2, dx1, dx2, false, false); drawOptionBox(Settings.texts[46], a, y2, dx1, dx2, active, true); }
           }

    repaintScreen();
}

/**
 * b from 1 to 4 checks one of four options laid out two per row. count 1 to 4 frames the matching
 * option, 5 the left button, anything higher the right button, and 0 nothing.
 */
public static final void drawArchiveDialog(int x,int y,int dx,int dy,String value,int count, int b,boolean active) {

    drawSunkenPanel(x,y,dx,dy);

    drawGradientHeader(true,x+2,y,x+dx-1,null,Settings.texts[24]+" "+Settings.texts[81],x+dx-Screen.lineHeight);

    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[90], x+4, y+Screen.lineHeight+2, 0, x+dx-6 );

    Screen.graphics.setColor(Settings.colors[0][0], Settings.colors[0][1], Settings.colors[0][2] );
    Screen.graphics.fillRect( x+6, y+(Screen.lineHeight+2)*2, dx-12, Screen.lineHeight );

    TextRenderer.drawString( Screen.graphics, Screen.darkFont, value, x+8, y+(Screen.lineHeight+2)*2, 0, x+dx-12 );

    drawFocusBox(x+6, y+(Screen.lineHeight+2)*2, dx-12, Screen.lineHeight, true);

    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[91], x+4, y+(Screen.lineHeight+2)*3, 0, x+dx-6  );

    if (b==1) {

      drawRadioDot(1,   x+4,           y+(Screen.lineHeight+2)*4, true );
      drawRadioDot(1,   x+4+Screen.lineHeight*4,y+(Screen.lineHeight+2)*4, false);
      drawRadioDot(1,   x+4,           y+(Screen.lineHeight+2)*5, false);
      drawRadioDot(1,   x+4+Screen.lineHeight*4,y+(Screen.lineHeight+2)*5, false);
    }

    if (b==2) {

      drawRadioDot(1,x+4,y+(Screen.lineHeight+2)*4,false);
      drawRadioDot(1,   x+4+Screen.lineHeight*4,y+(Screen.lineHeight+2)*4, true );
      drawRadioDot(1,   x+4,           y+(Screen.lineHeight+2)*5, false);
      drawRadioDot(1,   x+4+Screen.lineHeight*4,y+(Screen.lineHeight+2)*5, false);
    }

    if (b==3) {

      drawRadioDot(1,   x+4,           y+(Screen.lineHeight+2)*4, false);
      drawRadioDot(1,   x+4+Screen.lineHeight*4,y+(Screen.lineHeight+2)*4, false);
      drawRadioDot(1,   x+4,           y+(Screen.lineHeight+2)*5, true );
      drawRadioDot(1,   x+4+Screen.lineHeight*4,y+(Screen.lineHeight+2)*5, false);
    }

    if (b==4) {

      drawRadioDot(1,   x+4,           y+(Screen.lineHeight+2)*4, false);
      drawRadioDot(1,   x+4+Screen.lineHeight*4,y+(Screen.lineHeight+2)*4, false);
      drawRadioDot(1,   x+4,           y+(Screen.lineHeight+2)*5, false);
      drawRadioDot(1,   x+4+Screen.lineHeight*4,y+(Screen.lineHeight+2)*5, true );
    }

    // Left-column labels are clipped at x+lineHeight*4, where the right column begins.
    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[86], x+Screen.lineHeight+8,   y+(Screen.lineHeight+2)*4, 0, x+Screen.lineHeight*4 );
    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[87], x+Screen.lineHeight*5+8, y+(Screen.lineHeight+2)*4, 0, x+dx-6 );
    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[88], x+Screen.lineHeight+8,   y+(Screen.lineHeight+2)*5, 0, x+Screen.lineHeight*4 );
    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[89], x+Screen.lineHeight*5+8, y+(Screen.lineHeight+2)*5, 0, x+dx-6 );

    if (count==1) {

         drawFrameRect(x+5, y+(Screen.lineHeight+2)*4+1, Screen.lineHeight-2, Screen.lineHeight-2);
         Screen.graphics.drawImage( Settings.icons[5], x+6+2, y+(Screen.lineHeight+2)*4+2, 20 );
    }

    if (count==2) {

       drawFrameRect(x+5+Screen.lineHeight*4, y+(Screen.lineHeight+2)*4+1, Screen.lineHeight-2, Screen.lineHeight-2);
       Screen.graphics.drawImage( Settings.icons[5], x+6+2+Screen.lineHeight*4,y+(Screen.lineHeight+2)*4+2, 20 );
    }

    if (count==3) {

      drawFrameRect(x+5, y+(Screen.lineHeight+2)*5+1, Screen.lineHeight-2, Screen.lineHeight-2);
      Screen.graphics.drawImage( Settings.icons[5], x+6+2,           y+(Screen.lineHeight+2)*5+2, 20 );
    }

    if (count==4) {

      drawFrameRect(x+5+Screen.lineHeight*4, y+(Screen.lineHeight+2)*5+1, Screen.lineHeight-2, Screen.lineHeight-2);
      Screen.graphics.drawImage( Settings.icons[5], x+6+2+Screen.lineHeight*4,y+(Screen.lineHeight+2)*5+2, 20 );
    }

    if (count<5) { drawArrowButton(Settings.texts[6], x, y, dx, dy, false, false); drawOptionBox(Settings.texts[46], x, y, dx, dy, false, false); }
    else { if (count==5) { drawArrowButton(Settings.texts[6], x, y, dx, dy, active, true); drawOptionBox(Settings.texts[46], x, y, dx, dy, false, false); }
                        else { drawArrowButton(Settings.texts[6], x, y, dx, dy, false, false); drawOptionBox(Settings.texts[46], x, y, dx, dy, active, true); }
           }

    repaintScreen();
}

public static final void drawHttpDialog(int x, int y, int dx, int dy, String url, String file, int count, boolean active) {

    drawSunkenPanel(x,y,dx,dy);

    drawGradientHeader(true,x+2,y,x+dx-1,null,Settings.texts[24]+" HTTP "+Settings.texts[84],x+dx-Screen.lineHeight);

    TextRenderer.drawString( Screen.graphics, Screen.darkFont, "URL:", x+4, y+Screen.lineHeight+2, 0, x+dx-6 );

    Screen.graphics.setColor(Settings.colors[0][0], Settings.colors[0][1], Settings.colors[0][2] );
    Screen.graphics.fillRect( x+6, y+(Screen.lineHeight+2)*2, dx-12, Screen.lineHeight );

    TextRenderer.drawString( Screen.graphics, Screen.darkFont, url, x+8, y+(Screen.lineHeight+2)*2, 0, x+dx-12 );
    drawFocusBox(x+6, y+(Screen.lineHeight+2)*2, dx-12, Screen.lineHeight, true);

    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[98], x+4, y+(Screen.lineHeight+2)*3, 0, x+dx-6 );

    Screen.graphics.setColor(Settings.colors[0][0], Settings.colors[0][1], Settings.colors[0][2] );
    Screen.graphics.fillRect( x+6, y+(Screen.lineHeight+2)*4, dx-12, Screen.lineHeight );

    TextRenderer.drawString( Screen.graphics, Screen.darkFont, file, x+8, y+(Screen.lineHeight+2)*4, 0, x+dx-12 );
    drawFocusBox(x+6, y+(Screen.lineHeight+2)*4, dx-12, Screen.lineHeight, true);

    // count 2 focuses the left button and anything above 2 the right; 0 or 1 focuses neither.
    if (count>1) { if (count==2) { drawArrowButton(Settings.texts[6], x, y, dx, dy, active, true); drawOptionBox(Settings.texts[46], x, y, dx, dy, false, false); }
                   else { drawArrowButton(Settings.texts[6], x, y, dx, dy, false, false); drawOptionBox(Settings.texts[46], x, y, dx, dy, active, true); }
    }
    else { drawArrowButton(Settings.texts[6], x, y, dx, dy, false, false); drawOptionBox(Settings.texts[46], x, y, dx, dy, false, false); }

    repaintScreen();
}

public static final void drawLevelDialog( int x, int y, int dx, int dy, String value, int count, boolean active ) {

    drawSunkenPanel(x,y,dx,dy);

    drawGradientHeader(true,x+2,y,x+dx-1,null,Settings.texts[92],x+dx-Screen.lineHeight);

    TextRenderer.drawString( Screen.graphics, Screen.darkFont, Settings.texts[93], x+4, y+Screen.lineHeight+2, 0, x+dx-6 );

    Screen.graphics.setColor(Settings.colors[0][0], Settings.colors[0][1], Settings.colors[0][2] );
    Screen.graphics.fillRect( x+6, y+(Screen.lineHeight+3)*2, Screen.lineHeight*3, Screen.lineHeight );

    TextRenderer.drawString( Screen.graphics, Screen.darkFont, value, x+8,  y+(Screen.lineHeight+3)*2, 0, x+Screen.lineHeight*2 );
    drawFocusBox(x+6, y+(Screen.lineHeight+3)*2, Screen.lineHeight*3, Screen.lineHeight, true);

    // Only count 1 focuses the button.
    if (count==1) { drawOptionBox(Settings.texts[6], x, y, dx, dy, active, true);  }
    else { drawOptionBox(Settings.texts[6], x, y, dx, dy, false, false);  }

    repaintScreen();

}

private static final void drawScrollbar( String v, int x, int y, int dx, int dy, int pos ) {

    int barX = x+dx-(Screen.lineHeight/3*2-2);
    // dx/(lineHeight/4) estimates characters per row, taking a character as a quarter line height
    // wide. The thumb shrinks one pixel per row of text and moves one pixel per row scrolled: with
    // dx 100 and lineHeight 12 a row is 33 characters, so 330 characters give a thumb dy-10 tall.
    int barY = dy - (v.length()/(dx/(Screen.lineHeight/4)));

    Screen.graphics.setColor(Settings.colors[5][0], Settings.colors[5][1], Settings.colors[5][2] );
    Screen.graphics.fillRect(barX, y, Screen.lineHeight/3*2-2, dy);

    drawSunkenPanel(barX, 1+pos/(dx/(Screen.lineHeight/4))+y, Screen.lineHeight/3*2-2, barY);
}

/**
 * The lines lie one pixel outside the given rectangle. shadow true puts highlight on top and left;
 * false reverses it.
 */
public static final void drawFocusBox(int x,int y,int dx,int dy, boolean shadow ) {

   if (shadow) Screen.graphics.setColor(Settings.colors[4][0], Settings.colors[4][1], Settings.colors[4][2] );
   else        Screen.graphics.setColor(Settings.colors[2][0], Settings.colors[2][1], Settings.colors[2][2] );

   Screen.graphics.drawLine( x-1,    y-1,    x-1,     dy+y+1 );
   Screen.graphics.drawLine( x-1,    y-1,    dx+x+1,  y-1 );

   if (shadow)  Screen.graphics.setColor(Settings.colors[2][0], Settings.colors[2][1], Settings.colors[2][2] );
   else         Screen.graphics.setColor(Settings.colors[4][0], Settings.colors[4][1], Settings.colors[4][2] );

   Screen.graphics.drawLine( dx+x+1, y-1,    dx+x+1,  dy+y+1 );
   Screen.graphics.drawLine( dx+x+1, dy+y+1, x-1,     dy+y+1 );

}

/**
 * This draws a group box: a shadow frame one pixel down and right, the highlight frame over it,
 * and the title on the top edge over a cleared background.
 */
public static final void drawFramedText(int x, int y, int dx, int dy, String value, boolean langFont) {

    x+=1; y+=1;

    Screen.graphics.setColor(Settings.colors[2][0], Settings.colors[2][1], Settings.colors[2][2] );
   	Screen.graphics.drawLine (x,    y,    x,    dy+y);
   	Screen.graphics.drawLine (x,    y,    dx+x, y);
   	Screen.graphics.drawLine( dx+x, y,    dx+x, dy+y);
   	Screen.graphics.drawLine (dx+x, dy+y, x,    dy+y);

   	x-=1; y-=1;

    Screen.graphics.setColor(Settings.colors[4][0], Settings.colors[4][1], Settings.colors[4][2] );
    Screen.graphics.drawLine (x,    y,    x,    dy+y);
   	Screen.graphics.drawLine (x,    y,    dx+x, y);
  	Screen.graphics.drawLine( dx+x, y,    dx+x, dy+y);
   	Screen.graphics.drawLine (dx+x, dy+y, x,    dy+y);

    if (value!=null) {

        Screen.graphics.setColor(Settings.colors[3][0], Settings.colors[3][1], Settings.colors[3][2] );
        // The cleared width is measured with lightFont even when langFont draws the title in
        // darkFont.
        Screen.graphics.fillRect(x+Screen.lineHeight/2-1,y-Screen.lineHeight/2, TextRenderer.stringWidth( Screen.lightFont, value, 0 )+2,Screen.lineHeight);

             if (langFont) TextRenderer.drawString( Screen.graphics, Screen.darkFont,  value, x+Screen.lineHeight/2, y-Screen.lineHeight/2, 0, x+(dx-6) );
             else     TextRenderer.drawString( Screen.graphics, Screen.lightFont,  value, x+Screen.lineHeight/2, y-Screen.lineHeight/2, 0, x+(dx-6) );

   	}
}

/**
 * Draws a raised panel and leaves the selection colour set for the caller.
 */
public static final void drawSunkenPanel(int x,int y,int dx,int dy) {

    Screen.graphics.setColor(Settings.colors[3][0], Settings.colors[3][1], Settings.colors[3][2] );
    Screen.graphics.fillRect(x, y, dx, dy);

    Screen.graphics.setColor(Settings.colors[2][0], Settings.colors[2][1], Settings.colors[2][2] );
    // The top edge lies one pixel above the filled area.
    Screen.graphics.drawLine (x+1,   y-1,  x+dx, y-1 );
    Screen.graphics.drawLine (x+1,   y-1,  x+1,  y-1+dy);

    Screen.graphics.setColor(Settings.colors[4][0], Settings.colors[4][1], Settings.colors[4][2] );
    Screen.graphics.drawLine (x+dx,  y,    x+dx, y+dy);
    Screen.graphics.drawLine (x+dx,  y+dy, x,    y+dy);

    Screen.graphics.setColor(Settings.colors[8][0], Settings.colors[8][1], Settings.colors[8][2] );

}

/**
 * Draws a check box; type 0 marks it with a tick image, any other type with a dot.
 */
public static final void drawRadioDot(int type, int x, int y, boolean checked) {

    int d = Screen.lineHeight-1;

    Screen.graphics.setColor(Settings.colors[3][0], Settings.colors[3][1], Settings.colors[3][2] );
    Screen.graphics.fillRect(x, y, d, d);

    Screen.graphics.setColor(Settings.colors[4][0], Settings.colors[4][1], Settings.colors[4][2] );
    Screen.graphics.drawLine(x,   y,   x+d, y);
    Screen.graphics.drawLine(x,   y,   x,   y+d);

    Screen.graphics.setColor(Settings.colors[2][0], Settings.colors[2][1], Settings.colors[2][2] );
    Screen.graphics.drawLine(x+d, y,   x+d, y+d);
    Screen.graphics.drawLine(x+d, y+d, x,   y+d);

    if (checked) {

        if (type==0) {
            Screen.graphics.drawImage( Settings.icons[9], x+2, y, 20 );
            return;
        }

        Screen.graphics.setColor(Settings.colors[11][0], Settings.colors[11][1], Settings.colors[11][2] );
        // The dot is a fixed 7 pixels whatever the line height.
        Screen.graphics.fillArc(x+Screen.lineHeight/4, y+Screen.lineHeight/4, 7, 7, 0, 360);
    }
}

public static final void repaintScreen() {

    Screen.canvas.repaint();
    // serviceRepaints blocks until the pending paint is done, so the drawing is on screen before
    // the caller sleeps or waits for a key.
    Screen.canvas.serviceRepaints();
}

/**
 * This draws just below the row at y and leaves the shadow colour set; a later fill must set its
 * own colour first.
 */
public static final void drawHorizontalRule(int x, int y, int dx) {

  Screen.graphics.setColor(Settings.colors[4][0], Settings.colors[4][1], Settings.colors[4][2] );
  Screen.graphics.drawLine(x+2, y+Screen.lineHeight, x+dx-2, y+Screen.lineHeight);

  Screen.graphics.setColor(Settings.colors[2][0], Settings.colors[2][1], Settings.colors[2][2] );
  Screen.graphics.drawLine(x+2, y+Screen.lineHeight+1, x+dx-2, y+Screen.lineHeight+1);
}

public static final void drawHairline(int x, int y, int dx) {

  Screen.graphics.setColor(Settings.colors[4][0], Settings.colors[4][1], Settings.colors[4][2] );
  Screen.graphics.drawLine(x, y, x+dx, y);

  Screen.graphics.setColor(Settings.colors[2][0], Settings.colors[2][1], Settings.colors[2][2] );
  Screen.graphics.drawLine(x, y+1, x+dx, y+1);
}

public static final void drawBevelLine(int x, int y, int dx) {

   Screen.graphics.setColor(Settings.colors[4][0], Settings.colors[4][1], Settings.colors[4][2] );
   Screen.graphics.drawLine( x, y, x+dx, y );
   Screen.graphics.drawLine( x, y, x+dx, y+3);

   Screen.graphics.setColor(Settings.colors[1][0], Settings.colors[1][1], Settings.colors[1][2] );
   Screen.graphics.drawLine( x+1, y+1, x+dx, y+1);

   Screen.graphics.setColor(Settings.colors[3][0], Settings.colors[3][1], Settings.colors[3][2] );
   Screen.graphics.drawLine( x+1, y+2, x+dx, y+2);

   Screen.graphics.setColor(Settings.colors[2][0], Settings.colors[2][1], Settings.colors[2][2] );
   Screen.graphics.drawLine( x+1, y+3, x+dx, y+3);
   Screen.graphics.drawLine( x+dx+1, y+3, x+dx+1, y);
}

/**
 * Only the top and left edges are drawn, in the highlight colour.
 */
public static final void drawFrameRect(int x, int y, int dx, int dy) {

   Screen.graphics.setColor(Settings.colors[4][0], Settings.colors[4][1], Settings.colors[4][2] );
   Screen.graphics.drawLine (x,    y,    x+dx-1, y);
   Screen.graphics.drawLine (x,    y,      x,    y+dy-1);
}

/**
 * Repeats the registration made in the static initializer.
 */
public static void staticClinitSuperClone() {
    MultiME.classLoaded("Centurion.fm.i");
}

/**
 * Does nothing.
 */
public static void staticSuperCleaningRoutine() {}

}
