/*
 * Lists storage roots, folders and picture or font files on a small screen, lets the user move
 * through them, and hands the chosen file to the canvas or midlet. showCurrDir reads the folder
 * named by currDirName into the container array and resets the cursor. fileBrowser paints that
 * array each frame and, while scan is set, calls scanIcons to load one thumbnail per call. moveUp
 * and moveDown shift menuIndex and CMVI, which together pick the row that select acts on. A folder
 * must be listed through setType or showCurrDir before painting, since container starts null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public class FileBrowser {

    /**
     * Holds OPEN_IMAGE, ADD_ICON or ADD_FRAME; setType uses it to pick the start folder and select
     * uses it to decide where a loaded image goes.
     */
    int Type;
    int OPEN_IMAGE = 1;
    int ADD_ICON = 2;
    int ADD_FRAME = 3;
    /**
     * Values for Container.type, set in showCurrDir and read by fileBrowser to pick each row's
     * icon.
     */
    int IS_ROOT = 0;
    int IS_FOLDER = 1;
    int IS_IMAGE = 2;
    int IS_FONT = 3;
    int IN_CORRUPT = 4;
    PhotoCanvas canvas;
    PhotoEditorMIDlet midlet;
    /**
     * scanIcons handles one list slot per paint. scanindex is the next slot to handle. scan is set
     * once showCurrDir has a listing ready and cleared when the list ends or the folder changes.
     * scanin is true while a load runs, so fileBrowser does not start another.
     */
    int scanindex = 0;
    boolean scan = false;
    boolean scanin = false;
    // FileBrowser stuff
    Graphics g;
    String currDirName;
    /**
     * One connection shared by showCurrDir, select and loadIcon; each opens it, uses it and closes
     * it again.
     */
    FileConnection connection;
    Enumeration enumeration;
    /**
     * Scratch list used only while showCurrDir builds container; it is emptied again afterwards.
     */
    Vector menu;
    Container[] container;
    int menuSize;
    /**
     * Index of the first visible row; the row under the cursor is menuIndex + CMVI.
     */
    int menuIndex;
    int WIDTH;
    int HEIGHT;
    Image folder;
    Image picture;
    Image root;
    Image fontimg;
    Font linesFont;
    /**
     * The constructor sets both to the small font's line height; FMH pushes the list below the
     * header bar and FSH is the row height.
     */
    int FMH;
    int FSH;
    int X;
    int Y;
    int W;
    int H;
    int MVI;  // Max visible items
    int CMVI; // Current moved visible item
    /**
     * Reflects only the last name passed to dirIndexIsType; it is also true for .fnt names, so
     * fonts are listed alongside images.
     */
    boolean dirIndexIsImage = false;
    boolean dirIndexIsFolder = false;
    /**
     * Folder that OPEN_IMAGE mode starts in; showCurrDir updates it in that mode, so opening
     * images again returns to the last folder browsed.
     */
    String TH_FOLDER;

    static {
        MultiME.classLoaded("FileBrowser");
    }

    /**
     * WIDTH and HEIGHT are later used for the highlight width and to reset the clip after
     * painting.
     */
    public void init(int w, int h) {
        HEIGHT = h;
        WIDTH = w;
        X = 0;
        Y = 0;
        W = WIDTH;
        H = HEIGHT;
    }

    /**
     * Chooses the start folder for the mode and lists it at once; for any other value currDirName
     * is left as it was.
     */
    public void setType(int i) {
        Type = i;
        if (Type == OPEN_IMAGE) {
            currDirName = TH_FOLDER;
        }
        if (Type == ADD_ICON) {
            currDirName = midlet.patch_icon;
        }
        if (Type == ADD_FRAME) {
            currDirName = midlet.patch_frame;
        }
        showCurrDir(this);
    }

    /**
     * One list row: the name as listed (folders keep their trailing '/'), the folder it came from,
     * its kind, and an optional thumbnail, with mini true once imgmini is set.
     */
    public static final class Container {

        public String name;
        public String dir;
        public int type;
        public Image imgmini;
        public boolean mini;

        static {
            MultiME.classLoaded("FileBrowser$Container");
        }

        public static void staticClinitSuperClone() {
            MultiME.classLoaded("FileBrowser$Container");
        }

        public static void staticSuperCleaningRoutine() {
        }
    }

    // Show files
    public void fileBrowser(Graphics g, int X, int Y, int W, int H) {

        this.g = g;
        this.X = X;
        this.Y = Y;
        this.W = W;
        this.H = H;

        // Rows that fit below the header with one to spare, capped at menuSize - 1 so the cursor
        // offset cannot pass the last item. Example: H 120 and FSH 12 give 8; with 5 items MVI
        // becomes 4.
        MVI = H / FSH - 2;

        if (MVI >= menuSize) {
            MVI = menuSize - 1;
        }

        g.setClip(X, Y, W, H);

        String temp = "";

        int i;

        for (i = 0; i < container.length; i++) {

            if (menuIndex == i) {
                g.setColor(0x7199CE);
                g.fillRoundRect(X, Y + FMH + (i + 1 + CMVI) * FSH - (menuIndex + 1) * FSH, WIDTH, FSH, 4, 2);
            }

            // An image row shows its generic icon until scanIcons has loaded its thumbnail and set
            // mini.
            if (container[i].type == IS_ROOT) {
                g.drawImage(root, X + 7, Y + FMH + (i + 1) * FSH - (menuIndex + 1) * FSH, 0);
            } else if (container[i].type == IS_FOLDER) {
                g.drawImage(folder, X + 7, Y + FMH + (i + 1) * FSH - (menuIndex + 1) * FSH, 0);
            } else if (container[i].type == IS_FONT) {
                g.drawImage(fontimg, X + 7, Y + FMH + (i + 1) * FSH - (menuIndex + 1) * FSH, 0);
            } else if (container[i].type == IS_IMAGE && container[i].mini == false) {
                g.drawImage(picture, X + 7, Y + FMH + (i + 1) * FSH - (menuIndex + 1) * FSH, 0);
            } else {
                if (container[i].type == IS_IMAGE && container[i].mini == true) {
                    g.drawImage(container[i].imgmini, X + 7, Y + FMH + (i + 1) * FSH - (menuIndex + 1) * FSH, 0);
                }
            }

            temp = container[i].name;

            g.setColor(0xEEEEEE);

            // Folder names are shown without their trailing slash.
            if (temp.endsWith("/")) {
                temp = temp.substring(0, temp.length() - 1);
            }

            // Text starts after the larger of the row height and the picture icon height, so names
            // clear both icons and thumbnails.
            g.drawString(temp, X + 7 + Math.max(FSH, picture.getHeight()), Y + FMH + (i + 1) * FSH - (menuIndex + 1) * FSH, 0);
        }

        // The header is painted after the rows, so it covers the row scrolled just above the top.
        g.setColor(0x656565);
        g.fillRect(X, Y, W, FSH);
        g.setColor(0xCECECE);
        g.drawString(currDirName, X + 3, Y, g.TOP | g.LEFT);

        g.setClip(0, 0, WIDTH, HEIGHT);

        // At most one thumbnail is loaded per paint, so a long folder fills in over several
        // frames.
        if (scan == true && scanin == false) {
            scanIcons();
        }
    }

    /**
     * Moves the cursor up inside the window first, and scrolls by lowering menuIndex only when
     * CMVI is already 0, stopping at 0. Example: menuIndex 2 with CMVI 0 becomes menuIndex 1 with
     * CMVI still 0; menuIndex 2 with CMVI 3 becomes CMVI 2.
     */
    public void moveUp() {
        if (CMVI == 0) {
            menuIndex--;
        }
        if (menuIndex <= 0 && CMVI == 0) {
            CMVI = 0;
            menuIndex = 0;
        }
        CMVI--;
        if (CMVI <= 0) {
            CMVI = 0;
        }
    }

    /**
     * Moves the cursor down until CMVI reaches MVI, then scrolls by raising menuIndex; the check
     * holds menuIndex + CMVI at menuSize - 1 or below. Example: menuSize 10, MVI 4, menuIndex 5
     * and CMVI 4 is the last row; menuIndex rises to 6, fails the check and is set back to 5, so
     * the cursor stays on item 9.
     */
    public void moveDown() {
        if (CMVI == MVI) {
            menuIndex++;
        }
        if (menuIndex > menuSize - 1 - CMVI) {
            CMVI = MVI;
            menuIndex = menuSize - 1 - CMVI;
        }
        CMVI++;
        if (CMVI > MVI) {
            CMVI = MVI;
        }
    }

    /**
     * Acts on container[menuIndex + CMVI]. A folder or '..' changes currDirName and relists the
     * folder, a .fnt name goes to loadFont and clears canvas.fileexplo, and a listed image
     * extension is read whole and decoded. Any other name does nothing.
     */
    public void select() {

        String temp = container[menuIndex + CMVI].name;

        if (temp.endsWith("/") || temp.equals("..")) {
            traverseDirectory(this, temp);
            scan = false;
            showCurrDir(this);
        } else {
            if (temp.endsWith(".fnt")) {
                loadFont(1, currDirName + temp);
                canvas.fileexplo = false;
            } else {
                // Extension tests are case-sensitive; only JPG and JPEG are also accepted in upper
                // case.
                if (temp.endsWith(".jpg") || temp.endsWith(".bmp") || temp.endsWith(".png") || temp.endsWith(".gif") || temp.endsWith(".jpeg") || temp.endsWith(".wbmp") || temp.endsWith(".JPEG") || temp.endsWith(".JPG")) {
                    Image img = null;
                    Image jpgimg = null;
                    byte[] imgData = null;
                    try {
                        connection = new FileConnection("file:///" + currDirName + temp);
                        InputStream input = connection.openInputStream();
                        // The whole file is read into one array sized from fileSize, so a large
                        // picture can raise OutOfMemoryError, which the inner catch turns into no
                        // image.
                        int length = (int) connection.fileSize();
                        try {
                            imgData = new byte[length];
                            new DataInputStream(input).readFully(imgData, 0, length);
                            // The embedded JPEG preview is decoded first and kept as a fallback,
                            // used only when the full decode yields nothing.
                            if (temp.endsWith(".jpeg") || temp.endsWith(".jpg") || temp.endsWith(".JPG") || temp.endsWith(".JPEG")) {
                                if (imgData != null) {
                                    jpgimg = iconJpeg(imgData);
                                }
                            }
                            if (imgData != null) {
                                img = Image.createImage(imgData, 0, imgData.length);
                            }
                        } catch (OutOfMemoryError out) {
                            imgData = null;
                            img = null;
                        }
                        imgData = null;
                        if (input != null) {
                            input.close();
                        }
                        if (connection != null) {
                            connection.close();
                        }
                        System.gc();
                    } catch (Exception e) {
                        imgData = null;
                        img = null;
                    }
                    
                    if (img == null && jpgimg != null) {
                        img = Image.createImage(jpgimg);
                    }
                    
                    jpgimg = null;
                    
                    // Only a decoded image changes state; scan is cleared so no more thumbnails
                    // load once a picture is chosen.
                    if (img != null) {
                        if (Type == OPEN_IMAGE) {
                            canvas.newimage = true;
                            canvas.srcImage(img);
                        }
                        if (Type == ADD_ICON) canvas.srcIcon(img);
                        if (Type == ADD_FRAME) canvas.srcFrame(img);
                        img = null;
                        scan = false;
                    }
                    System.gc();
                }
            }
        }
    }

    /**
     * Drops the last path segment; lastIndexOf starts two characters before the end to skip the
     * trailing '/'. Example: 'E:/Photos/' finds index 2 and becomes 'E:/', while 'E:/' finds none
     * and becomes '/', the list of roots.
     */
    public void back() {
        int i = currDirName.lastIndexOf('/', currDirName.length() - 2);
        if (i != -1) {
            currDirName = currDirName.substring(0, i + 1);
        } else {
            currDirName = "/";
        }
        scan = false;
        showCurrDir(this);
    }

    /**
     * Only clears scan unless midlet.filltool is set. Each call handles container[scanindex] and
     * then advances; once scanindex passes the end, scan is cleared. A failed load leaves imgmini
     * null, so mini stays false and the row keeps the generic picture icon.
     */
    public void scanIcons() {

        if (!midlet.filltool) {
            scan = false;
            return;
        }

        scanin = true;

        if (scanindex < container.length) {
            if (container[scanindex].type == IS_IMAGE && container[scanindex].mini == false) {
                container[scanindex].imgmini = loadIcon(this, container[scanindex].dir + container[scanindex].name);
            }
            if (container[scanindex].imgmini != null) {
                container[scanindex].mini = true;
            }
        } else {
            scan = false;
        }

        scanindex++;

        scanin = false;
    }

    // Looks for a second JPEG start marker inside the data (an embedded thumbnail) and decodes it
    public Image iconJpeg(byte[] source) {
        int sta = 0;
        int end = 0;
        boolean staFound = false;
        boolean endFound = false;
        try {
            if (source != null && (source[0] & 0xff) == 255 && (source[1] & 0xff) == 216) {
                int i = 2;
                do {
                    i++;
                    if ((source[i] & 0xff) == 255 && (source[i + 1] & 0xff) == 216) {
                        staFound = true;
                    }
                } while (staFound == false && (i < source.length - 2 || i < 5 * 1024));
                if (staFound != true || i >= 5 * 1024 || i >= source.length - 2) {
                    return null;
                }
                sta = i;
                i++;
                do {
                    i++;
                    if ((source[i] & 0xff) == 255 && (source[i + 1] & 0xff) == 217) {
                        endFound = true;
                    }
                } while (endFound == false && (i < source.length - 2 || i < 20 * 1024));
                if (staFound != true || endFound != true || (i >= source.length - 2 && i >= 20 * 1024)) {
                    return null;
                }
                end = i;
                // The length end - sta + 2 includes the two end-marker bytes. Example: sta 200 and
                // end 4000 decode 3802 bytes from offset 200.
                return Image.createImage(source, sta, end - sta + 2);
            }
        } catch (Throwable ea) {
        }
        return null;
    }
    
    /**
     * Reads the whole file and, for JPEG names, prefers the embedded preview; otherwise it decodes
     * the full file. The result is scaled to an FSH by FSH square through
     * ImageEffects.resizeImage. An open or read failure, or an OutOfMemoryError, gives null.
     */
    static Image loadIcon(FileBrowser x, String filename) {
        Image img = null;
        Image img2 = null;
        byte[] imgData = null;
        try {
            x.connection = new FileConnection("file:///" + filename);
            InputStream input = x.connection.openInputStream();
            int length = (int) x.connection.fileSize();
            try {
                imgData = new byte[length];
                new DataInputStream(input).readFully(imgData, 0, length);
                if (filename.endsWith(".jpeg") || filename.endsWith(".jpg") || filename.endsWith(".JPG") || filename.endsWith(".JPEG")) {
                    if (imgData != null) {
                        img = x.iconJpeg(imgData);
                    }
                }
                if (img == null) {
                    img = Image.createImage(imgData, 0, imgData.length);
                }
                imgData = null;
                if (img != null) {
                    img2 = ImageEffects.resizeImage(img, x.FSH, x.FSH, true);
                }
                img = null;
            } catch (OutOfMemoryError out) {
                imgData = null;
            }
            imgData = null;
            img = null;
            if (input != null) {
                input.close();
            }
            if (x.connection != null) {
                x.connection.close();
            }
            System.gc();
        } catch (Exception e) {
            imgData = null;
            return null;
        }
        return img2;
    }

    /**
     * Hands the opened stream to midlet.createFont with the given type; any exception, including a
     * failed open, is swallowed without notice.
     */
    public void loadFont(int type, String name) {

        try {
            FileConnection f = new FileConnection("file:///" + name);
            InputStream in = f.openInputStream();
            
            midlet.createFont(type, in);
            in.close();
            f.close();
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds container from currDirName: '/' lists the storage roots, and any other path lists
     * that folder with '..' first. Folder names are inserted at itemCount, so they stay together
     * right after '..' in listing order, while image and .fnt names are appended after them. Other
     * files are dropped. An IOException keeps whatever was gathered so far.
     */
    static void showCurrDir(FileBrowser x) {

        if (x.Type == x.OPEN_IMAGE) {
            x.TH_FOLDER = x.currDirName;
        }

        x.scan = false;
        x.scanin = false;

        x.CMVI = 0;
        x.menuIndex = 0;

        int itemCount = 0;

        try {
            x.menu.removeAllElements();

            if ("/".equals(x.currDirName)) {
                x.enumeration = FileSystemRegistry.listRoots();
            } else {
                String name = x.currDirName;
                x.connection = new FileConnection("file:///" + name);
                x.enumeration = x.connection.list();
                x.menu.addElement("..");
                itemCount++;
            }
            while (x.enumeration.hasMoreElements()) {
                String fileName = (String) x.enumeration.nextElement();
                dirIndexIsType(x, fileName);
                if (fileName.endsWith("/")) {
                    x.menu.insertElementAt(fileName, itemCount++);
                } else if (x.dirIndexIsImage == true) {
                    x.menu.addElement(fileName);
                }
            }

            if (x.connection != null) {
                x.connection.close();
            }
        } catch (IOException e) {
        }

        x.menuSize = x.menu.size();
        x.container = new Container[x.menuSize];

        for (int i = 0; i < x.menuSize; i++) {
            String fileName = (String) x.menu.elementAt(i);
            x.container[i] = new Container();
            x.container[i].name = fileName;
            x.container[i].dir = x.currDirName;
            x.container[i].imgmini = null;
            x.container[i].mini = false;
            // '..' gets the root icon kind; any remaining name that is neither a folder nor .fnt
            // already passed the image-extension filter.
            if (fileName.equals("..")) {
                x.container[i].type = x.IS_ROOT;
            } else if (fileName.endsWith("/")) {
                x.container[i].type = x.IS_FOLDER;
            } else if (fileName.endsWith(".fnt")) {
                x.container[i].type = x.IS_FONT;
            } else {
                x.container[i].type = x.IS_IMAGE;
            }
        }
        x.menu.removeAllElements();
        // Setting scan last lets the next paint start loading thumbnails from the first slot.
        x.scanindex = 0;
        x.scan = true;
    }

    /**
     * From the list of roots, the chosen root name becomes the whole path; '..' drops the last
     * segment as back does; any other folder name, which ends in '/', is appended.
     */
    static void traverseDirectory(FileBrowser x, String fileName) {
        if (x.currDirName.equals("/")) {
            x.currDirName = fileName;
        } else if (fileName.equals("..")) {
            int i = x.currDirName.lastIndexOf('/', x.currDirName.length() - 2);
            if (i != -1) {
                x.currDirName = x.currDirName.substring(0, i + 1);
            } else {
                x.currDirName = "/";
            }
        } else {
            x.currDirName = x.currDirName + fileName;
        }
    }

    /**
     * Resets both flags, then classifies the name by suffix alone; showCurrDir reads
     * dirIndexIsImage right after each call.
     */
    static void dirIndexIsType(FileBrowser x, String fileName) {
        x.dirIndexIsImage = false;
        x.dirIndexIsFolder = false;
        if (fileName.endsWith(".jpg") || fileName.endsWith(".bmp") || fileName.endsWith(".png") || fileName.endsWith(".gif") || fileName.endsWith(".jpeg") || fileName.endsWith(".wbmp") || fileName.endsWith(".JPEG") || fileName.endsWith(".JPG") || fileName.endsWith(".fnt")) {
            x.dirIndexIsImage = true;
        }
        if (fileName.endsWith("/")) {
            x.dirIndexIsFolder = true;
        }
    }

    /**
     * A failure is swallowed and leaves that icon, and every icon after it, null.
     */
    public void loadImage() {
        try {
            folder = MultiME.createImage("/res/folder.png", "FileBrowser");
            picture = MultiME.createImage("/res/picture.png", "FileBrowser");
            root = MultiME.createImage("/res/root.png", "FileBrowser");
            fontimg = MultiME.createImage("/res/font.png", "FileBrowser");
        } catch (Exception e) {
        }
    }

    /**
     * Starts at the root path '/' but does not list it; TH_FOLDER starts as midlet.patch_new.
     */
    public FileBrowser(PhotoEditorMIDlet midlet, PhotoCanvas canvas) {
        this.midlet = midlet;
        this.canvas = canvas;
        currDirName = "/";
        menu = new Vector();
        linesFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        FSH = linesFont.getHeight();
        FMH = linesFont.getHeight();
        TH_FOLDER = midlet.patch_new;
        loadImage();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("FileBrowser");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
