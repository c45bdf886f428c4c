/*
 * Runs a photo-editor MIDlet inside the MultiME host. The constructor shows a progress title
 * screen, reads timing properties from the application descriptor, probes the handset family and
 * loads the saved settings from a record store. It then builds the settings, about, heap, text,
 * colour and new-image forms and starts a background thread that collects garbage at intervals.
 * startApp creates the drawing canvas and two timers that drive its repaint and inversion tasks.
 * Form commands and item changes come back through the two commandAction overloads and
 * itemStateChanged, which copy values into fields and pass them to the canvas. The class also
 * loads a bitmap font from a resource and draws strings with it, and it gives alert and sound
 * feedback for saves and errors.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

/**
 * Serves as the listener for screen commands, item commands, item state changes and player events,
 * and as the Runnable of the heap thread, so every form built in loading routes its events back
 * here.
 */
public class PhotoEditorMIDlet extends FakeMIDlet implements CommandListener, Runnable, ItemStateListener, ItemCommandListener, PlayerListener {
	Language lng = null;
	TitlePSM psmtitle;
	/**
	 * Stays null until startApp runs, which is why the settings handler checks it before copying
	 * preferences.
	 */
	PhotoCanvas canvas;
	/**
	 * Holds the adjust screen only while it is shown; each method that returns to the canvas drops
	 * this reference.
	 */
	PhotoAdjust adjust;
	FakeDisplay display;

	Timer timer;
	PhotoRepaint task;
	Timer iTimer;// Invers Task
	InversTask intask;

	Thread thread = null;

	/**
	 * Period in milliseconds for the repaint timer; init replaces it with the PSM-Repaint property
	 * when that property parses.
	 */
	int timerepaint = 40;
	/**
	 * Period in milliseconds for the inversion timer, taken from PSM-Inverse when present.
	 */
	int timeinverse = 500;
	/**
	 * Sleep in milliseconds between garbage-collection passes in run, taken from PSM-ClearHeap
	 * when present.
	 */
	int garbheap = 10000;// time GC

	/**
	 * Starts true so that the first starttread call creates the thread; run keeps looping while it
	 * is false.
	 */
	boolean stopped = true;
	/**
	 * The five flags below are written to and read from the record store in this order, and their
	 * indexes in cg_settings follow the same order.
	 */
	boolean showalert = true;// OnOff Alert Settings
	boolean playalert = true;// OnOff Sound Alert Settings
	/**
	 * When true the canvas gets coordFrom 0, otherwise 1.
	 */
	boolean cord = false;// 0 - os cords
	boolean filltool = false;
	/**
	 * When true the canvas keeps an edge margin of a quarter of its width.
	 */
	boolean inside = false;// inside cords

	int SONYERICSSON = 0;
	int NOKIA = 1;
	int MOTOROLA = 2;
	int SAMSUNG = 3;
	int SIEMENS = 4;

	/**
	 * Defaults to 0, the value of the SONYERICSSON constant, so a handset that none of the probes
	 * in init recognises is handled as that family.
	 */
	int PLATFORM = 0;
	String platform;
	String patch;

	/**
	 * Filled from the text form when the add-text command fires.
	 */
	int FONT_SIZE = 0;
	int FONT_STYLE = 0;

	Command command_back;
	Command command_cancel;
	Command command_add_text;
	Command command_save;
	Command command_default;
	Command command_getheap;
	Command command_clearheap;
    Command command_create;

	Command command_setImg;//show dir chooser
	Command command_setIco;
	Command command_setFrm;
	Command command_setSave;
	Command command_setFold;

	StringItem si_total;
	StringItem si_free;
	StringItem si_getting;

	StringItem btnFimg;
	StringItem btnFico;
	StringItem btnFfrm;
	StringItem btnFsave;

	Form form_info;
	Form form_setting;
	Form form_text;
	Form form_heap;
    Form frm_wp;

    TextField  tf_width;
    TextField  tf_height;
    ChoiceGroup cg_wp; //Creation parameter

    /**
     * Original image size recorded by createWP; the keep-aspect calculations in itemStateChanged
     * use these as the ratio.
     */
    int canvasW = 0;
    int canvasH = 0;

	Gauge hmonitor;
	Gauge g_volume;
	Form form_color;
	ImageItem imageItem;
	Image color;
	Graphics gcolor;
	Gauge g_red;
	Gauge g_green;
	Gauge g_blue;

	/**
	 * Current colour as 0xRRGGBB, shared by the three gauges, the hex field and the preview
	 * swatch.
	 */
	int valcol = 0x00000000;
	TextField entValcol;

	Command command_setColor;
	ChoiceGroup cg_fontsize;
	ChoiceGroup cg_fontstyle;
	ChoiceGroup cg_settings;
	ChoiceGroup cg_qjpeg;

	Command command_web;

	//path browser
	TextField  tb_new;
	TextField  tb_icon;
	TextField  tb_frame;
	TextField  tb_save;

	TextField wordtext;

	//files browser

	String filec = "file:///";
	String frame = "Frames/";
    String icon = "Icons/";

	/**
	 * Each path starts as "/", is replaced in init by the device graphics folder, and then by the
	 * stored values in loadSetting.
	 */
	String patch_new = "/";
    String patch_icon = "/";
    String patch_frame = "/";
    String patch_save = "/";

    /**
     * Total heap size recorded while loading; the heap form reports growth relative to this
     * figure.
     */
    int firstmem;

    /**
     * Derived from qtable through indexqt, so the default index 1 gives 95.
     */
    int quality;
    int[] qtable = {100, 95, 80, 50, 30};

    int indexqt = 1;

	List browser;
	//menu			
	Command cm_back;
	Command cm_cancel;

	String currDirName;
	/**
	 * Selects which of the four path fields receives the chosen folder: 0 new images, 1 icons, 2
	 * frames, 3 saves.
	 */
	int setBrowser;

	/**
	 * Last folder connection that showCurrDir opened; showCurrDir closes it after listing.
	 */
	FileConnection fc;
	Enumeration enumeration;

	Player player;
	VolumeControl vc;
	InputStream inputstream;
	int vol = 5;

	//Font
	InputStream is;
	/**
	 * Font tables are indexed by font slot, and the per-character tables by [character
	 * code][slot]; loading allocates room for a single slot.
	 */
	Image[] fontImg;
	byte[][] charWidth;
	byte[] fontHeight;
	short[][] xOffsets;
	short[][] yOffsets;
	int[] fontColor;
	int[] groundColor;
	int defaultFont = 0;

	static {
		// Reports this class to the MultiME host once it is loaded.
		MultiME.classLoaded("PhotoEditorMIDlet");
	}

	/**
	 * The steps run in a fixed order: the title screen is shown first so that nextStep has
	 * something to repaint, the language texts are loaded before init builds any labelled form,
	 * and the heap thread starts only after every form exists.
	 */
	public PhotoEditorMIDlet() {
		//intro init
		display = FakeDisplay.getDisplay(this);
		psmtitle = new TitlePSM();
		TitlePSM.len = 15;
		display.setCurrent(psmtitle);
		currDirName = "/";
        lng = new Language(this);
        lng.loadTexts();
        nextStep();
		//init setting
		init();
		//start
		starttread();
	}

	/**
	 * Advances the shared progress counter and repaints the title screen; it is called after each
	 * stage of startup.
	 */
	public void nextStep() {
		TitlePSM.step++;
		psmtitle.repaint();
	}

	/**
	 * Builds the canvas and its timers, applies the saved coordinate and margin preferences, and
	 * replaces the title screen with the canvas.
	 */
	public void startApp() {
		canvas = new PhotoCanvas(this);
        nextStep();
		timer = new Timer();
		task = new PhotoRepaint(canvas);
		// The first run is immediate and later runs follow every timerepaint milliseconds.
		timer.schedule(task, 0, timerepaint);

		iTimer = new Timer();
		intask = new InversTask(canvas);
		iTimer.schedule(intask, 0, timeinverse);

		if (canvas != null) {//set true prefers
			// This mapping is repeated in itemStateChanged, so both copies must stay in step; for
			// example, with inside set and a canvas width of 240, edgeMargin becomes 60.
			if (cord) {
				canvas.coordFrom = 0;
			} else {
				canvas.coordFrom = 1;
			}
			if (!inside) {
				canvas.edgeMargin = 0;
			} else {
				canvas.edgeMargin = canvas.width / 4;
			}
		}

		display.setCurrent(canvas);
        // The title screen is dropped here; loading reads its width for the colour swatch, so
        // loading must already have run.
        psmtitle = null;
	}

	/**
	 * Opens the adjust screen on the given image; the screen returns through one of the set or
	 * rotate methods below, or through closeAdjust.
	 */
	public void adjust(Image img) {
		adjust = new PhotoAdjust(this, img);
		display.setCurrent(adjust);
	}

	/**
	 * Each of these callbacks applies the result to the canvas, frees the adjust screen and shows
	 * the canvas again.
	 */
	public void setAdjust(int value, int mode) {
		canvas.setAdjust(value, mode);
		adjust = null;
		display.setCurrent(canvas);
	}

	public void setHistogram(int white, int black) {
		canvas.setHistogram(white, black);
		adjust = null;
		display.setCurrent(canvas);
	}

	public void rotateImage(int d) {
		canvas.rotateImage(d);
		adjust = null;
		display.setCurrent(canvas);
	}

	public void invertChanels(boolean r, boolean g, boolean b) {
		canvas.invertChanels(r, g, b);
		adjust = null;
		display.setCurrent(canvas);
	}

	public void closeAdjust() {
		adjust = null;
		display.setCurrent(canvas);
	}

	/**
	 * MultiME.previewCommandAction gets the first chance; if it returns true, none of the handlers
	 * below run. The tests are separate ifs that compare command objects by identity.
	 */
	public void commandAction(Command c, Displayable s) {
        if (!MultiME.previewCommandAction(this, c, s)) { //MULTIME
            if (c == command_back) {
				display.setCurrent(canvas);
            }

			if (c == command_cancel) {
				display.setCurrent(canvas);
            }

            if (c == command_create) {
				if (canvas != null) {
					// Prefixing "0" lets an empty field parse as 0, so "" becomes "0" and gives 0,
					// while "120" becomes "0120" and gives 120.
					canvas.createImage(Integer.parseInt("0" + tf_width.getString()), Integer.parseInt("0" + tf_height.getString()));
					display.setCurrent(canvas);
				}
            }

			if (c == command_add_text) {

				//fontsize
				switch (cg_fontsize.getSelectedIndex()) {
					case 0:
						FONT_SIZE = Font.SIZE_SMALL;
						break;//SMALL
					case 1:
						FONT_SIZE = Font.SIZE_MEDIUM;
						break;//MEDIUM
					case 2:
						FONT_SIZE = Font.SIZE_LARGE;
						break;//LARGE
				}

				//fontstyle
				FONT_STYLE = 0;
				if (cg_fontstyle.isSelected(2)) {
					FONT_STYLE += Font.STYLE_UNDERLINED;
				}
				if (cg_fontstyle.isSelected(1)) {
					FONT_STYLE += Font.STYLE_ITALIC;
				}
				if (cg_fontstyle.isSelected(0)) {
					FONT_STYLE += Font.STYLE_BOLD;
				}

				//boolean Graph Font
				canvas.srcString(wordtext.getString(), cg_fontstyle.isSelected(3));

				display.setCurrent(canvas);
			}

			if (c == command_save) {
				// getSetting must come first so that the edited path fields are copied into the
				// fields that saveSetting writes.
				getSetting();
				saveSetting();
				display.setCurrent(canvas);
			}

			if (c == command_default) {
				// Only the stored record is removed; on the next launch loadSetting finds the
				// store empty and writes the values that init derived.
				defaultSetting();
				display.setCurrent(canvas);
			}

            if (c == command_web) {
				try {
					platformRequest("http://www.photo-editor.example/");
				} catch (Exception e) {
					MultiME.out.println("Start browser:" + e.toString());
				}
            }

			if (c == command_getheap) {
                // The iterative pass fills memory until allocation fails before it collects,
                // whereas the clear command only requests a collection.
                clearHeap(true);
            }

			if (c == command_clearheap) {
                clearHeap(false);
            }

			//File browser system
			if (c == this.command_setFold) {//dir
				// Copies the folder being browsed into whichever path field opened the browser,
				// then returns to the settings form.
				if (setBrowser == 0) {
					tb_new.setString(currDirName);
				} else if (setBrowser == 1) {
					tb_icon.setString(currDirName);
				} else if (setBrowser == 2) {
					tb_frame.setString(currDirName);
				} else if (setBrowser == 3) {
					tb_save.setString(currDirName);
				}
				display.setCurrent(form_setting);
			}

			if (c == cm_back) {
				// Looks for the slash before the trailing one. For "a/b/" the search from index 2
				// finds 1, giving "a/"; for "a/" the search from index 0 finds nothing, so the
				// path becomes the root "/".
				int ind = currDirName.lastIndexOf('/', currDirName.length() - 2);
				if (ind != -1) {
					currDirName = currDirName.substring(0, ind + 1);
				} else {
					currDirName = "/";
				}
				showCurrDir();
			}

			if (c == cm_cancel) {
				display.setCurrent(form_setting);
			}
			//File browser system
			if (c == this.command_setColor) {
				canvas.stringColor(valcol);//add string
				display.setCurrent(canvas);
			}

			// In an IMPLICIT list, picking an entry arrives as SELECT_COMMAND; the entry is a
			// folder name or "..", and the list is rebuilt for the new path.
			if (c == List.SELECT_COMMAND) {
				int selIndex = browser.getSelectedIndex();//dir
				traverseDirectory(browser.getString(selIndex));
				showCurrDir();
			}
        }
	}

	/**
	 * Handles live changes on the settings, colour and new-image forms, all of which register this
	 * object as their item listener.
	 */
	public void itemStateChanged(Item item) {
		if (item == g_volume) {
			// The gauge runs from 0 to 10 and is shown times ten, so a value of 7 displays as 70.
			g_volume.setLabel(lng.getString(Language.TXT_VOL) + Integer.toString(g_volume.getValue() * 10));
			vol = g_volume.getValue();
		}

		if (item == this.cg_settings) {// managed from body
			// The indexes follow the append order used in loading.
			showalert = cg_settings.isSelected(0);
			playalert = cg_settings.isSelected(1);
			cord = cg_settings.isSelected(2);
			filltool = cg_settings.isSelected(3);
			inside = cg_settings.isSelected(4);
			if (canvas != null) {//set true prefers
				if (cord) {
					canvas.coordFrom = 0;
				} else {
					canvas.coordFrom = 1;
				}
				if (!inside) {
					canvas.edgeMargin = 0;
				} else {
					canvas.edgeMargin = canvas.width / 4;
				}
			}
		}

		if (item == cg_qjpeg) {
			indexqt = cg_qjpeg.getSelectedIndex();
			// For example, index 3 gives a quality of 50.
			quality = qtable[indexqt];
		}

		if (item == tf_width && cg_wp.isSelected(0)) {
		//keep aspect - aspect
			tf_height.setString(Integer.toString(canvasH * Integer.parseInt("0" + tf_width.getString()) / canvasW));
		}

		if (item == tf_height && cg_wp.isSelected(0)) {
		//keep aspect - aspect
			tf_width.setString(Integer.toString(canvasW * Integer.parseInt("0" + tf_height.getString()) / canvasH));
		}

		if (item == cg_wp && cg_wp.isSelected(0)) {
		//original sizeis
			tf_width.setString(Integer.toString(canvasW));
			tf_height.setString(Integer.toString(canvasH));
		}

		if (item == g_red || item == g_green || item == g_blue) {
			/** set the color by clicking on the guages **/
			readValcol();
			updateColor();
		}
		if (item == entValcol) {
			try {
				// The text is read as hexadecimal, so "ff8000" gives 0xFF8000. Text that does not
				// parse falls back to the gauge colour, and updateColor then rewrites the field to
				// match.
				changeColor(Integer.parseInt(entValcol.getString(), 16));
			} catch (NumberFormatException ex) {
				readValcol();
				updateColor();
			}
		}
    }

	/**
	 * Each Set button opens the folder browser at the path currently typed in its field and
	 * records in setBrowser which field should receive the choice.
	 */
	public void commandAction(Command c, Item item) {
		if (item == btnFimg) {
			currDirName = tb_new.getString();
			setBrowser = 0;
			showCurrDir();
			display.setCurrent(browser);
		} else if (item == btnFico) {
			currDirName = tb_icon.getString();
			setBrowser = 1;
			showCurrDir();
			display.setCurrent(browser);
		} else if (item == btnFfrm) {
			currDirName = tb_frame.getString();
			setBrowser = 2;
			showCurrDir();
			display.setCurrent(browser);
		} else if (item == btnFsave) {
			currDirName = tb_save.getString();
			setBrowser = 3;
			showCurrDir();
			display.setCurrent(browser);
		}
	}

	/**
	 * Loads the bitmap font and then builds every command and form. It needs lng, the title screen
	 * and the settings read by loadSetting, because the choice groups and gauges start from those
	 * fields.
	 */
	public void loading() {

		fontImg = new Image[1];
		charWidth = new byte[256][1];
		fontHeight = new byte[1];
		xOffsets = new short[256][1];
		yOffsets = new short[256][1];
		fontColor = new int[1];
		groundColor = new int[1];
		// Font id 1 occupies slot 0 of the single-slot tables.
		loadFont(1, "font_1");

		nextStep();

		//commands init
		command_back = new Command(lng.getString(Language.TXT_BACK), Command.BACK, 3);
		command_cancel = new Command(lng.getString(Language.TXT_CANCEL), Command.CANCEL, 2);

		command_add_text = new Command(lng.getString(Language.TXT_ADD_TEXT), Command.OK, 1);
		command_save = new Command(lng.getString(Language.TXT_SAVE), Command.EXIT, 1);
		command_default = new Command(lng.getString(Language.TXT_DEFAULT), Command.EXIT, 3);
		command_web = new Command(lng.getString(Language.TXT_TO_SITE), Command.EXIT, 2);
		command_getheap = new Command(lng.getString(Language.TXT_GET_HEAP), Command.EXIT, 1);
		command_clearheap = new Command(lng.getString(Language.TXT_CLEAR_HEAP), Command.EXIT, 2);
		// Shares the save label but is a separate object, so commandAction can tell it apart from
		// command_save.
		command_setColor = new Command(lng.getString(Language.TXT_SAVE), Command.OK, 1);
        command_create = new Command(lng.getString(Language.TXT_RESIZE_SAVE), Command.SCREEN, 1);

		// These are used only as the default commands of the Set buttons; commandAction(Command,
		// Item) tells the buttons apart by item, not by command.
		command_setImg = new Command("Set", Command.EXIT, 1);
		command_setIco = new Command("Set", Command.EXIT, 1);
		command_setFrm = new Command("Set", Command.EXIT, 1);
		command_setSave = new Command("Set", Command.EXIT, 1);
		command_setFold = new Command(lng.getString(Language.TXT_SAVE), Command.OK, 1);

		//*******File browser *********//
		browser = new List(currDirName, List.IMPLICIT);
		cm_back = new Command(lng.getString(Language.TXT_BACK), Command.BACK, 3);
		cm_cancel = new Command(lng.getString(Language.TXT_CANCEL), Command.CANCEL, 2);

		browser.addCommand(command_setFold);
		browser.addCommand(cm_back);
		browser.addCommand(cm_cancel);
		browser.setCommandListener(this);


		//****************settings form**********************
		nextStep();

		tb_new = new TextField(lng.getString(Language.TXT_PIC_FOLDER), patch_new, 256, TextField.ANY);
		tb_icon = new TextField(lng.getString(Language.TXT_ICON_FOLDER), patch_icon, 256, TextField.ANY);
		tb_frame = new TextField(lng.getString(Language.TXT_FRAME_FOLDER), patch_frame, 256, TextField.ANY);
		tb_save = new TextField(lng.getString(Language.TXT_SAVED_FOLDER), patch_save, 256, TextField.ANY);

		/** volume guage **/
		g_volume = new Gauge(lng.getString(Language.TXT_VOL) + Integer.toString(vol * 10), true, 10, vol);

		cg_settings = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
		cg_settings.append(lng.getString(Language.TXT_SHOW_ALERT), null);
		cg_settings.append(lng.getString(Language.TXT_SOUNDS), null);
		cg_settings.append(lng.getString(Language.TXT_SYS_CORD), null);
		cg_settings.append(lng.getString(Language.TXT_FILL_TOOL), null);
		cg_settings.append(lng.getString(Language.TXT_INSIDE), null);
		// The initial ticks show the flags as loaded from the record store.
		cg_settings.setSelectedIndex(0, showalert);
		cg_settings.setSelectedIndex(1, playalert);
		cg_settings.setSelectedIndex(2, cord);
		cg_settings.setSelectedIndex(3, filltool);
		cg_settings.setSelectedIndex(4, inside);

        cg_qjpeg = new ChoiceGroup(lng.getString(Language.TXT_QJPEG), ChoiceGroup.POPUP);
		cg_qjpeg.append(lng.getString(Language.TXT_Q_BEST), null);
		cg_qjpeg.append(lng.getString(Language.TXT_Q_HIGH), null);
        cg_qjpeg.append(lng.getString(Language.TXT_Q_MEDIUM), null);
        cg_qjpeg.append(lng.getString(Language.TXT_Q_LOW), null);
        cg_qjpeg.append(lng.getString(Language.TXT_Q_ROUGH), null);
		// The quality value is derived from the same stored index, so the field and the popup
		// agree from the start.
		cg_qjpeg.setSelectedIndex(indexqt, true);
        quality = qtable[indexqt];

		form_setting = new Form(lng.getString(Language.TXT_TITLE_SETTINGS_FORM));

		btnFimg = new StringItem(null, "Set", StringItem.BUTTON);
		btnFico = new StringItem(null, "Set", StringItem.BUTTON);
		btnFfrm = new StringItem(null, "Set", StringItem.BUTTON);
		btnFsave = new StringItem(null, "Set", StringItem.BUTTON);


		btnFimg.addCommand(command_setImg);
		btnFico.addCommand(command_setIco);
		btnFfrm.addCommand(command_setFrm);
		btnFsave.addCommand(command_setSave);
		btnFimg.setDefaultCommand(command_setImg);
		btnFico.setDefaultCommand(command_setIco);
		btnFfrm.setDefaultCommand(command_setFrm);
		btnFsave.setDefaultCommand(command_setSave);
		btnFimg.setItemCommandListener(this);
		btnFico.setItemCommandListener(this);
		btnFfrm.setItemCommandListener(this);
		btnFsave.setItemCommandListener(this);


		form_setting.append(cg_settings);
        form_setting.append(cg_qjpeg);
		form_setting.append(g_volume);
		form_setting.append(lng.getString(Language.TXT_SETTING_INFO));

		form_setting.append(tb_new);
		form_setting.append(btnFimg);
		form_setting.append(tb_icon);
		form_setting.append(btnFico);
		form_setting.append(tb_frame);
		form_setting.append(btnFfrm);
		form_setting.append(tb_save);
		form_setting.append(btnFsave);

		form_setting.addCommand(command_back);
		form_setting.addCommand(command_save);
		form_setting.addCommand(command_default);

        /** set this class for the command & item state listener **/
		form_setting.setCommandListener(this);
		form_setting.setItemStateListener(this);

		nextStep();

		//about form**************************
		form_info = new Form(lng.getString(Language.TXT_TITLE_ABOUT_FORM));
		// The version text comes from the MIDlet-Version attribute of the descriptor.
		Item it_name = new StringItem("Photo Snap Mobile\n", "j2me photo editor\nby\nJohn Smith\n\nVersion " + getAppProperty("MIDlet-Version") + "\n\nauthor@photo-editor.example\nwww.photo-editor.example\n(c) 2009, J.Smith, All rights reserved.\nUkraine 2009");
		it_name.setLayout(Item.LAYOUT_CENTER);
		form_info.append(it_name);
		form_info.addCommand(command_back);
		form_info.addCommand(command_web);
		form_info.setCommandListener(this);
        nextStep();

		//heap form*******************
		firstmem = (int) Runtime.getRuntime().totalMemory();
		// A non-interactive gauge from 0 to 100 that clearHeap sets to the percentage of heap in
		// use.
		hmonitor = new Gauge(null, false, 100, 0);
		form_heap = new Form(lng.getString(Language.TXT_TITLE_HEAP_CONTROL_FORM));

		si_total = new StringItem("\n" + lng.getString(Language.TXT_HEAP_TOTAL), Long.toString(Runtime.getRuntime().totalMemory()));
		si_free = new StringItem("\n" + lng.getString(Language.TXT_HEAP_FREE), Long.toString(Runtime.getRuntime().freeMemory()));
		si_getting = new StringItem("\n" + lng.getString(Language.TXT_HEAP_GETTING), Long.toString((Runtime.getRuntime().totalMemory()) - firstmem) + "\n");


		form_heap.append(si_total);
		form_heap.append(si_free);
		form_heap.append(si_getting);
		form_heap.append(hmonitor);

		form_heap.addCommand(command_getheap);
		form_heap.addCommand(command_clearheap);
		form_heap.addCommand(command_back);
        form_heap.setCommandListener(this);
        nextStep();

		//****************text form**********************
		cg_fontsize = new ChoiceGroup(lng.getString(Language.TXT_FONT_SIZE), ChoiceGroup.POPUP);
		cg_fontsize.append(lng.getString(Language.TXT_FONT_SMALL), null);
		cg_fontsize.append(lng.getString(Language.TXT_FONT_MEDIUM), null);
		cg_fontsize.append(lng.getString(Language.TXT_FONT_LARGE), null);

		cg_fontstyle = new ChoiceGroup(lng.getString(Language.TXT_FONT_STYLE), ChoiceGroup.MULTIPLE);
		cg_fontstyle.append(lng.getString(Language.TXT_FONT_BOLD), null);
		cg_fontstyle.append(lng.getString(Language.TXT_FONT_ITALIC), null);
		cg_fontstyle.append(lng.getString(Language.TXT_FONT_UNDERLINED), null);
		// This fourth option is read by index 3 as the bitmap-font flag.
		cg_fontstyle.append("Graph Font", null);

		wordtext = new TextField("", "", 512, TextField.ANY);
		//textform
		form_text = new Form(lng.getString(Language.TXT_TITLE_TEXT_FORM));
		form_text.append(lng.getString(Language.TXT_ENTRY_TEXT));
		form_text.append(wordtext);
		form_text.append(cg_fontsize);
		form_text.append(cg_fontstyle);
		form_text.addCommand(command_add_text);
		form_text.addCommand(command_cancel);
		form_text.setCommandListener(this);
        nextStep();

		//color form********************************************************
		form_color = new Form(lng.getString(Language.TXT_SETCOL));
		g_red = new Gauge(null, true, 255, 0x00);
        g_green = new Gauge(null, true, 255, 0x00);
		g_blue = new Gauge(null, true, 255, 0x00);
		// The swatch is 10 pixels narrower than the title screen and 25 pixels high; this reads
		// psmtitle, which startApp later sets to null.
		color = Image.createImage(psmtitle.getWidth() - 10, 25);
		gcolor = color.getGraphics();
		imageItem = new ImageItem(lng.getString(Language.TXT_COL), color, Item.LAYOUT_RIGHT, "");
		imageItem.setLayout(Item.LAYOUT_CENTER);
		// Six characters are enough for six hex digits, 0xRRGGBB.
		entValcol = new TextField(null, "", 0x6, TextField.URL);
		form_color.addCommand(command_setColor);
		form_color.addCommand(command_back);
		form_color.setCommandListener(this);
		form_color.setItemStateListener(this);
		form_color.append(imageItem);
		form_color.append(g_red);
		form_color.append(g_green);
		form_color.append(g_blue);
		form_color.append(entValcol);
        nextStep();

        //WP form
        frm_wp = new Form(lng.getString(Language.TXT_MENU_WHITE_PAPER));
        tf_width = new TextField(lng.getString(Language.TXT_RESIZE_WIDTH), "", 4, TextField.NUMERIC);
        tf_height = new TextField(lng.getString(Language.TXT_RESIZE_HEIGHT), "", 4, TextField.NUMERIC);
        cg_wp = new ChoiceGroup(lng.getString(Language.TXT_RESIZE_OPTIONS), ChoiceGroup.MULTIPLE);
        cg_wp.append(lng.getString(Language.TXT_RESIZE_KEEP_ASPECT), null);
        // Keep-aspect starts on, so width and height edits are linked by default.
        cg_wp.setSelectedIndex(0, true);
        frm_wp.addCommand(command_create);
        frm_wp.addCommand(command_cancel);
        frm_wp.setCommandListener(this);
        frm_wp.setItemStateListener(this);
        frm_wp.append(tf_width);
        frm_wp.append(tf_height);
        frm_wp.append(cg_wp);
        nextStep();
	}

	/**
	 * Runs before any form exists. An absent property makes getAppProperty return null, which
	 * parseInt rejects with NumberFormatException, so a missing value and a malformed value both
	 * fall back to the same default.
	 */
	public void init() {
		//set array and constants
		try {
			timerepaint = Integer.parseInt(getAppProperty("PSM-Repaint"));
		} catch (NumberFormatException e) {
			timerepaint = 40;
		}

		try {
			timeinverse = Integer.parseInt(getAppProperty("PSM-Inverse"));
		} catch (NumberFormatException e) {
			timeinverse = 500;
		}

		try {
			garbheap = Integer.parseInt(getAppProperty("PSM-ClearHeap"));
		} catch (NumberFormatException e) {
			garbheap = 10000;
		}
        nextStep();
		//midlet engine
		platform = getProperty("microedition.platform");
		// The first matching probe wins: one family is found through system properties, others
		// through the presence of vendor classes, and one through properties or the platform
		// string.
		if ((getProperty("com.sonyericsson.IMEI") != null) || (getProperty("com.sonyericsson.imei") != null)) {
			PLATFORM = SONYERICSSON;
		} else if (forName("com.motorola.phonebook.PhoneBookRecord")) {//Motorola
			PLATFORM = MOTOROLA;
		} else if ((getProperty("com.nokia.IMEI") != null) || (getProperty("com.nokia.mid.imei") != null || platform.indexOf("NOKIA") >= 0)) {//Nokia
			PLATFORM = NOKIA;
		} else if (forName("com.samsung.util.LCDLight")) {//Samsung
			PLATFORM = SAMSUNG;
		} else if (forName("com.siemens.mp.lcdui.Image")) {//Siemens
			PLATFORM = SIEMENS;
		}
        nextStep();
		if (getProperty("microedition.io.file.FileConnection.version") != null) {
			patch = inpatch(System.getProperty("fileconn.dir.graphics"));
		} else {
			patch = "/";
		}
		if (patch == null || patch.equals("null") || patch.equals("")) {
			patch = "/";
		}
		if ((patch != null) || !(patch.equals("null") || patch.equals(""))) {
			patch_new = patch;
			patch_icon = patch;
			patch_frame = patch;
			patch_save = patch;
			// When the base is a real folder rather than "/", frames and icons go to subfolders,
			// so "photos/" gives "photos/Frames/" and "photos/Icons/".
			if (patch.length() > 1) {
				patch_frame = patch + frame;
				patch_icon = patch + icon;
			}
		}

        nextStep();

		// Runs after the defaults so that stored values override them, and before loading so that
		// the forms show them.
		loadSetting();// load from RMS

		loading();
        nextStep();
	}

	/**
	 * Tests a raw key code against the codes this class treats as the left soft key on various
	 * handsets; the SIEMENS code counts only when that family was detected.
	 */
	public boolean LEFT_SOFT_KEY(int gameAction) {//controller
		if ((gameAction == -6) ||
			(gameAction == -21) ||
			(gameAction == 21) ||
			(gameAction == 105) ||
			(gameAction == -202) ||
			(gameAction == 113) || //q
			(gameAction == 57345) ||
			(gameAction == -1 && PLATFORM == SIEMENS)) {//Siemens
			return true;
		}
		return false;
	}

	/**
	 * Same approach as LEFT_SOFT_KEY, for the right soft key.
	 */
	public boolean RIGHT_SOFT_KEY(int gameAction) {//controller
		if ((gameAction == -7) ||
			(gameAction == -22) ||
			(gameAction == 22) ||
			(gameAction == 106) ||
			(gameAction == -203) ||
			(gameAction == 112) || //p
			(gameAction == 57346) ||
			(gameAction == -4 && PLATFORM == SIEMENS)) {//Siemens
			return true;
		}
		return false;
	}

	/**
	 * Code -11 counts as clear only on the NOKIA and SIEMENS platforms, while BACK_KEY reads it as
	 * back on SONYERICSSON, so the same code means different keys depending on PLATFORM.
	 */
	public boolean CLEAR_KEY(int gameAction) {
		if ((gameAction == -8) ||
			(gameAction == -11 && PLATFORM == NOKIA) ||// Nokia
			(gameAction == -11 && PLATFORM == SIEMENS) ||// Siemens
			(gameAction == -23 && PLATFORM == SAMSUNG) ||// Samsung
			(gameAction == 8 && platform.indexOf("nokiae61") != -1) ||//Nokia E61
			(gameAction == -16) ||
			(gameAction == -19) ||
			(gameAction == -204)) {
			return true;
		}
		return false;
	}

	public boolean BACK_KEY(int gameAction) {
		if ((gameAction == -11 && PLATFORM == SONYERICSSON) ||//Sony Ericsson
			(gameAction == -10 && PLATFORM == NOKIA) ||//Nokia
			(gameAction == -10 && PLATFORM == MOTOROLA) ||//Motorola
			(gameAction == -12 && PLATFORM == SIEMENS)) {//Siemens
			return true;
		}
		return false;
	}

	/**
	 * Copies the four path fields back into memory, replacing any empty field with "/".
	 */
	public void getSetting() {
		patch_new = tb_new.getString();
		patch_icon = tb_icon.getString();
		patch_frame = tb_frame.getString();
		patch_save = tb_save.getString();
		if (patch_new.length() < 1) {
			patch_new = "/";
		}
		if (patch_icon.length() < 1) {
			patch_icon = "/";
		}
		if (patch_frame.length() < 1) {
			patch_frame = "/";
		}
		if (patch_save.length() < 1) {
			patch_save = "/";
		}
	}

	public String getProperty(String name) {
		return System.getProperty(name);
	}

	/**
	 * Returns whether the named class can be loaded, which init uses to probe vendor APIs; a
	 * ClassNotFoundException becomes false.
	 */
	public boolean forName(String name) {
		try {
			Class.forName(name);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public String inpatch(String patch) {
		if (patch == null) {
			return null;
		}
		if (!patch.startsWith("file:")) {
			return patch;
		}

		int len = filec.length();
		String ret = "";
		for (int i = len; i < patch.length(); i++) {
			char c = patch.charAt(i);
			ret += c;
		}
		if (ret.length() > 0) {
			return ret;
		}
		return "/";
	}

	//call from thread and programm
	void clearHeap(boolean iterative) {
		if (iterative) {
			int[] array = null;
			int size = 0;
			boolean created;
			do {
				created = false;
				size += 10 * 1024;
				try {
					array = new int[size];
					created = true;//after creating of the array, if there are enough memory
				} catch (OutOfMemoryError e) {
				}
			} while (created == true);
			array = null;
		}
		System.gc();
		Runtime.getRuntime().gc();

		si_total.setText(Long.toString(Runtime.getRuntime().totalMemory()));//total heap at now
		si_free.setText(Long.toString(Runtime.getRuntime().freeMemory()));//free from total heap
		si_getting.setText(Long.toString((Runtime.getRuntime().totalMemory()) - firstmem) + "\n");

		long total = Runtime.getRuntime().totalMemory();
		long free = Runtime.getRuntime().freeMemory();
		// Gives the percentage of heap in use; with 2 MB free out of 8 MB, 100 - 25 = 75.
		hmonitor.setValue((int) (100 - ((free * 100) / (total))));
	}

	/**
	 * Updates the three heap labels without collecting and without touching the gauge.
	 */
	public void refresh() {
		si_total.setText(Long.toString(Runtime.getRuntime().totalMemory()));//total heap at now
		si_free.setText(Long.toString(Runtime.getRuntime().freeMemory()));//free from total heap
		si_getting.setText(Long.toString((Runtime.getRuntime().totalMemory()) - firstmem) + "\n");
	}

	/**
	 * The stopped flag prevents a second thread from starting while one is running.
	 */
	void starttread() {
		if (stopped) {
			thread = new Thread(this);// balans heap memory
			stopped = false;
			thread.start();
		}
	}

	/**
	 * Collects every garbheap milliseconds and refreshes the labels only while the heap form is on
	 * screen; an interrupt just ends that sleep early.
	 */
	public void run() {// General method for garbage collecting manage
		while (!stopped) {
			clearHeap(false);
			if (display.getCurrent() == form_heap) {
				refresh();
			}
			try {
				Thread.sleep(garbheap);
			} catch (InterruptedException ie) {
			}
		}
	}

	/**
	 * Code 0 reports a successful save, and codes 1 to 4 report specific errors; any other number
	 * keeps the "Error" title with the literal message text "null". The sound is chosen by the
	 * same code.
	 */
	public void alertError(int num) {
		String title = "Error";
		String mess = "null";
		if (num == 0) {
			title = "Saved";
			mess = "Saving - OK!";
		} else if (num == 1) {
			title = "Error";
			mess = "Encoding image";
		} else if (num == 2) {
			title = "Error";
			mess = "Write to file";
		} else if (num == 3) {
			title = "Error";
			mess = "Out of memory";
		} else if (num == 4) {
			title = "Error";
			mess = "Cant not create Image";
		}

		playSong(num);//play sounds
		showAlert(title, mess);
	}

	/**
	 * Does nothing when alerts are turned off; a FOREVER timeout means the user must dismiss the
	 * alert.
	 */
	public void showAlert(String title, String mess) {
		if (!showalert) {
			return;
		}
		Alert alert;

		alert = new Alert(title, mess, null, AlertType.ERROR);
		display.setCurrent(alert);
		alert.setTimeout(Alert.FOREVER);
	}

	/**
	 * Any index above 0 plays the error sound. Each call makes a new Player, and playerUpdate
	 * closes it at end of media. The 0 to 10 volume setting is scaled to the 0 to 100 level scale.
	 * Failures are printed, not thrown.
	 */
	public void playSong(int index) {
		if (playalert) {
			String song = "/res/completed.mp3";
			if (index > 0) {
				song = "/res/error.mp3";
			}
			try {
				try {
					inputstream = MultiME.getResourceAsStream(this.getClass(), song, "PhotoEditorMIDlet");
				} catch (Exception e) {
					e.printStackTrace();
				}
				player = Manager.createPlayer(inputstream, "audio/mpeg");
				player.addPlayerListener(this);
				player.realize();
				vc = (VolumeControl) player.getControl("VolumeControl");
				vc.setLevel(vol * 10);
				player.start();
			} catch (Exception pe) {
				pe.printStackTrace();
			}
		}
	}

	/**
	 * Closes the player that sent the event once its media ends, so the players that playSong
	 * keeps creating are released.
	 */
	public void playerUpdate(Player player, String event, Object data) {
		if (player != null) {
			if (event.equals(PlayerListener.END_OF_MEDIA)) {
				player.close();
			}
		}
	}

	/**
	 * Records the original size for the keep-aspect calculations and fills both size fields with
	 * it.
	 */
	public void createWP(int width, int height) {
        canvasW = width;
        canvasH = height;
		tf_width.setString(Integer.toString(width));
		tf_height.setString(Integer.toString(height));
	}

	// colors form ******************************************************************
	public void changeColor(int valcol) {
		this.valcol = valcol;

		g_red.setValue((this.valcol >> 16) & 0xFF);
        g_green.setValue((this.valcol >> 8) & 0xFF);
        g_blue.setValue(this.valcol & 0xFF);

		updateColor();	/** update the color preview **/
		display.setCurrent(form_color);
	}

	public void readValcol() {
		// Packs the gauges back into 0xRRGGBB, the reverse of changeColor.
		valcol = (g_red.getValue() << 16) | (g_green.getValue() << 8) | g_blue.getValue();
    }

	/**
	 * Fills the swatch with the colour and draws a dark double border plus light top and left
	 * lines for a bevelled look.
	 */
	public void updateColor() {
        gcolor.setColor(valcol);
        gcolor.fillRect(0, 0, color.getWidth(), color.getHeight());
        gcolor.setColor(0x00000000);
        gcolor.drawRect(0, 0, color.getWidth() - 2, color.getHeight() - 2);
        gcolor.drawRect(1, 1, color.getWidth() - 4, color.getHeight() - 4);
        gcolor.setColor(0x00FFFFFF);
		gcolor.drawLine(0, 0, color.getWidth() - 3, 0);
		gcolor.drawLine(1, 1, color.getWidth() - 4, 1);
		gcolor.drawLine(0, 0, 0, color.getHeight() - 3);
		gcolor.drawLine(1, 1, 1, color.getHeight() - 4);

		imageItem.setImage(color);
        // Integer.toString in base 16 drops leading zeros, so 0x0000FF appears as "ff".
        entValcol.setString(Integer.toString(valcol, 16));
	}
	//end color form******************************************************************

	/* save settings */
	public void saveSetting() {
		try {
			RecordStore rmsdata = MultiME.openRecordStore("PSMsettings10", true, "PhotoEditorMIDlet");
			byte[] group;
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			DataOutputStream daos = new DataOutputStream(bo);
			daos.writeBoolean(showalert);
			daos.writeBoolean(playalert);
			daos.writeBoolean(cord);
			daos.writeBoolean(filltool);
			daos.writeBoolean(inside);
            daos.writeInt(indexqt);
			daos.writeInt(vol);
			daos.writeUTF(patch_new);
			daos.writeUTF(patch_icon);
			daos.writeUTF(patch_frame);
			daos.writeUTF(patch_save);
			group = bo.toByteArray();
			daos.close();
			if (rmsdata.getNumRecords() == 0) {
				rmsdata.addRecord(group, 0, group.length);
			} else {
				rmsdata.setRecord(1, group, 0, group.length);
			}
			rmsdata.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty store is filled with the current field values so that later launches have a record.
	 * If reading fails partway, the fields read before the failure keep their new values and the
	 * rest keep their defaults.
	 */
	public void loadSetting() {
		RecordStore rmss;
		byte[] data;
		try {
			rmss = MultiME.openRecordStore("PSMsettings10", true, "PhotoEditorMIDlet");
			if (rmss.getNumRecords() == 0) {
				rmss.closeRecordStore();
				saveSetting();
			} else {
				data = rmss.getRecord(1);
				DataInputStream dais = new DataInputStream(new ByteArrayInputStream(data));
				showalert = dais.readBoolean();
				playalert = dais.readBoolean();
				cord = dais.readBoolean();		//0 - os cords
				filltool = dais.readBoolean();
				inside = dais.readBoolean();	//inside cords

                indexqt = dais.readInt();
				vol = dais.readInt();
				patch_new = dais.readUTF();
				patch_icon = dais.readUTF();
				patch_frame = dais.readUTF();
				patch_save = dais.readUTF();
				dais.close();
				rmss.closeRecordStore();
			}
		} catch (Exception ne) {
			ne.printStackTrace();
		}
	}

	/**
	 * Deletes the whole store; the in-memory settings stay as they are until the next launch.
	 */
	public void defaultSetting() {
		try {
			MultiME.deleteRecordStore("PSMsettings10", "PhotoEditorMIDlet");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * At the root, the list shows the file-system roots with no ".." entry. Elsewhere it shows
	 * ".." followed only by entries that end in "/", meaning subfolders. An IOException leaves
	 * whatever entries were appended before it.
	 */
	void showCurrDir() {
		try {
			browser.deleteAll();
			if ("/".equals(currDirName)) {
				enumeration = FileSystemRegistry.listRoots();
			} else {
				String path = "file:///" + currDirName;
				fc = new FileConnection(path);
				enumeration = fc.list();

				browser.append("..", null);
			}
			browser.setTitle(currDirName);
			while (enumeration.hasMoreElements()) {
				String fileName = (String) enumeration.nextElement();
				if (fileName.endsWith("/")) {
					browser.append(fileName, null);
				}
			}

			if (fc != null) {
				fc.close();
			}
		} catch (IOException ioe) {
		}
	}

	/**
	 * At the root, the chosen root name becomes the whole path. ".." goes up one level, as with
	 * cm_back. Any other name is appended, so "c/" plus "pics/" becomes "c/pics/".
	 */
	void traverseDirectory(String fileName) {
		if (currDirName.equals("/")) {
			currDirName = fileName;
		} else if (fileName.equals("..")) {
			int ind = currDirName.lastIndexOf('/', currDirName.length() - 2);
			if (ind != -1) {
				currDirName = currDirName.substring(0, ind + 1);
			} else {
				currDirName = "/";
			}
		} else {
			currDirName += fileName;
		}
	}

	//Fonts
	public void loadFont(int id, String name) {
		try {
			InputStream is = MultiME.getResourceAsStream(this.getClass(), "/font/" + name + ".fnt", "PhotoEditorMIDlet");
			createFont(id, is);

		} catch (Exception e) {
		}
	}

	/**
	 * Parses the font resource into the tables for slot id - 1. The stream is read in this order:
	 * two check bytes, a skipped int, the height byte, a skipped byte, the colour and background
	 * ints, one width byte for each code from 32 to 255, then an image length and the image bytes.
	 */
	public void createFont(int id, InputStream in) {
		is = in;
		defaultFont = id - 1;
		int fontWidth = 0;
		int fontHeight = 0;
		int nextLine = 0;

		try {
			if ((is.read() == 1) && (is.read() == 52)) { //if file is really a font file

				readInt();
				this.fontHeight[defaultFont] = (byte) is.read();
				is.read();
				this.fontColor[defaultFont] = this.readInt();
				this.groundColor[defaultFont] = this.readInt();

				// Packs the glyphs into rows no wider than 200 pixels. With a height of 12, a
				// running x of 195 and a width of 8, the sum 203 exceeds 200, so that glyph starts
				// a new row at (0, 12).
				for (int i = 32; i < 256; i++) {
					fontWidth = (byte) is.read();

					if ((nextLine + fontWidth) > 200) {
						nextLine = 0;
						fontHeight += this.fontHeight[defaultFont];
					}
					this.charWidth[i][defaultFont] = (byte) fontWidth;
					this.xOffsets[i][defaultFont] = (short) nextLine;
					this.yOffsets[i][defaultFont] = (short) fontHeight;

					nextLine += fontWidth;
				}
				int length = readInt();
				byte[] image = new byte[length];
				// readFully reads exactly length bytes, whereas a single read may return fewer.
				new DataInputStream(is).readFully(image, 0, length);
				is.close();
				// The glyph sheet becomes an alpha mask tinted with the font's stored colour.
				fontImg[defaultFont] = createMask(Image.createImage(image, 0, image.length), fontColor[defaultFont]);

			} else {
				is.close();
			}

		} catch (Exception e) {
		}

	}

	/**
	 * Turns the image into a mask of one colour whose opacity comes from darkness. Luminance is
	 * 0.3R + 0.59G + 0.11B and alpha is 255 minus that, so black becomes fully opaque and pure red
	 * gives (int)76.5 = 76, which is alpha 179.
	 */
	public Image createMask(Image image, int colorKey) {
		Image m = null;

		int width = image.getWidth();
		int height = image.getHeight();

		int[] buffer = new int[width * height];

		image.getRGB(buffer, 0, width, 0, 0, width, height);

		for (int i = 0; i < buffer.length; i++) {

			//0.3 * Red + 0.59 * Green + 0.11 * Blue

			int y = (int) (0.3 * ((buffer[i] & 0x00ff0000) >> 16) + 0.59 * ((buffer[i] & 0x0000ff00) >> 8) + 0.11 * (buffer[i] & 0x000000ff));  //convert to grayscale

			int grey = 255 - y; //invert grey

			// Shifting a value from 0 to 255 left by 24 places it in the alpha byte; the int may
			// turn negative, but the bits are correct.
			int alpha = grey << 24; //apply mask

			int argb = colorKey & 0x00ffffff;  //apply color

			buffer[i] = alpha | argb; //merge alpha and RGB value together
		}

		if (buffer != null) {
			m = Image.createRGBImage(buffer, width, height, true);
		}
		buffer = null;
		System.gc();
		return m;
	}

	/**
	 * Recolours the glyph sheet while keeping each pixel's alpha; it does nothing when the colour
	 * already matches.
	 */
	public void setColor(int rgb) {
		if (rgb == this.fontColor[defaultFont]) {
			return;
		}

		int width = fontImg[defaultFont].getWidth();
		int height = fontImg[defaultFont].getHeight();

		int[] buffer = new int[width * height];

		fontImg[defaultFont].getRGB(buffer, 0, width, 0, 0, width, height);

		for (int i = 0; i < buffer.length; i++) {
			// The right shift extends the sign, but shifting back left by 24 discards those bits,
			// so only the alpha byte remains.
			int alpha = ((buffer[i] & 0xff000000) >> 24) << 24; //get alpha
			int argb = rgb & 0x00ffffff;  //apply color
			buffer[i] = alpha | argb; //merge alpha and RGB value together
		}

		if (buffer != null) {
			fontImg[defaultFont] = Image.createRGBImage(buffer, width, height, true);
		}

		this.fontColor[defaultFont] = rgb & 0x00ffffff;

		buffer = null;
		System.gc();

	}

	/**
	 * Only the listed exact anchor combinations move the origin, and any other value draws at x
	 * and y as given. With HCENTER|TOP, a width of 50 and x of 100, drawing starts at 75. A BOTTOM
	 * anchor moves y up by one font height.
	 */
	public void drawString(Graphics g, String text, int x, int y, int anchor) {
		int oldX = x;
		int oldY = y;

		if (anchor != (Graphics.LEFT | Graphics.TOP)) {
			int width = stringWidth(text);
			if ((anchor == Graphics.HCENTER) || (anchor == (Graphics.HCENTER | Graphics.TOP)) || (anchor == (Graphics.HCENTER | Graphics.BOTTOM))) {
				x = oldX - (width / 2);
			}
			if ((anchor == Graphics.RIGHT) || (anchor == (Graphics.RIGHT | Graphics.TOP)) || (anchor == (Graphics.BOTTOM | Graphics.RIGHT))) {
				x = oldX - width;
			}
			if ((anchor == Graphics.BOTTOM) || (anchor == (Graphics.LEFT | Graphics.BOTTOM)) || (anchor == (Graphics.HCENTER | Graphics.BOTTOM)) || (anchor == (Graphics.BOTTOM | Graphics.RIGHT))) {
				y = oldY - getHeight();
			}
		}

		int offset = 0;
		int c = 0;

		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			c = chars[i];
			// Characters above 0xFF are remapped to a slot in the sheet. Codes of 32 and below are
			// not drawn but still advance by their width, which stays 0 below 32 because
			// createFont fills widths only from 32 up.
			if (c > 0xff) {
				c = charConvert(c);
			}
			if ((c < 256 & c > 32)) {
				g.drawRegion(fontImg[defaultFont], xOffsets[c][defaultFont], yOffsets[c][defaultFont], getWidth(c), getHeight(), 0, x + offset, y, Graphics.TOP | Graphics.LEFT);
			}
			offset += getWidth(c);
		}
	}

	/**
	 * Maps listed code points above 0xFF to single-byte slots in the glyph sheet. The block from
	 * 1040 to 1103 shifts to 192 to 255, so 1041 gives 193, and any other code gives 63. The
	 * result is always below 256, so it can index the width and offset tables.
	 */
	public int charConvert(int c) {
		if (c == 1168) {
			return 165;
		}
		if (c == 1169) {
			return 180;
		}
		if (c == 1028) {
			return 170;
		}
		if (c == 1108) {
			return 186;
		}
		if (c == 1030) {
			return 178;
		}
		if (c == 1110) {
			return 179;
		}
		if (c == 1031) {
			return 175;
		}
		if (c == 1111) {
			return 191;
		}
		if (c == 1038) {
			return 161;
		}
		if (c == 1118) {
			return 162;
		}
		if (c == 1025) {
			return 168;
		}
		if (c == 1105) {
			return 184;
		}
		if (c == 8364) {
			return 136;
		}
		if (c == 8470) {
			return 185;
		}
		if (c == 8482) {
			return 153;
		}
		if (c == 8233) {
			return 182;
		}
		if (c == 8216) {
			return 145;
		}
		if (c == 8217) {
			return 146;
		}
		if (c == 8220) {
			return 147;
		}
		if (c == 8221) {
			return 148;
		}
		if (c == 8222) {
			return 132;
		}
		if (c == 8212) {
			return 151;
		}
		if (c == 8230) {
			return 133;
		}
		if (c == 8226) {
			return 149;
		}
		if (c == 8211) {
			return 150;
		}
		if ((c >= 1040) && (c <= 1103)) {
			return c - 1040 + 192;
		}
		return 63;
	}

	/**
	 * c must be between 0 and 255, because it indexes the 256-entry width table.
	 */
	public int getWidth(int c) {
		return charWidth[c][defaultFont];
	}

	public int getHeight() {
		return fontHeight[defaultFont];
	}

	/**
	 * Adds the same widths that drawString advances by, including the same remapping, so anchored
	 * text lines up; null or empty text has width 0.
	 */
	public int stringWidth(String s) {
		if ((s == null) || (s.length() == 0)) {
			return 0;
		}

		char[] chars = s.toCharArray();

		int width = 0;
		int c = 0;

		for (int i = 0; i < chars.length; i++) {
			c = (chars[i]);
			if (c > 0xff) {
				c = charConvert(c);
			}
			width = width + getWidth(c);
		}
		return width;
	}

	/**
	 * Converts a 1-based font id to a table slot.
	 */
	public void setFont(int id) {
		defaultFont = id - 1; //adjust id (because counting starts at 0)
	}

	/**
	 * Reads four bytes as a little-endian int; Java evaluates the operands left to right, so the
	 * bytes 0x10, 0x27, 0, 0 give 10000.
	 */
	int readInt() throws IOException {
		return (is.read() & 0xFF) | ((is.read() & 0xFF) << 8) | ((is.read() & 0xFF) << 16) | ((is.read() & 0xFF) << 24);
	}

	public void pauseApp() {
	}

	/**
	 * Reports to the host that the MIDlet has ended.
	 */
	public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

	/**
	 * Makes the same classLoaded call as the static initializer, for the host to invoke.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("PhotoEditorMIDlet");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
