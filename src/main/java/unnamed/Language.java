/*
 * Maps each user-interface message to a fixed integer index and loads the matching localized
 * strings from a binary resource file. Each TXT_ field takes the next value of the shared counter
 * stringIndex when the class is initialised, so the fields run from 0 upward in declaration order
 * and the counter ends equal to their count. The constructor sizes the shared text array from that
 * counter. loadTexts then fills it by reading one UTF string per index from the locale's file, and
 * getString looks an entry up by index. The two static routines at the end either zero all this
 * state or rebuild the same numbering, so both must be kept in step with the field list.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import multime.MultiME;

public class Language {
/**
 * Used only as the class whose getClass() anchors the resource lookup in loadTexts.
 */
PhotoEditorMIDlet midlet;
static {
        // Passes the class name to MultiME.classLoaded when the class is initialised;
        // staticClinitSuperClone repeats this same call, while staticSuperCleaningRoutine does
        // not.
        MultiME.classLoaded("Language");
}
/**
 * Counter shared by all the TXT_ initialisers. Java runs static initialisers in text order, so it
 * must stay declared above them to start at 0; after initialisation it holds 143, the number of
 * message indices.
 */
static int stringIndex=0;
/**
 * Shared by every Language instance: each constructor call replaces it with a fresh array, so
 * strings loaded through an earlier instance are dropped and must be read again.
 */
public static String[]	text=null;
/**
 * First index, 0. Each later field gets the previous value plus one, so its position in this list
 * is its position in the .lang file. Inserting, removing or reordering a field shifts every index
 * below it, and the change must be mirrored in each language file and in both static routines.
 */
public static int TXT_BACK=stringIndex++;

public static int TXT_CANCEL=stringIndex++;

public static int TXT_ADD_TEXT=stringIndex++;

public static int TXT_SAVE=stringIndex++;

public static int TXT_DEFAULT=stringIndex++;

public static int TXT_TO_SITE=stringIndex++;

public static int TXT_GET_HEAP=stringIndex++;

public static int TXT_CLEAR_HEAP=stringIndex++;

public static int TXT_SHOW_ALERT=stringIndex++;

public static int TXT_SOUNDS=stringIndex++;

public static int TXT_SYS_CORD=stringIndex++;

public static int TXT_FILL_TOOL=stringIndex++;

public static int TXT_INSIDE=stringIndex++;

public static int TXT_QJPEG=stringIndex++;

public static int TXT_Q_BEST=stringIndex++;

public static int TXT_Q_HIGH=stringIndex++;

public static int TXT_Q_MEDIUM=stringIndex++;

public static int TXT_Q_LOW=stringIndex++;

public static int TXT_Q_ROUGH=stringIndex++;

public static int TXT_VOL=stringIndex++;

public static int TXT_PIC_FOLDER=stringIndex++;

public static int TXT_ICON_FOLDER=stringIndex++;

public static int TXT_FRAME_FOLDER=stringIndex++;

public static int TXT_SAVED_FOLDER=stringIndex++;

public static int TXT_TITLE_SETTINGS_FORM=stringIndex++;

public static int TXT_SETTING_INFO=stringIndex++;

public static int TXT_TITLE_ABOUT_FORM=stringIndex++;

public static int TXT_TITLE_HEAP_CONTROL_FORM=stringIndex++;

public static int TXT_HEAP_TOTAL=stringIndex++;

public static int TXT_HEAP_FREE=stringIndex++;

public static int TXT_HEAP_GETTING=stringIndex++;

public static int TXT_ENTRY_TEXT=stringIndex++;

public static int TXT_TITLE_TEXT_FORM=stringIndex++;

public static int TXT_FONT_SIZE=stringIndex++;

public static int TXT_FONT_SMALL=stringIndex++;

public static int TXT_FONT_MEDIUM=stringIndex++;

public static int TXT_FONT_LARGE=stringIndex++;

public static int TXT_FONT_STYLE=stringIndex++;

public static int TXT_FONT_BOLD=stringIndex++;

public static int TXT_FONT_ITALIC=stringIndex++;

public static int TXT_FONT_UNDERLINED=stringIndex++;

public static int TXT_SETCOL=stringIndex++;

public static int TXT_COL=stringIndex++;

/**
 * Example of the numbering: TXT_MENU_INTERFACE is the 44th field, so it holds 43, and
 * getString(TXT_MENU_INTERFACE) returns the 44th string read from the file.
 */
public static int TXT_MENU_INTERFACE=stringIndex++;

public static int TXT_MENU_ADD=stringIndex++;

public static int TXT_MENU_EFFECTS=stringIndex++;

public static int TXT_MENU_OPEN_NEW=stringIndex++;

public static int TXT_MENU_SAVE_PIC=stringIndex++;

public static int TXT_MENU_TOOLS=stringIndex++;

public static int TXT_MENU_ADD_ICON=stringIndex++;

public static int TXT_MENU_ADD_FRAME=stringIndex++;

public static int TXT_MENU_ADD_TEXT=stringIndex++;

public static int TXT_MENU_GRAY_SCALE=stringIndex++;

public static int TXT_MENU_INVERT_COLOURS=stringIndex++;

public static int TXT_MENU_SEPIA=stringIndex++;

public static int TXT_MENU_SOFTEN=stringIndex++;

public static int TXT_MENU_EMBOSS=stringIndex++;

public static int TXT_MENU_STATIC=stringIndex++;

public static int TXT_MENU_ADJUST=stringIndex++;

public static int TXT_MENU_SETTINGS=stringIndex++;

public static int TXT_MENU_ABOUT=stringIndex++;

public static int TXT_MENU_EXIT=stringIndex++;

public static int TXT_MENU_HEAP_CONTROL=stringIndex++;

public static int TXT_MENU_ROTATE_90_LEFT=stringIndex++;

public static int TXT_MENU_ROTATE_90_RIGHT=stringIndex++;

public static int TXT_MENU_ROTATE_180=stringIndex++;

public static int TXT_MENU_FLIP_HORIZONTAL=stringIndex++;

public static int TXT_MENU_FLIP_VERTICAL=stringIndex++;

public static int TXT_MENU_ROTATE_PICTURE=stringIndex++;

public static int TXT_MENU_RESIZE_PICTURE=stringIndex++;

public static int TXT_MENU_TOOLITE=stringIndex++;

public static int TXT_MENU_LENS=stringIndex++;

public static int TXT_MENU_CHAINGECOL=stringIndex++;

public static int TXT_MENU_SOFTPEN=stringIndex++;

public static int TXT_MENU_ALPHA=stringIndex++;

public static int TXT_MENU_LINEARGRAD=stringIndex++;

public static int TXT_MENU_RADIALGRAD=stringIndex++;

public static int TXT_MENU_RUNNINGRAD=stringIndex++;

public static int TXT_MENU_CORE=stringIndex++;

public static int TXT_MENU_ZOOM=stringIndex++;

public static int TXT_MENU_ZOOM_OFF=stringIndex++;

public static int TXT_MENU_ZOOM_2=stringIndex++;

public static int TXT_MENU_ZOOM_4=stringIndex++;

public static int TXT_MENU_ZOOM_8=stringIndex++;

public static int TXT_MENU_ZOOM_16=stringIndex++;

public static int TXT_MENU_EDIT=stringIndex++;

public static int TXT_MENU_MARK=stringIndex++;

public static int TXT_MENU_COPY=stringIndex++;

public static int TXT_MENU_PASTE=stringIndex++;

public static int TXT_MENU_CLEAR_BUF=stringIndex++;

public static int TXT_MENU_CLIP=stringIndex++;

public static int TXT_MENU_CUT=stringIndex++;

public static int TXT_MENU_WHITE_PAPER=stringIndex++;

public static int TXT_MENU_FAST_BUF=stringIndex++;

public static int TXT_MENU_TO_FAST_BUF=stringIndex++;

public static int TXT_MENU_IN_FAST_BUF=stringIndex++;

public static int TXT_MENU_FAST_BUF_COPY=stringIndex++;

public static int TXT_MENU_FAST_BUF_CLEAR=stringIndex++;

public static int TXT_MENU_PAINT_MODE=stringIndex++;

public static int TXT_MENU_LINE=stringIndex++;

public static int TXT_MENU_DRAWRECT=stringIndex++;

public static int TXT_MENU_FILLRECT=stringIndex++;

public static int TXT_MENU_DRAWARC=stringIndex++;

public static int TXT_MENU_FILLARC=stringIndex++;

public static int TXT_MENU_DRAWTRIANGLE=stringIndex++;

public static int TXT_MENU_FILLTRIANGLE=stringIndex++;

public static int TXT_MENU_PEN=stringIndex++;

public static int TXT_MENU_BEZIER_3=stringIndex++;

public static int TXT_MENU_BEZIER_4=stringIndex++;

public static int TXT_MENU_VORTEX=stringIndex++;

public static int TXT_MENU_SAVE_TO_JPEG=stringIndex++;

public static int TXT_MENU_SAVE_TO_BMP=stringIndex++;

public static int TXT_MENU_SAVE_TO_PNG=stringIndex++;

public static int TXT_LS_SELECT=stringIndex++;

public static int TXT_RS_CANCEL=stringIndex++;

public static int TXT_LS_DRAW=stringIndex++;

public static int TXT_LS_PAINT=stringIndex++;

public static int TXT_RS_MENU=stringIndex++;

public static int TXT_TITLE_RESIZE_PIC_FORM=stringIndex++;

public static int TXT_RESIZE_SAVE=stringIndex++;

public static int TXT_RESIZE_BACK=stringIndex++;

public static int TXT_RESIZE_WIDTH=stringIndex++;

public static int TXT_RESIZE_HEIGHT=stringIndex++;

public static int TXT_RESIZE_OPTIONS=stringIndex++;

public static int TXT_RESIZE_KEEP_ASPECT=stringIndex++;

public static int TXT_RESIZE_HQ=stringIndex++;

public static int TXT_ADJUST_SATURATION=stringIndex++;

public static int TXT_ADJUST_TITLE=stringIndex++;

public static int TXT_ADJUST_OK=stringIndex++;

public static int TXT_ADJUST_CANCEL=stringIndex++;

public static int TXT_ADJUST_CONTRAST=stringIndex++;

public static int TXT_ADJUST_BRIGHTNESS=stringIndex++;

public static int TXT_ADJUST_ALPHA=stringIndex++;

public static int TXT_ADJUST_HISTOGRAM=stringIndex++;

public static int TXT_ADJUST_RANGE_WHITE=stringIndex++;

public static int TXT_ADJUST_RANGE_BLACK=stringIndex++;

public static int TXT_ADJUST_ROTATE=stringIndex++;

public static int TXT_ADJUST_INVERS=stringIndex++;

public static int TXT_TITLE_CORE_FORM=stringIndex++;

public static int TXT_CORE_SAVE=stringIndex++;

public static int TXT_CORE_BACK=stringIndex++;

public static int TXT_CORE_SET=stringIndex++;

/**
 * Last field, index 142. After it stringIndex is 143, which sets both the array length in the
 * constructor and how many strings loadTexts reads.
 */
public static int TXT_CORE_MATRIX=stringIndex++;

/**
 * Allocates one slot per index, all initially null; getString returns null for any slot until
 * loadTexts has filled it.
 */
public Language(PhotoEditorMIDlet midlet) {
this.midlet=midlet;
// Sized from the current stringIndex. After staticSuperCleaningRoutine has set that to 0, the
// array is empty and every getString call fails with an index error until staticClinitSuperClone
// restores the count and a new instance is made.
text=new String[stringIndex];
}

/**
 * Reads the localized strings into text, so the constructor must have run first, since text is
 * only allocated there. Any exception is caught by the outer catch and printed; this includes
 * neither file being found or a file with fewer than stringIndex entries. Strings read before the
 * failure stay in place, and the remaining slots keep their previous values.
 */
public void loadTexts() {
try {
// The platform locale property is used as-is in the file name, and a null value is replaced by
// "en".
String localeStr=System.getProperty("microedition.locale");
InputStream stream=null;
DataInputStream _in=null;
if(localeStr==null)localeStr="en";
// fall back to the English strings when no file exists for the locale
stream=MultiME.getResourceAsStream(midlet.getClass(),"/lang/psm_"+localeStr+".lang", "Language");
if(stream==null)stream=MultiME.getResourceAsStream(midlet.getClass(),"/lang/psm_en.lang", "Language");
try {
// Any exception from wrapping the stream is swallowed here, leaving _in null. The failure then
// surfaces on the first readUTF and reaches the outer catch.
_in=new DataInputStream(stream);
}
catch(Exception e){}
for(int i=0;i<stringIndex;++i)text[i]=_in.readUTF();
// The streams are closed only when every string was read; an exception above skips both close
// calls.
_in.close();
stream.close();
}
catch(Exception e) {
e.printStackTrace();
} //end try
} //end loadTexts

/**
 * Returns the string stored for an index taken from the TXT_ fields, or null if loadTexts has not
 * filled that slot. It throws if code lies outside 0 to stringIndex minus 1, or if text is null,
 * as it is after either static routine until a new Language is constructed.
 */
public String getString(int code){
return text[code];
}




// re-runs the static initialisation of this class
public static void staticClinitSuperClone() {
        // Restores the state that class initialisation produces: the counter restarts at 0 and
        // each field below gets the same index as in its declaration, 0 through 142. text is left
        // null, so a new Language must be constructed and loadTexts called before getString works
        // again.
        MultiME.classLoaded("Language");
// Must be reset before the assignments below, or the indices would continue from the current count
// (for example from 143 up to 285) and no longer match the files.
stringIndex=0;
text=null;
// This list must repeat the field declarations in the same order. A field left out here would keep
// its old value, and a field out of order would be shown another message's string.
TXT_BACK=stringIndex++;

TXT_CANCEL=stringIndex++;

TXT_ADD_TEXT=stringIndex++;

TXT_SAVE=stringIndex++;

TXT_DEFAULT=stringIndex++;

TXT_TO_SITE=stringIndex++;

TXT_GET_HEAP=stringIndex++;

TXT_CLEAR_HEAP=stringIndex++;

TXT_SHOW_ALERT=stringIndex++;

TXT_SOUNDS=stringIndex++;

TXT_SYS_CORD=stringIndex++;

TXT_FILL_TOOL=stringIndex++;

TXT_INSIDE=stringIndex++;

TXT_QJPEG=stringIndex++;

TXT_Q_BEST=stringIndex++;

TXT_Q_HIGH=stringIndex++;

TXT_Q_MEDIUM=stringIndex++;

TXT_Q_LOW=stringIndex++;

TXT_Q_ROUGH=stringIndex++;

TXT_VOL=stringIndex++;

TXT_PIC_FOLDER=stringIndex++;

TXT_ICON_FOLDER=stringIndex++;

TXT_FRAME_FOLDER=stringIndex++;

TXT_SAVED_FOLDER=stringIndex++;

TXT_TITLE_SETTINGS_FORM=stringIndex++;

TXT_SETTING_INFO=stringIndex++;

TXT_TITLE_ABOUT_FORM=stringIndex++;

TXT_TITLE_HEAP_CONTROL_FORM=stringIndex++;

TXT_HEAP_TOTAL=stringIndex++;

TXT_HEAP_FREE=stringIndex++;

TXT_HEAP_GETTING=stringIndex++;

TXT_ENTRY_TEXT=stringIndex++;

TXT_TITLE_TEXT_FORM=stringIndex++;

TXT_FONT_SIZE=stringIndex++;

TXT_FONT_SMALL=stringIndex++;

TXT_FONT_MEDIUM=stringIndex++;

TXT_FONT_LARGE=stringIndex++;

TXT_FONT_STYLE=stringIndex++;

TXT_FONT_BOLD=stringIndex++;

TXT_FONT_ITALIC=stringIndex++;

TXT_FONT_UNDERLINED=stringIndex++;

TXT_SETCOL=stringIndex++;

TXT_COL=stringIndex++;

TXT_MENU_INTERFACE=stringIndex++;

TXT_MENU_ADD=stringIndex++;

TXT_MENU_EFFECTS=stringIndex++;

TXT_MENU_OPEN_NEW=stringIndex++;

TXT_MENU_SAVE_PIC=stringIndex++;

TXT_MENU_TOOLS=stringIndex++;

TXT_MENU_ADD_ICON=stringIndex++;

TXT_MENU_ADD_FRAME=stringIndex++;

TXT_MENU_ADD_TEXT=stringIndex++;

TXT_MENU_GRAY_SCALE=stringIndex++;

TXT_MENU_INVERT_COLOURS=stringIndex++;

TXT_MENU_SEPIA=stringIndex++;

TXT_MENU_SOFTEN=stringIndex++;

TXT_MENU_EMBOSS=stringIndex++;

TXT_MENU_STATIC=stringIndex++;

TXT_MENU_ADJUST=stringIndex++;

TXT_MENU_SETTINGS=stringIndex++;

TXT_MENU_ABOUT=stringIndex++;

TXT_MENU_EXIT=stringIndex++;

TXT_MENU_HEAP_CONTROL=stringIndex++;

TXT_MENU_ROTATE_90_LEFT=stringIndex++;

TXT_MENU_ROTATE_90_RIGHT=stringIndex++;

TXT_MENU_ROTATE_180=stringIndex++;

TXT_MENU_FLIP_HORIZONTAL=stringIndex++;

TXT_MENU_FLIP_VERTICAL=stringIndex++;

TXT_MENU_ROTATE_PICTURE=stringIndex++;

TXT_MENU_RESIZE_PICTURE=stringIndex++;

TXT_MENU_TOOLITE=stringIndex++;

TXT_MENU_LENS=stringIndex++;

TXT_MENU_CHAINGECOL=stringIndex++;

TXT_MENU_SOFTPEN=stringIndex++;

TXT_MENU_ALPHA=stringIndex++;

TXT_MENU_LINEARGRAD=stringIndex++;

TXT_MENU_RADIALGRAD=stringIndex++;

TXT_MENU_RUNNINGRAD=stringIndex++;

TXT_MENU_CORE=stringIndex++;

TXT_MENU_ZOOM=stringIndex++;

TXT_MENU_ZOOM_OFF=stringIndex++;

TXT_MENU_ZOOM_2=stringIndex++;

TXT_MENU_ZOOM_4=stringIndex++;

TXT_MENU_ZOOM_8=stringIndex++;

TXT_MENU_ZOOM_16=stringIndex++;

TXT_MENU_EDIT=stringIndex++;

TXT_MENU_MARK=stringIndex++;

TXT_MENU_COPY=stringIndex++;

TXT_MENU_PASTE=stringIndex++;

TXT_MENU_CLEAR_BUF=stringIndex++;

TXT_MENU_CLIP=stringIndex++;

TXT_MENU_CUT=stringIndex++;

TXT_MENU_WHITE_PAPER=stringIndex++;

TXT_MENU_FAST_BUF=stringIndex++;

TXT_MENU_TO_FAST_BUF=stringIndex++;

TXT_MENU_IN_FAST_BUF=stringIndex++;

TXT_MENU_FAST_BUF_COPY=stringIndex++;

TXT_MENU_FAST_BUF_CLEAR=stringIndex++;

TXT_MENU_PAINT_MODE=stringIndex++;

TXT_MENU_LINE=stringIndex++;

TXT_MENU_DRAWRECT=stringIndex++;

TXT_MENU_FILLRECT=stringIndex++;

TXT_MENU_DRAWARC=stringIndex++;

TXT_MENU_FILLARC=stringIndex++;

TXT_MENU_DRAWTRIANGLE=stringIndex++;

TXT_MENU_FILLTRIANGLE=stringIndex++;

TXT_MENU_PEN=stringIndex++;

TXT_MENU_BEZIER_3=stringIndex++;

TXT_MENU_BEZIER_4=stringIndex++;

TXT_MENU_VORTEX=stringIndex++;

TXT_MENU_SAVE_TO_JPEG=stringIndex++;

TXT_MENU_SAVE_TO_BMP=stringIndex++;

TXT_MENU_SAVE_TO_PNG=stringIndex++;

TXT_LS_SELECT=stringIndex++;

TXT_RS_CANCEL=stringIndex++;

TXT_LS_DRAW=stringIndex++;

TXT_LS_PAINT=stringIndex++;

TXT_RS_MENU=stringIndex++;

TXT_TITLE_RESIZE_PIC_FORM=stringIndex++;

TXT_RESIZE_SAVE=stringIndex++;

TXT_RESIZE_BACK=stringIndex++;

TXT_RESIZE_WIDTH=stringIndex++;

TXT_RESIZE_HEIGHT=stringIndex++;

TXT_RESIZE_OPTIONS=stringIndex++;

TXT_RESIZE_KEEP_ASPECT=stringIndex++;

TXT_RESIZE_HQ=stringIndex++;

TXT_ADJUST_SATURATION=stringIndex++;

TXT_ADJUST_TITLE=stringIndex++;

TXT_ADJUST_OK=stringIndex++;

TXT_ADJUST_CANCEL=stringIndex++;

TXT_ADJUST_CONTRAST=stringIndex++;

TXT_ADJUST_BRIGHTNESS=stringIndex++;

TXT_ADJUST_ALPHA=stringIndex++;

TXT_ADJUST_HISTOGRAM=stringIndex++;

TXT_ADJUST_RANGE_WHITE=stringIndex++;

TXT_ADJUST_RANGE_BLACK=stringIndex++;

TXT_ADJUST_ROTATE=stringIndex++;

TXT_ADJUST_INVERS=stringIndex++;

TXT_TITLE_CORE_FORM=stringIndex++;

TXT_CORE_SAVE=stringIndex++;

TXT_CORE_BACK=stringIndex++;

TXT_CORE_SET=stringIndex++;

// Leaves stringIndex at 143 again, the array size the constructor needs for loadTexts to read
// every entry.
TXT_CORE_MATRIX=stringIndex++;

}

// resets all static state to its default values
public static void staticSuperCleaningRoutine() {
// After this routine every TXT_ field and the counter are 0, so every message index selects slot
// 0. A Language constructed now gets a zero-length array, loadTexts reads nothing, and getString
// throws for every code; calling staticClinitSuperClone restores the numbering.
stringIndex=0;
text=null;
// Each field is set to 0 rather than to its index. The list must name every field declared above,
// or the one left out keeps its old index.
TXT_BACK=0;

TXT_CANCEL=0;

TXT_ADD_TEXT=0;

TXT_SAVE=0;

TXT_DEFAULT=0;

TXT_TO_SITE=0;

TXT_GET_HEAP=0;

TXT_CLEAR_HEAP=0;

TXT_SHOW_ALERT=0;

TXT_SOUNDS=0;

TXT_SYS_CORD=0;

TXT_FILL_TOOL=0;

TXT_INSIDE=0;

TXT_QJPEG=0;

TXT_Q_BEST=0;

TXT_Q_HIGH=0;

TXT_Q_MEDIUM=0;

TXT_Q_LOW=0;

TXT_Q_ROUGH=0;

TXT_VOL=0;

TXT_PIC_FOLDER=0;

TXT_ICON_FOLDER=0;

TXT_FRAME_FOLDER=0;

TXT_SAVED_FOLDER=0;

TXT_TITLE_SETTINGS_FORM=0;

TXT_SETTING_INFO=0;

TXT_TITLE_ABOUT_FORM=0;

TXT_TITLE_HEAP_CONTROL_FORM=0;

TXT_HEAP_TOTAL=0;

TXT_HEAP_FREE=0;

TXT_HEAP_GETTING=0;

TXT_ENTRY_TEXT=0;

TXT_TITLE_TEXT_FORM=0;

TXT_FONT_SIZE=0;

TXT_FONT_SMALL=0;

TXT_FONT_MEDIUM=0;

TXT_FONT_LARGE=0;

TXT_FONT_STYLE=0;

TXT_FONT_BOLD=0;

TXT_FONT_ITALIC=0;

TXT_FONT_UNDERLINED=0;

TXT_SETCOL=0;

TXT_COL=0;

TXT_MENU_INTERFACE=0;

TXT_MENU_ADD=0;

TXT_MENU_EFFECTS=0;

TXT_MENU_OPEN_NEW=0;

TXT_MENU_SAVE_PIC=0;

TXT_MENU_TOOLS=0;

TXT_MENU_ADD_ICON=0;

TXT_MENU_ADD_FRAME=0;

TXT_MENU_ADD_TEXT=0;

TXT_MENU_GRAY_SCALE=0;

TXT_MENU_INVERT_COLOURS=0;

TXT_MENU_SEPIA=0;

TXT_MENU_SOFTEN=0;

TXT_MENU_EMBOSS=0;

TXT_MENU_STATIC=0;

TXT_MENU_ADJUST=0;

TXT_MENU_SETTINGS=0;

TXT_MENU_ABOUT=0;

TXT_MENU_EXIT=0;

TXT_MENU_HEAP_CONTROL=0;

TXT_MENU_ROTATE_90_LEFT=0;

TXT_MENU_ROTATE_90_RIGHT=0;

TXT_MENU_ROTATE_180=0;

TXT_MENU_FLIP_HORIZONTAL=0;

TXT_MENU_FLIP_VERTICAL=0;

TXT_MENU_ROTATE_PICTURE=0;

TXT_MENU_RESIZE_PICTURE=0;

TXT_MENU_TOOLITE=0;

TXT_MENU_LENS=0;

TXT_MENU_CHAINGECOL=0;

TXT_MENU_SOFTPEN=0;

TXT_MENU_ALPHA=0;

TXT_MENU_LINEARGRAD=0;

TXT_MENU_RADIALGRAD=0;

TXT_MENU_RUNNINGRAD=0;

TXT_MENU_CORE=0;

TXT_MENU_ZOOM=0;

TXT_MENU_ZOOM_OFF=0;

TXT_MENU_ZOOM_2=0;

TXT_MENU_ZOOM_4=0;

TXT_MENU_ZOOM_8=0;

TXT_MENU_ZOOM_16=0;

TXT_MENU_EDIT=0;

TXT_MENU_MARK=0;

TXT_MENU_COPY=0;

TXT_MENU_PASTE=0;

TXT_MENU_CLEAR_BUF=0;

TXT_MENU_CLIP=0;

TXT_MENU_CUT=0;

TXT_MENU_WHITE_PAPER=0;

TXT_MENU_FAST_BUF=0;

TXT_MENU_TO_FAST_BUF=0;

TXT_MENU_IN_FAST_BUF=0;

TXT_MENU_FAST_BUF_COPY=0;

TXT_MENU_FAST_BUF_CLEAR=0;

TXT_MENU_PAINT_MODE=0;

TXT_MENU_LINE=0;

TXT_MENU_DRAWRECT=0;

TXT_MENU_FILLRECT=0;

TXT_MENU_DRAWARC=0;

TXT_MENU_FILLARC=0;

TXT_MENU_DRAWTRIANGLE=0;

TXT_MENU_FILLTRIANGLE=0;

TXT_MENU_PEN=0;

TXT_MENU_BEZIER_3=0;

TXT_MENU_BEZIER_4=0;

TXT_MENU_VORTEX=0;

TXT_MENU_SAVE_TO_JPEG=0;

TXT_MENU_SAVE_TO_BMP=0;

TXT_MENU_SAVE_TO_PNG=0;

TXT_LS_SELECT=0;

TXT_RS_CANCEL=0;

TXT_LS_DRAW=0;

TXT_LS_PAINT=0;

TXT_RS_MENU=0;

TXT_TITLE_RESIZE_PIC_FORM=0;

TXT_RESIZE_SAVE=0;

TXT_RESIZE_BACK=0;

TXT_RESIZE_WIDTH=0;

TXT_RESIZE_HEIGHT=0;

TXT_RESIZE_OPTIONS=0;

TXT_RESIZE_KEEP_ASPECT=0;

TXT_RESIZE_HQ=0;

TXT_ADJUST_SATURATION=0;

TXT_ADJUST_TITLE=0;

TXT_ADJUST_OK=0;

TXT_ADJUST_CANCEL=0;

TXT_ADJUST_CONTRAST=0;

TXT_ADJUST_BRIGHTNESS=0;

TXT_ADJUST_ALPHA=0;

TXT_ADJUST_HISTOGRAM=0;

TXT_ADJUST_RANGE_WHITE=0;

TXT_ADJUST_RANGE_BLACK=0;

TXT_ADJUST_ROTATE=0;

TXT_ADJUST_INVERS=0;

TXT_TITLE_CORE_FORM=0;

TXT_CORE_SAVE=0;

TXT_CORE_BACK=0;

TXT_CORE_SET=0;

TXT_CORE_MATRIX=0;

}
}
