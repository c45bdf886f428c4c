/*
 * A form where the user enters a new width and height for an image, then hands them to the canvas.
 * The constructor starts a background thread that calls updateData every half second. While the
 * first option is ticked, that call keeps the two fields in proportion. The save and back commands
 * set the shared stopped flag, which ends that loop, and then show the canvas again.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import multime.MultiME;

public class ImageResizeForm extends Form implements CommandListener, Runnable {
    PhotoEditorMIDlet midlet;
    PhotoCanvas canvas;
    public Thread thread = null;
    ImageItem imageItem;
    TextField tf_width, tf_height;
    ChoiceGroup cg;
    Command saveCommand;
    Command backCommand;
    StringItem si_homeDir;
    boolean stopped = false;
    /**
     * width and height hold the original size, newWidth and newHeight the target size last
     * applied, and W and H the values just parsed from the fields.
     */
    int width, height, newWidth, newHeight, W, H;

    static {
        MultiME.classLoaded("ImageResizeForm");
    }

    public void commandAction(Command arg0, Displayable arg1) {
		// When previewCommandAction returns true, the command is handled no further here.
		if (MultiME.previewCommandAction(this, arg0, arg1)) return;
		if (arg0 == saveCommand) {
			// Parsing once more picks up edits made since the last half-second poll, so the canvas
			// receives the latest values.
			updateData();
			canvas.setResize(newWidth, newHeight, cg.isSelected(1));
				stopped = true;
				midlet.display.setCurrent(canvas);
		}
		if (arg0 == backCommand) {
			stopped = true;
			midlet.display.setCurrent(canvas);
		}
	}

    public void updateData() {
		// Prefixed with "0" so that an empty field parses as zero
		String sw = "0".concat(String.valueOf(tf_width.getString()));
		String sh = "0".concat(String.valueOf(tf_height.getString()));
		if (sw.length() > 0) W = Integer.parseInt(sw);
		else W = 0;
		if (sh.length() > 0 ) H = Integer.parseInt(sh);
		else H = 0;
		// With the first option ticked, the field whose value differs from the stored target wins,
		// and height is checked first. For a 640x480 image, typing 240 as the height gives
		// newWidth 640*240/480 = 320, which is written back to the width field.
		if (cg.isSelected(0))
			if (newHeight != H && sw.length() > 0) {
				newHeight = Integer.parseInt(sh);
				newWidth = (width*newHeight/height);
				tf_width.setString(Integer.toString(newWidth));
			} else {
				if (newWidth != W && sw.length() > 0) {
					newWidth = Integer.parseInt(sw);
					newHeight = (height*newWidth/width);
					tf_height.setString(Integer.toString(newHeight));
		}
		} else {
			// Without aspect locking, both values are taken exactly as typed.
			newWidth = W;
			newHeight = H;
		}
	}

	public void starttread() {
		thread = new Thread(this);
		thread.start();
	}

    public void run() {
		// Only commandAction sets stopped, so polling lasts until save or back is chosen.
		while( stopped == false) {
			updateData();
			try { thread.sleep(500);
			} catch(InterruptedException ie) { }
		}
	}

	public ImageResizeForm(PhotoEditorMIDlet midlet, PhotoCanvas canvas,
	int w, int h) {
		super(midlet.lng.getString(Language.TXT_TITLE_RESIZE_PIC_FORM));
		this.midlet = midlet;
		this.canvas = canvas;
		this.width = w;
		this.height = h;
		this.newWidth = this.width;
		this.newHeight = this.height;
		saveCommand = new Command(
		midlet.lng.getString(Language.TXT_RESIZE_SAVE),  Command.SCREEN,1);
		backCommand = new Command(midlet.lng.getString(Language.TXT_RESIZE_BACK),
		Command.SCREEN, 1);
		tf_width = new TextField(midlet.lng.getString(Language.TXT_RESIZE_WIDTH),
		Integer.toString(newWidth), 4, TextField.NUMERIC);
		tf_height = new TextField(midlet.lng.getString(Language.TXT_RESIZE_HEIGHT)
		, Integer.toString(newHeight), 4, TextField.NUMERIC);
		cg =  new ChoiceGroup(midlet.lng.getString(Language.TXT_RESIZE_OPTIONS),
		Choice.MULTIPLE);
		cg.append(midlet.lng.getString(Language.TXT_RESIZE_KEEP_ASPECT), null);
		cg.append(midlet.lng.getString(Language.TXT_RESIZE_HQ),null);
		cg.setSelectedIndex(0,true);
		cg.setSelectedIndex(1,true);
		this.addCommand(saveCommand);
		this.addCommand(backCommand);
		this.setCommandListener(this);
		this.append(tf_width);
		this.append(tf_height);
		this.append(cg);
		// Started last, so every field that updateData reads already exists.
		this.starttread();
	}

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ImageResizeForm");
    }

    public static void staticSuperCleaningRoutine() {}

};
