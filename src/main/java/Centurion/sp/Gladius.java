/*
 * A full-screen audio player built on the MIDP Mobile Media API, with all its state in static
 * fields so that a minimized session survives between calls to play(). play() loads font and
 * button images and builds a track list from the marked audio files or from the file under the
 * cursor. It then opens the current track and loops, handing each fresh key press to handleKey()
 * and repainting the whole panel through paint() until a button sets finished. Tracks open through
 * openCurrentTrack() and createPlayer(), which choose between a file URL and an input stream from
 * one of two file helpers. playerUpdate(), called by the player when a track ends, advances to the
 * next track. release() closes the player, saves the volume to a record store through resetState()
 * and clears the fields, and loadSettings() restores the volume at the next fresh start.
 */
package Centurion.sp;

import Centurion.fm.Jsr75FileUtil;
import Centurion.fm.SiemensFileUtil;
import Centurion.fm.Screen;
import Centurion.fm.Settings;
import Centurion.fm.StatusBarThread;
import Centurion.fm.WidgetPainter;
import Centurion.lib.ImageUtil;
import Centurion.lib.TextRenderer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

import multime.MultiME;

/**
 * All fields and methods are static; an instance exists only to be registered as the
 * PlayerListener of each new player, and its playerUpdate works on the same static state that the
 * key loop reads.
 */
public final class Gladius implements PlayerListener{
    	    
/** 
 * This application is is the folowing: It provide easy player for 
 * MIDP2.0 phones. 
 */ 
    
  /**
   * Player.
   */
  public static Player player;
    
  /**
   * Volume control of the player (levels 0-100).
   */
  public static VolumeControl volume;
    
  /**
   * Array of font images.
   */
  private static Image[] fontImages;
    
  /**
   * Array of button images.
   */
  private static Image[] buttons;
    
  /**
   * Title image.
   */
  private static Image titleImage;
    
  /**
   * Scroll frame of the title.
   */
  private static Image scrollFrame;
    
  /**
   * Array of track (music file) names.
   */
  private static String[] tracks;
    
  /**
   * Index of current track.
   */
  private static int trackIndex;
    
  /**
   * Number of tracks.
   */
  private static int trackCount;
    
  /**
   * Track length in milliseconds.
   */
  private static int durationMillis;
    
  /**
   * Offset of the scrolling.
   */
  private static int scrollOffset;
    
  /**
   * Playing position in milliseconds.
   */
  private static int positionMillis;
    
  /**
   * String track length in mm:ss format.
   */
  private static String durationText;
    
  /**
   * Current volume level (0-100% in the MIDP2.0).
   */
  private static int volumeLevel;
    
  /**
   * Mode at which button navigation works in this case:
   * 1 - standard navigation
   * 2 - navigation in the volume slider
   * 3 - navigation in the track slider.
   */
  private static int mode;
    
  /**
   * Index of the selected panel button (with standard navigation):
   * 1 - previous, 2 - close, 3 - play, 4 - stop,
   * 5 - next, 6 - about, 7 - minimize, 8 - exit.
   */
  private static int selectedButton;
    
  /**
   * Panel button pressed visual sign.
   */
  private static boolean[] buttonStates;
    
  /**
   * Playing flag.
   */
  private static boolean playing;
  
  /**
    * Exit flag.
    */
  private static boolean finished;
    
  /**
    * Set when the next track could not be played.
    */
  private static boolean advanceFailed;
    
  /**
   * Flag to open tracks through an input stream instead of a file URL.
   */
   private static boolean useFileSource;

  static {
    // Registers with MultiME under the same key that the image and record store calls below pass;
    // staticClinitSuperClone repeats these three steps.
    MultiME.classLoaded("Centurion.sp.a");
    player = null;
    volume = null;
  }
    
  /**
   * Starts this application.
   * @exception Exception if errors is he found 
   */
  public static final void play() throws Exception {
    System.gc();	  
        
    // Draws the desktop title bar first, before any loading popup appears.
    WidgetPainter.drawGradientHeader(false, 1, 1,
	    Screen.width-2, Settings.icons[0], Settings.appTitle, Screen.width-10);
            
    // The full load runs only on a fresh start; a minimized session that is reopened keeps its
    // fonts, buttons and settings. Each of the three steps advances the three-stage progress
    // popup. On failure it hides the popup, shows the same error message and returns.
    if (Settings.minimized[0] == false && Settings.reloadRequested[0] == false) {
      WidgetPainter.drawProgressPopup(true, Settings.spAppName, 3, 0);
      fontImages = loadFontImages();
            
      if (fontImages == null) {
	WidgetPainter.drawProgressPopup(false, Settings.spAppName, 3, 0);
	Settings.showMessage(Settings.texts[51], 
	  Settings.texts[74], false, false, false, true);
	System.gc();
	return;
      }
      
      WidgetPainter.drawProgressPopup(true, Settings.spAppName, 3, 1);
      loadButtons();
      if (buttons == null) {
	WidgetPainter.drawProgressPopup(false, Settings.spAppName, 3, 1);
	Settings.showMessage(Settings.texts[51], 
	  Settings.texts[74], false, false, false, true);
	System.gc();
	return;
      }
            
      WidgetPainter.drawProgressPopup(true, Settings.spAppName, 3, 2);
      tracks = buildTrackList();
      if (tracks == null) {
	WidgetPainter.drawProgressPopup(false, Settings.spAppName, 3, 2);
	Settings.showMessage(Settings.texts[51], Settings.texts[74],
	  false, false, false, true);
	System.gc();
	return;
      }
            
      WidgetPainter.drawProgressPopup(true, Settings.spAppName, 3, 3);
      // Sets the volume from storage (40 if none), track 1, standard navigation with Play
      // selected, and which source type to try first.
      initSession();
            
      // Claims status bar slot 0 for this player; release() frees it again.
      StatusBarThread.iconLabels[0] = Settings.spAppName;
      StatusBarThread.activeSlots[0] = true;
    }
        
    // True for a fresh start and for a minimized session reopened with reloadRequested set. A
    // minimized session reopened without it skips straight to the loop, with its player still
    // running.
    if (Settings.minimized[0] == false |
	  (Settings.minimized[0] & Settings.reloadRequested[0]) == true) {
      // A reload replaces the track list with the new selection and restarts from the first track.
      // A failed rebuild returns before the old player is closed.
      if (Settings.reloadRequested[0]) {
	tracks = buildTrackList();
                
	if (tracks == null) {
	  WidgetPainter.drawProgressPopup(false, 
	    StatusBarThread.iconLabels[0], 3, 3);
	  Settings.showMessage(Settings.texts[51],
	    Settings.texts[74], false, false, false, true);
	  System.gc();
	  return;
	}
                
	trackIndex = 1;
      }
            
      // Any player left from a minimized session is closed first, because createPlayer() builds
      // nothing while player is non-null.
      closePlayer();
            
      // The non-short-circuit & runs startPlayback() even when opening failed; it then returns
      // false because player is null. On failure finished is set, so the do-while below runs its
      // body once and the session ends.
      if ((openCurrentTrack() & startPlayback()) == false) {
	playing = false;
	buttonStates[2] = false;
	finished = true;
      }
            
      WidgetPainter.drawFrame();
      WidgetPainter.drawGradientHeader(false, 1, 1,
	Screen.width-2, Settings.icons[0], Settings.appTitle, Screen.width-10);
	Settings.redrawDesktop();
    }
        
    // Refreshed on every entry because a reload may have changed the list; paint() shows this
    // count.
    trackCount = tracks.length;
        
    // Both flags are cleared only after the branches above have read them.
    Settings.minimized[0] = false;
    Settings.reloadRequested[0] = false;
        
    StatusBarThread.slotInverted[0] = false;
        
    System.gc();
        
    try {
      do {
	// A key is handled only while input is unlocked. handleKey() locks it, and it unlocks once no
	// key is down, so holding a key acts once per press.
	if (Screen.keyCode != 0 & Settings.inputLocked == false) {
	  handleKey();
	} else {
	    if (Screen.keyCode == 0) { 
	      Settings.inputLocked = false;
	    }
	}
            
	// paint() runs on every pass, whether or not a key is pressed, which also drives the title
	// scrolling and the spectrum animation.
	paint();
      } while (finished == false);
            
      // Set by playerUpdate() when the next track could not be started. The panel header is
      // redrawn before the message is shown over it.
      if (advanceFailed) {
	drawTitle();
	Settings.showMessage(Settings.texts[4], 
	  Settings.texts[75], false, true, false, true);
      }
            
      // Minimize leaves the player and all loaded resources intact. finished is reset so that the
      // next play() loops again, the minimize button's pressed mark is cleared and the status bar
      // slot is shown inverted. On a real exit windowCount is decremented, but never to 4 or
      // below.
      if (Settings.minimized[0] == false) {
	release();
	if (Settings.windowCount > 4){ 
	  Settings.windowCount--;
	}
      } else {
	  finished = false;
	  buttonStates[selectedButton-1] = false;
	  StatusBarThread.slotInverted[0] = true;
	}
    } catch (Exception exception) {
	// Any exception from the loop tears the session down the same way as an exit.
	release();
	if (Settings.windowCount > 4) {
	  Settings.windowCount--;
	}
      }
    System.gc();
  }
    
  /**
   * Destroys application and frees up some memory. 
   * @exception Exception if errors is he found
   */
  public static final void release() throws Exception {
    // The player must be closed here because resetState() only drops the reference. resetState()
    // also saves the volume before zeroing it.
    closePlayer();
    resetState();
        
    StatusBarThread.activeSlots[0] = false;
    StatusBarThread.slotInverted[0] = false;
        
    System.gc();
  }
  
  /**
   * Handles key codes: standard navigation 
   * (interface is firstly divided into the sections, and then each
   * section is beeing controled in corespondent way, and also separate keys
   * behave independetily of the interface mode).
   * @exception Exception if errors is he found
   */
  private static final void handleKey() throws Exception {
    // Each direction matches either the configured key or a fixed alternative code. Right moves
    // the selected button forward with a wrap from 8 to 1, raises the volume by 20 in mode 2, or
    // seeks forward in mode 3.
    if (Screen.keyCode == Settings.keyRight | Screen.keyCode == 54) {
      Settings.inputLocked = true;
      
      if (mode == 1) {
      selectedButton++;
        if (selectedButton > 8) {
	  selectedButton = 1;
	}
      }
        
      if (mode == 2 & volumeLevel < 100 & player != null) {
	// Volume moves in steps of 20, so from the default 40 two presses reach 80 and three reach
	// 100. If the volume control rejects the change, the level is put back.
	volumeLevel = volumeLevel + 20;
	if (setVolume(volumeLevel) == false) {
	  volumeLevel = volumeLevel - 20;
      }
    }
        
    if (mode == 3) {
	// positionMillis is in milliseconds and setMediaTime takes microseconds, so multiplying by
	// 1000 converts it, and 10000000 adds ten seconds. At 65000 ms the target is 75000000 µs.
	seekTo(positionMillis * 1000 + 10000000);
      }
    }
    if (Screen.keyCode == Settings.keyLeft | Screen.keyCode == 52) {
      Settings.inputLocked = true;
      
      if (mode == 1) {
	selectedButton--;
        if (selectedButton < 1) {
	  selectedButton = 8;
	}
      }
      
      
      if (mode == 2 & volumeLevel > 0 & player != null) {
	volumeLevel = volumeLevel - 20;
	if (setVolume(volumeLevel) == false) {
	  volumeLevel = volumeLevel + 20;
	}
      }
        
      if (mode == 3) {
	// Same conversion, ten seconds back. At 3000 ms the target is -7000000, which setMediaTime
	// treats as zero.
	seekTo(positionMillis * 1000 - 10000000);
      }
    }
    if (Screen.keyCode == Settings.keyUp | Screen.keyCode == 50) {
      Settings.inputLocked = true;
      // Up and Down cycle the mode through 1, 2 and 3 in opposite directions, moving the focus
      // marker between the button row, the volume slider and the track slider.
      mode++;
      if (mode > 3) {
	mode = 1;
      }
    }
    if (Screen.keyCode == Settings.keyDown | Screen.keyCode == 56) {
      Settings.inputLocked = true;
      mode--;
      if (mode < 1) {
	mode = 3;
      }
    }
    // Fire acts only in standard navigation, on the selected button. Each action marks its button
    // pressed and paints once before the slower player work, so the press is visible while that
    // work runs.
    if (Screen.keyCode == Settings.keyFire | Screen.keyCode == 53) {
      Settings.inputLocked = true;
      
      if (mode == 1) {
	// Previous wraps from track 1 to the last track. The old player is closed first because
	// openCurrentTrack() creates a player only when none exists.
	if (selectedButton == 1) {
	  buttonStates[selectedButton-1] = true;
	  playing = false;
	  paint();
	  closePlayer();
	  trackIndex--;
	  if (trackIndex < 1) {
	    trackIndex = tracks.length;
	  }
	  openCurrentTrack();
	  startPlayback();
	}
            
	// Close releases the player but keeps the session and the track index, so Play reopens the
	// same track from the start.
	if (selectedButton == 2 & player != null) {
	  buttonStates = new boolean[8];
	  buttonStates[selectedButton-1] = true;
	  playing = false;
	  paint();
	  closePlayer();
	}
            
	// When a stopped player is still open, Play does not rebuild it: openCurrentTrack() reports
	// success and start() resumes from the stop point. With no player, the current track is opened
	// first.
	if (selectedButton == 3) {
	  buttonStates = new boolean[8];
	  buttonStates[selectedButton-1] = true;
	  paint();
	  openCurrentTrack();
	  startPlayback();
	}
            
	// Stop halts playback without closing the player, so the position is kept for Play.
	if (selectedButton == 4 & player != null) {
	  buttonStates = new boolean[8];
	  buttonStates[selectedButton-1] = true;
	  playing = false;
	  paint();
	  stopPlayback();
	}
            
	// Next wraps from the last track to track 1.
	if (selectedButton == 5) {
	  buttonStates[selectedButton-1] = true;
	  playing = false;
	  paint();
	  closePlayer();
	  trackIndex++;
	  if (trackIndex > tracks.length) {
	    trackIndex = 1;
	  }
	  openCurrentTrack();
	  startPlayback();
	}
            
	// About shows modal text in the current language, then redraws the desktop behind the panel
	// and unpresses the button.
	if (selectedButton == 6) {
	  buttonStates[selectedButton-1] = true;
	  paint();
	  drawTitle();
	  Settings.showInfo(Settings.texts[67], getAboutText());
	  
	  WidgetPainter.drawFrame();
	  WidgetPainter.drawGradientHeader(false, 1, 1,
	    Screen.width-2, Settings.icons[0], Settings.appTitle, Screen.width-10);
	  Settings.redrawDesktop();
	  
	  buttonStates[selectedButton-1] = false;
	}
            
	// Minimize only ends the loop; play() sees minimized set and keeps the player and resources.
	if (selectedButton == 7) {
	  buttonStates[selectedButton-1] = true;
	  paint();
	  Settings.minimized[0] = true;
	  finished = true;
	}
            
	// Exit closes the player and ends the loop; play() then calls release().
	if (selectedButton == 8) {
	  buttonStates = new boolean[8];
	  buttonStates[selectedButton-1] = true;
	  paint();
	  closePlayer();
	  finished = true;
	}
      }
    }
  }
    
  /**
   * Paints the player interface.
   * @exception Exception if errors is he found
   */
  private static final void paint() throws Exception {
    // The visible title window is cut from titleImage at scrollOffset, and the offset moves one
    // pixel per paint, wrapping when the window would run past the end of the image.
    // buildTitleImage() pads a full window of blank space on each side, so the name scrolls in
    // from the right and out to the left.
    scrollFrame = ImageUtil.crop(titleImage, 
	scrollOffset, 0,
	getTitleAreaWidth(),
	fontImages[0].getHeight());
	scrollOffset++;
        
	if (scrollOffset > 
	titleImage.getWidth()-getTitleAreaWidth()) {
      scrollOffset = 0;
    }
    // gap is one twentieth of the width left after the line height plus 6; for example, width 176
    // and line height 14 give (176-20)/20 = 7. The panel is two display widths plus 18 wide. It
    // holds the header, four font-height rows (counters, time, volume, buttons), the display and
    // six gaps, and is centred vertically within the screen height less lineHeight + 6.
    int gap = (Screen.width - (Screen.lineHeight + 6)) / 20;
    int height = fontImages[0].getHeight();
    int panelWidth = (buttons[0].getWidth() * 2) + 18;
    int panelHeight = Screen.lineHeight + gap * 6 + 4 * height + 
      buttons[0].getHeight(); 
    int panelX = (Screen.width - panelWidth) / 2;
    int panelY = (Screen.height - (Screen.lineHeight + 6) - panelHeight) / 2;
        
    WidgetPainter.drawSunkenPanel(panelX, panelY, panelWidth, panelHeight);
    WidgetPainter.drawGradientHeader(true, panelX+2, panelY+1,
      panelX+panelWidth, 
      ImageUtil.scale(StatusBarThread.icons[0], Screen.lineHeight, Screen.lineHeight),
      StatusBarThread.iconLabels[0],
      panelX+panelWidth-2);
    
    panelY = panelY + Screen.lineHeight;
    WidgetPainter.drawHairline(panelX, panelY+1, panelWidth);
        
    panelY = panelY + gap;
    // tempValue holds the width of a two-digit box. The track count is drawn at the left and the
    // current index at the right, both zero-padded below 10.
    Settings.tempValue = TextRenderer.stringWidth(fontImages, "00 ", 1);
        
    WidgetPainter.drawFocusBox(panelX+6, panelY, Settings.tempValue, height, true);
    Screen.graphics.setColor(0, 0, 0);
    Screen.graphics.fillRect(panelX+6, panelY, Settings.tempValue, height);
    if (trackCount < 10) {
      TextRenderer.drawString(Screen.graphics, fontImages,
	      "0" + trackCount, panelX+6+2, panelY, 0, 0);
    } else {
	TextRenderer.drawString(Screen.graphics, fontImages, 
	  "" + trackCount, panelX+6+2, panelY, 0, 0);
      }
        
    WidgetPainter.drawFocusBox(panelX+panelWidth-6-Settings.tempValue,
	panelY, Settings.tempValue, height, true);
	  Screen.graphics.setColor(0, 0, 0);
	  Screen.graphics.fillRect(panelX+panelWidth-6-Settings.tempValue,
	  panelY, Settings.tempValue, height);
    if (trackIndex < 10) {
      TextRenderer.drawString(Screen.graphics, fontImages, 
	      "0" + trackIndex, panelX+panelWidth-6-Settings.tempValue+2, 
	panelY, 0, 0);
    } else {
	TextRenderer.drawString(Screen.graphics, fontImages, 
	  "" + trackIndex, panelX+panelWidth-6-Settings.tempValue+2, panelY, 0, 0);
      }
        
    // The middle box spans between the two number boxes with 12 px margins. The scroll frame sits
    // 2 px inside it, and its width from getTitleAreaWidth() is exactly 2 px less than the box.
    WidgetPainter.drawFocusBox(panelX+Settings.tempValue+12, panelY,
	(panelX+panelWidth-Settings.tempValue-12)-(panelX+Settings.tempValue+12), 
	  height, true);
	  Screen.graphics.setColor(0, 0, 0);
	  Screen.graphics.fillRect(panelX+Settings.tempValue+12, panelY,
	  (panelX+panelWidth-Settings.tempValue-12)-(panelX+Settings.tempValue+12), 
	      height);
        
    // The title is shown only while a player is open.
    if (player != null) {
      Screen.graphics.drawImage(scrollFrame, panelX+Settings.tempValue+14, 
	      panelY, Graphics.TOP|Graphics.LEFT);
    }
        
    panelY = panelY + height + gap;
        
    // The static display image goes on the left and the spectrum on the right. Both are the same
    // size, because createSpectrum() builds its image with the same formula that loadButtons()
    // scales to.
    WidgetPainter.drawFocusBox(panelX+6, panelY, buttons[0].getWidth(),
      buttons[0].getHeight(), true);
    Screen.graphics.drawImage(buttons[0], panelX+6, 
	      panelY, Graphics.TOP|Graphics.LEFT);
        
    WidgetPainter.drawFocusBox(panelX+buttons[0].getWidth()+12,
	panelY, buttons[0].getWidth(), buttons[0].getHeight(), true);
	  Screen.graphics.drawImage(createSpectrum(playing), 
	  panelX+buttons[0].getWidth()+12, 
	  panelY, Graphics.TOP|Graphics.LEFT);
        
    // panelY now sits at the row of the spectrum's bottom grid line, 3*(h/3)-1 for a display
    // height h. The gray needle is anchored a quarter of the height above it, at the display's
    // centre.
    panelY = panelY + (buttons[0].getHeight()/3)*3-1;
        
    java.util.Random random = new java.util.Random();
    Screen.graphics.setColor(128, 128, 128);
    // While playing, the needle stands upright with a random sideways jitter of 0 to 3 px at its
    // tip on each paint. When stopped, it leans toward the left fifth of the display.
    if (playing) {
      Screen.graphics.drawLine(panelX+6+buttons[0].getWidth()/2,
	panelY-(buttons[0].getHeight()/4),
	panelX+6+buttons[0].getWidth()/2 + (random.nextInt() & 
	  0x7fffffff) % 4,
	    panelY-(buttons[0].getHeight()/4) - (buttons[0].getHeight()/2));
	} else {
	    Screen.graphics.drawLine(panelX+6+buttons[0].getWidth()/2,
	      panelY-(buttons[0].getHeight()/4),
	      panelX+6+buttons[0].getWidth()/5,
	      panelY-(buttons[0].getHeight()/2));
            }
        
    panelY = panelY + gap + 2;
    // Reassigned before use because createSpectrum() overwrote tempValue with a stroke style.
    Settings.tempValue = TextRenderer.stringWidth(fontImages, "00:00", 1);
        
    WidgetPainter.drawFocusBox(panelX+6, panelY, Settings.tempValue, height, true);
    WidgetPainter.drawFocusBox(panelX+panelWidth-6-Settings.tempValue,
	panelY, Settings.tempValue, height, true);
	  Screen.graphics.setColor(0, 0, 0);
	  Screen.graphics.fillRect(panelX+6, panelY, Settings.tempValue, height);
	  Screen.graphics.fillRect(panelX+panelWidth-6-
	    Settings.tempValue, panelY, Settings.tempValue, height);
        
    TextRenderer.drawString(Screen.graphics, fontImages,
	    durationText, panelX+6+2, panelY, 0, 0);
	// Read once per paint and kept in positionMillis, so the seek keys in handleKey() start from
	// the displayed time. The left box shows the duration and the right box the position.
	positionMillis = getPositionMillis();
    TextRenderer.drawString(Screen.graphics, fontImages, 
      ""+formatTime(positionMillis, positionMillis), 
      panelX+panelWidth-6-Settings.tempValue+2, panelY, 0, 0);
        
    WidgetPainter.drawFocusBox(panelX+12+Settings.tempValue, panelY,
      (panelX+panelWidth-12-Settings.tempValue)-(panelX+12+Settings.tempValue), 
	  height, true);
	  WidgetPainter.drawBevelLine(panelX+14+Settings.tempValue,
	  panelY+height/2-1, 
	  (panelX+panelWidth-14-Settings.tempValue)-(panelX+14+Settings.tempValue)-2);
        
    int k = 0;
    // k first becomes milliseconds per slider pixel, over the slider width less 6, and then the
    // knob offset. For example, 180000 ms over 100 px gives 1800, and at 90000 ms the knob sits 50
    // px in. A duration shorter in milliseconds than the slider is in pixels, or an unknown
    // duration of 0, leaves k at 0 and the knob at the start.
    k = (durationMillis/((panelX+panelWidth-14-
      Settings.tempValue)-(panelX+14+Settings.tempValue)-6));
    if (k > 0) {
      k = positionMillis / k;
    }
        
    WidgetPainter.drawSunkenPanel(panelX+12+Settings.tempValue+k, 
      panelY, (height/2), height);
    if (mode == 3) {
      Screen.graphics.drawImage(Settings.icons[5], 
	panelX+12+Settings.tempValue+k, panelY,
	Graphics.TOP | Graphics.LEFT);
    }
    panelY = panelY + height + gap;
        
    Settings.tempValue = TextRenderer.stringWidth(fontImages, "vol 000%", 1);
    WidgetPainter.drawFocusBox(panelX+6, panelY, Settings.tempValue, height, true);
    Screen.graphics.setColor(0, 0, 0);
    Screen.graphics.fillRect(panelX+6, panelY, Settings.tempValue, height);
    TextRenderer.drawString(Screen.graphics, fontImages, 
      ("vol  " + volumeLevel + "%"), panelX+8, panelY, 0, 0);
    WidgetPainter.drawFocusBox(panelX+12+Settings.tempValue,panelY,(gap*5)+6,
      height, true);
      WidgetPainter.drawBevelLine(panelX+14+Settings.tempValue,panelY+height/2-1, 
	gap*5);
    // The volume knob moves one gap per 20 percent, so 0 to 100 spans the 5 gaps of the slider.
    // With gap 7, a level of 60 puts the knob 21 px in.
    WidgetPainter.drawSunkenPanel(panelX+Settings.tempValue+12 + 
      (gap * (volumeLevel / 20)), panelY, (height/2), height);
    if (mode == 2) {
      Screen.graphics.drawImage(Settings.icons[5], 
	panelX + Settings.tempValue + 12 + (gap * (volumeLevel / 20)), 
	panelY, Graphics.TOP | Graphics.LEFT);
    }
        
    panelY = panelY + height + gap;
        
    int x = panelX+7;
    // Eight square boxes of font height, 4 px apart, are drawn pressed according to
    // buttonStates[i-1], each with buttons[i] centred inside. In standard mode the marker icon is
    // drawn over the selected box.
    for (int i = 1; i <= 8; i++) {
      WidgetPainter.drawFocusBox(x, panelY, height, height,
	  buttonStates[i-1]);
      Screen.graphics.drawImage(buttons[i], 
	x + (height - buttons[i].getWidth()) / 2,
	  panelY + (height - buttons[i].getHeight()) / 2, 
	      Graphics.TOP | Graphics.LEFT);
      if (mode == 1 & selectedButton == i) {
	Screen.graphics.drawImage(Settings.icons[5], 
	  x + (height - Settings.icons[5].getWidth()) / 2, 
	    panelY + (height - Settings.icons[5].getHeight()) / 2, 
	      Graphics.TOP | Graphics.LEFT);
	  }
      x = x + height + 4;
    }
        
    WidgetPainter.repaintScreen();
    // While no key is down, each frame waits half the configured delay and unlocks input, which
    // sets the scroll and animation rate. While a key is held, the loop runs without the pause.
    if (Screen.keyCode == 0) {
      Thread.sleep(Settings.delay / 2);
      Settings.inputLocked = false;
    }
  }
    
  /**
   * Loads font images.
   * @exception Exception errors is he found
   * @return images for succesfull loading and null for errors situations
   */
  private static final Image[] loadFontImages() throws Exception {
    // The status bar is paused during loading and Screen.lineHeight is saved first. Both are
    // restored on success and on failure alike, so loading leaves them as they were.
    int lineHeight = Screen.lineHeight;
    StatusBarThread.statusBarEnabled = false;
    
    Thread.sleep(Settings.delay / 2);
        
    try {
      Image[] images;
      int w = Screen.width;
      int h = Screen.height;
            
      // Screens up to 23232 pixels in area use the f font files, larger ones the f1 files.
      if (w*h <= 23232) {
	images = TextRenderer.loadFont("/Centurion/sp/f.png", 
	  "/Centurion/sp/f.dat", 
	    false, 0, 0, 0, 0, 0, 0);
      } else {
	  images = TextRenderer.loadFont("/Centurion/sp/f1.png",
	     "/Centurion/sp/f1.dat", 
	      false, 0, 0, 0, 0, 0, 0);
	}
            
      Screen.lineHeight = lineHeight;
      StatusBarThread.statusBarEnabled = true;
      return images;
    } catch (Exception exception) {
	Screen.lineHeight = lineHeight;
	StatusBarThread.statusBarEnabled = true;
	return null;
      }
  }
    
  /** 
   * Loads the icon, the display image and the button images.
   */
  private static final void loadButtons() {
    try {
      // The application icon goes into status bar slot 0 and is later scaled for the panel header.
      StatusBarThread.icons[0] = 
	MultiME.createImage("/Centurion/sp/icon.png", "Centurion.sp.a");
            
      buttons = new Image[9];
      buttons[0] = MultiME.createImage("/Centurion/sp/a.png",
	"Centurion.sp.a");
      // The display background is scaled to half of (screen width less 18 and half a line height)
      // by a sixth of the screen height. Width 176, line height 14 and height 208 give 75 by 34,
      // and so a 168-px panel.
      buttons[0] = ImageUtil.scale(buttons[0],
	((Screen.width-18) - Screen.lineHeight / 2) / 2, Screen.height / 6);
            
      Image image = MultiME.createImage("/Centurion/sp/b.png", "Centurion.sp.a");
            
      // The eight panel icons are cut side by side from one 9-pixel-tall strip into buttons[1] to
      // buttons[8], in selectedButton order. Any failure in this method leaves buttons null, which
      // play() treats as a load error.
      buttons[1] = ImageUtil.crop(image, 0, 0, 6, 9);
      buttons[2] = ImageUtil.crop(image, 7, 0, 5, 9);
      buttons[3] = ImageUtil.crop(image, 13, 0, 5, 9);
      buttons[4] = ImageUtil.crop(image, 19, 0, 5, 9);
      buttons[5] = ImageUtil.crop(image, 25, 0, 6, 9);
      buttons[6] = ImageUtil.crop(image, 32, 0, 5, 9);
      buttons[7] = ImageUtil.crop(image, 37, 0, 5, 9);
      buttons[8] = ImageUtil.crop(image, 43, 0, 5, 9);
    } catch (Exception exception) {
	buttons = null;
      }
  }
    
  /**
   * Builds array of tracks (either just the selected file or the
   * marked audio files).
   */
  private static final String[] buildTrackList() {
    String tracks[] = null;
        
    try {
      // With marked files, two passes over markedFiles[0..markedIndex] first count the audio files
      // and then copy them in order, so the array has no empty slots. If none is audio the array
      // is empty, opening the first track then fails and the session ends. Without marks, the one
      // file under the list cursor is joined to the current path.
      if (Settings.markedIndex > -1) {
	int numberOfTracks = 0;
	for (int i = 0; i <= Settings.markedIndex; i++) {
	  if (Settings.isAudioFile(Settings.markedFiles[i])) {
	    numberOfTracks++;
	  }
	}
            
	tracks = new String[numberOfTracks];
                
	int k = 0;
	for (int i = 0; i <= Settings.markedIndex; i++) {
	  if (Settings.isAudioFile(Settings.markedFiles[i])) {
	    tracks[k] = Settings.markedFiles[i];
	    k++;
	  }
	}
              
	Settings.clearMarked();
      } else {
	  tracks = new String[1];
	  tracks[0] = Settings.currentPath + Settings.fileNames[Settings.listTop + Settings.listCursor];
        }
            
      return tracks;
    } catch (Exception exception) {
	// Marks are cleared on failure as well, and null tells play() to report an error.
	if (Settings.markedIndex > -1) {
	  Settings.clearMarked();
	}
	return null;
    }
  }
  
  /**
   * Initializes required session parameters.
   * @exception Exception if errors is he found
   */
  private static final void initSession() throws Exception {
    // A stored volume is kept when present; otherwise the level starts at 40.
    if (loadSettings() == false) {
      volumeLevel = 40;
    }
    trackIndex = 1;
    mode = 1;
    selectedButton = 3;
  
    advanceFailed = false;
    finished = false;
    
    Settings.inputLocked = false;
    // Storage mode 1 tries a file URL first, and any other mode tries an input stream first.
    // openCurrentTrack() flips the choice if the first attempt fails, and the flipped value stays
    // for later tracks.
    if (Settings.storageMode == 1) {
      useFileSource=false;
    } else {
      useFileSource=true;
    }
  }
    
  /**
   * Saves the settings and resets to initial state.
   * @exception Exception if errors is he found
   */
  private static final void resetState() throws Exception {
    // Must run before volumeLevel is zeroed below, since it stores the current level. scrollOffset
    // and useFileSource are not touched here; openCurrentTrack(), closePlayer() and initSession()
    // set them again.
    saveSettings();
        
    player = null;
    volume = null;
        
    fontImages = null;
    buttons = null;
        
    titleImage = null;
    scrollFrame = null;
        
    tracks = null;
    trackIndex = 0;
    trackCount = 0;
        
    durationMillis = 0;
    positionMillis = 0;
    durationText = null;
        
    volumeLevel = 0;
    mode = 0;
    selectedButton = 0;
    buttonStates = null;
        
    playing = false;
    finished = false;
    advanceFailed = false;
    
    Settings.inputLocked = false;
  }
  
    /**
     * Creates spectrum by using theese color settings.
     * @param animated flag.
     * @exception Exception if errors is he found
     * @return the spectrum image.
     */
    private static final Image createSpectrum(
	boolean animated) 
	throws Exception{
	Image img;
            
	// Same size as the scaled display image buttons[0]; a new image is made on every paint.
	img = Image.createImage((Screen.width - 18 - 
	    Screen.lineHeight / 2) / 2, Screen.height / 6);
	Graphics g;
	g = img.getGraphics();
            
	int y = 0, yi = 0;
	int w = img.getWidth();
	int h = img.getHeight();
            
	g.setColor(0, 0, 0);
	g.fillRect(0, 0, w, h);
            
	// The stroke style is read from the screen graphics, not from g, and kept in
	// Settings.tempValue until it is set back on g after the dotted grid. paint() must therefore
	// reassign tempValue afterwards.
	Settings.tempValue = Screen.graphics.getStrokeStyle();
	g.setStrokeStyle(Graphics.DOTTED);
            
	g.setColor(64, 64, 64);
	// Two dotted horizontal lines are drawn at h/3 and 2h/3. yi = 3*(h/3)-1 then becomes the bars'
	// baseline, and vertical lines rise from it every quarter of the width.
	for (int j = 1; j <= 2; j++) {
	  y = y + h / 3;
	  g.drawLine(0, y, w, y);
	}
	yi = y + h / 3 - 1;
            
	for (int j = 0; j <= w; j = j + w / 4) {
	  g.drawLine(j, yi, j, yi - h + 3);
	}
	g.setStrokeStyle(Settings.tempValue);
            
	if (animated) {
	  int k = w / 24;
	  java.util.Random random = new java.util.Random();
	  for (int x = 1; x <= w - k / 2; x = x + k + 1) {
	    y = (random.nextInt() & 0x7fffffff) % (buttons[0].getHeight() / 2);
	    int red = 0, green = 255;
		// Colour starts green, gains red by step on each row until red reaches 255, then loses
		// green by step, running from green through yellow to red. step is twice a third of the
		// height, but a display under 48 px tall uses 32 as the third. With h = 30 the step is 64,
		// and rows run (0,255), (64,255), (128,255), (192,255), (255,191), (255,127), (255,63),
		// (255,0).
		int third = h / 3;
		if (third < 16) { 
		  third = 32;
		}
		int step = third * 2;
		for (int j = yi; j > yi - y; j = j - 2) {
		  g.setColor(red, green, 0);
		  g.drawLine(x, j, x + k - 1, j);
		  if (red < 255) { red = red + step;

		  }
		  if (red >= 255 & green > 0) {
		    red = 255;
		    green = green - step;
		    if (green < 0) {
			  green = 0;
			}
		   }      
		 }
	      }
	   }
	img.getGraphics();
	return img;
   }
  
  /** 
   * Return about text, depending on the language. 
   * @return String about text
   */
  private static final String getAboutText() {
    // Language 1 selects the Russian text, and any other value the English one.
    if (Settings.language == 1) {
      return "Gladius-римский меч. В данном случае это аудио"+
	     " плеер для мобильных телефонов с (MIDP2.0). "+
	     "Приложение имеет удобный интерфейс и управление. "+
	     "Может воспроизводить,как один аудио файл так и "+
	     "группу аудио файлов. Имеет функцию сворачивания. "+
	     "В данной версии пока нет поддержки плей листов,"+
	     "это будет реализовано в последующих версиях. "+
	     "Поддерживает следующие аудио форматы: "+
	     "(midi,mmf,amr,wav,wma,mp3,aac,m4a),при условии "+
	     "если их поддерживает ваш телефон.   NovaDev.";
    } else {
	return "The Gladius-Roman sword. In this case it is audio"+
	  " a player for mobile phones with (MIDP2.0). The appendix"+
	  " has the convenient interface and management. Can reproduce,"+
	  " both one audio a file and group of audio of files. "+
	  "Has turning function. In the given version while there is"+
	  " support playlist no sheets, it will be realised in the"+
	  " subsequent versions. Supports following audio "+
	  "formats: (midi, mmf,amr, wav, wma,mp3, aac,m4a), under"+
	  " a condition if they are supported by your phone.   NovaDev.";
    }
  }
  
  /**
   * Builds image of the title.
   * @exception Exception if errors is he found
   * @return Image
   */
  private static final Image buildTitleImage() throws Exception {
    Image image;
    // The name is the part after the last slash. Scanning suffixes from the end, the first one
    // that starts with / supplies it, so "Music/song.mp3" becomes "song.mp3". A slash only at
    // index 0, or no slash at all, leaves the whole string.
    String title = tracks[trackIndex - 1];
    for (int i = title.length() - 1; i > 0; i--) {
      String k;
      k = title.substring(i, title.length());
      if (k.startsWith("/")) {
	title = k.substring(1, k.length());
	break;
      }
    }
    int titleWidth = TextRenderer.stringWidth(fontImages, title, 1);
    // Short names are widened to a full window, so the image is never narrower than the crop in
    // paint(). A window of blank padding on each side lets the text scroll fully in and out.
    if (titleWidth < getTitleAreaWidth()) {
      titleWidth = getTitleAreaWidth();
    }
    image = Image.createImage(titleWidth + getTitleAreaWidth()*2, 
	      fontImages[0].getHeight());
    Graphics g = image.getGraphics();
    g.setColor(0, 0, 0);
    g.fillRect(0, 0, titleWidth + getTitleAreaWidth()*2, fontImages[0].getHeight());
    TextRenderer.drawString(
      g, 
      fontImages, 
      title, 
      getTitleAreaWidth(),
      0, 
      0, 
      titleWidth + getTitleAreaWidth()*2);
    image.getGraphics();
    
    return image;
  }
  
  /**
   * Gets width of the title area (this width is used to see are of the 
   * moving title in the lcd).
   * @return int width
   */
  private static final int getTitleAreaWidth() {
    // Panel width (two display widths plus 18) less two number boxes and 26 px of margins, which
    // is the width of the scroll frame inside the middle box in paint(). With a 168-px panel and
    // 20-px boxes the area is 168 - 66 = 102.
    return ((2 * (buttons[0].getWidth())) + 18) -
      (2 * (TextRenderer.stringWidth(fontImages, "00 ", 1)) + 26);
  }
  
  /**
   * Opens current track and return status of operation.
   * @return status of opretions(true for success and false for fails)
   */
  private static final boolean openCurrentTrack() {
    // Clears all pressed marks and restarts the scrolling. A failure to build the title is
    // ignored, which leaves the previous title image in place.
    buttonStates = new boolean[8];
    scrollOffset = 0;
        
    try {
      titleImage = buildTitleImage();
    } catch (Exception exception) {
      }
      
      durationText = "00:00";
      
      // The & always calls createPlayer() first. With a player already open, createPlayer() builds
      // nothing and returns false, but player is non-null, so this method reports success. With no
      // player and a failed attempt, the source type is flipped and one more attempt decides the
      // result.
      if(createPlayer()==false & player==null){
	if(useFileSource==false){
	  useFileSource=true;
	}else{
	  useFileSource=false;
	}
	return createPlayer();
      }else{
      return true;
      }
  }
  
  /**
   * Creates player.
   * @return status of opretions(true for success and false for fails)
   */
  private static final boolean createPlayer() {
    try {
      if (player == null) {
	if(useFileSource){	
	  if(Settings.storageMode==1){
	    if(Jsr75FileUtil.openInput(
		      tracks[trackIndex - 1])==false){
		throw new Exception();
	      }
	      player = 
		Manager.createPlayer(
		Jsr75FileUtil.inputStream, 
		getMimeType(
		  tracks[trackIndex - 1]));
	   }else{
	    if(SiemensFileUtil.openAltRead(
		    tracks[trackIndex - 1])==false){
	      throw new Exception();
	     }	     
	       player = 
		 Manager.createPlayer(
		  SiemensFileUtil.altStream,
		  getMimeType( 
		    tracks[trackIndex - 1]));
	     }
	}else{
	player = Manager.createPlayer("file:///" + tracks[trackIndex - 1]);
	}
	// The player is realized and prefetched before the listener, volume and duration are read, and
	// each new player gets its own listener instance.
	player.realize();
                
	player.prefetch();
	player.addPlayerListener(new Gladius());
                
	// A player without a VolumeControl yields null here, and setLevel then throws, so the open
	// fails through the catch.
	volume = (VolumeControl)player.getControl("VolumeControl");
	volume.setLevel(volumeLevel);
                
	// getDuration() is in microseconds, so dividing by 1000 gives milliseconds. An unknown
	// duration of -1 becomes 0 and shows as 00:00.
	durationMillis = (int) (player.getDuration() / 1000);
	durationText = formatTime(durationMillis, durationMillis);
                
	
	// A successful open already marks Play pressed and playing before start() is called.
	buttonStates[2] = true;
	playing = true;
	return true;
      }
    } catch (Exception exception) {
	// Both exceptions and running out of memory close any partly built player, so the next attempt
	// starts from null.
	closePlayer();
      } catch (OutOfMemoryError error) {
	closePlayer();
      }
        
    buttonStates[2] = false;
    playing = false;
    return false;
  }
  
   /** 
    * Gets MIME type of the track.
    * @return String
    */
   private static final String getMimeType(String trackFileName) {
     // The type is chosen by extension, in all-lower or all-upper case only. .mmf is sent as MIDI
     // and .m4a as AAC, and every other name, mixed-case ones included, falls to audio/amr.
     if (trackFileName.endsWith(".mid")
	| trackFileName.endsWith(".MID")
	| trackFileName.endsWith(".mmf")
	| trackFileName.endsWith(".MMF")) {
        return "audio/midi";
     } else {
         if (trackFileName.endsWith(".wav")
	    | trackFileName.endsWith(".WAV")) {
            return "audio/x-wav";
         } else {
          	if (trackFileName.endsWith(".mp3")
			| trackFileName.endsWith(".MP3")) {
                return "audio/mpeg";    
            } else {
        	    	if (trackFileName.endsWith(".wma")
				| trackFileName.endsWith(".WMA")) {
                return "audio/wma";    
            } else {
           		   if (trackFileName.endsWith(".aac")
				| trackFileName.endsWith(".AAC")
				| trackFileName.endsWith(".m4a")
				| trackFileName.endsWith(".M4A")) {                
                return "audio/aac";
            } else {
        return "audio/amr";
        }  
        }
        }   
        }
      }
     }
    
  /**
   * Starts playing current track.
   * @return status of operations (true for succes and false for errors)
   */
  private static final boolean startPlayback() {
    // Returns false with no player. A start error also gives false, without touching the flags.
    try {
      if (player == null) {
	return false;
      }
            
      player.start();
      buttonStates[2] = true;
      playing = true;
      return true;
    } catch (Exception exception) {
      }
        
      return false;
  }
    
  /**
   * Stops playing current track.
   * @return status of opretions(true for success and false for fails)
   */
  private static final boolean stopPlayback() {
    try {
      if (player == null) {
	return false;
      }
            
      // stop() keeps the media time, so a later start() resumes from here.
      player.stop();
      return true;
    } catch (Exception exception) {
      }
        
	return false;
    }
    
  /**
   * Sets volume to desired value for the current track.
   * @param value
   * @return status of opretions(true for success and false for fails)
   */
  private static final boolean setVolume(int value) {
    try {
      if (player == null) {
	return false;
      }
      // Uses the control cached by createPlayer(); the value is passed through without clamping.
      volume.setLevel(value);
      return true;
    } catch (Exception exception) {
      }
        
	return false;
    }
    
  /**
   * Gets playing position for the current track in milliseconds.
   * @return position for succes and 0 for errors
   */
  private static final int getPositionMillis() {
    if (player != null) {
      // getMediaTime() is in microseconds; an unknown time of -1 divides to 0.
      return (int) (player.getMediaTime() / 1000);
    }
    return 0;
  }
    
  /**
   * Sets playing position for the current track to desired 
   * value in microseconds.
   * @param value
   * @return status of opretions(true for success and false for fails)
   */
  private static final boolean seekTo(int value) {
    try {
      if (player == null) {
	return false;
      }
            
      // The player may settle on a different time than the one asked for; the slider follows
      // getMediaTime() on the next paint.
      player.setMediaTime(value);
      return true;
    } catch (Exception exception) {
      }
        
      return false;
    }
    
  /**
   * Closes current track.
   * @return status of operations (true for succes and false for errors)
   */
  private static final boolean closePlayer() {
    // playing is cleared even when there is no player, so callers use this as an unconditional
    // stop.
    playing = false;
        
    try {
      if (player == null) { 
	return false;
      }
            
      scrollOffset = 0;
            
      // Stops and closes the player, then releases the stream source, if any, through the helper
      // that the current storage mode selects.
      player.stop();
      player.close();
      player = null;
      volume = null;
      
      if(useFileSource){
	if(Settings.storageMode==1){
	  Jsr75FileUtil.closeInput();
	}else{
	  SiemensFileUtil.closeAltRead();
	}
      }
      return true;
    } catch (Exception exception) {
      }
      
        return false;
  }
  
    /**
     * Draws title.
     */
    private static final void drawTitle() {
      // Repeats paint()'s panel geometry to redraw only the panel header. play() and handleKey()
      // call it just before showing a modal message.
      int gap = (Screen.width - (Screen.lineHeight + 6)) / 20;
      int height = fontImages[0].getHeight();
      int w = 2 * (buttons[0].getWidth()) + 18;
      int h = Screen.lineHeight + 6 * gap + 4 * height + buttons[0].getHeight();
      int x = (Screen.width - w) / 2;
      int y = (Screen.height - (Screen.lineHeight + 6) - h) / 2;
        
      WidgetPainter.drawGradientHeader(false, x+2, y+1,
	x+w, 
	ImageUtil.scale(StatusBarThread.icons[0], Screen.lineHeight, Screen.lineHeight),
	StatusBarThread.iconLabels[0],
	x+w-2);
    }    
  /**
   * Formats time from milliseconds to string for in minutes:seconds format.
   * @param timeMillis
   * @param time
   * @return string in mm:ss, when (for single example) 
   * time in milliseconds is 12345 it will be return
   * 00:12 in the String.
   */
  private static final String formatTime(int timeMillis, int time) {
    String minutesString;
    String secondsString;
        
    int minutes;
    // Minutes come from timeMillis, and seconds from WidgetPainter.modulo(time, 60000) divided by
    // 1000; callers pass the same value twice. 75000 ms gives "01:15" when the modulo yields
    // 15000. Only the minutes are padded, to two digits, so 100 minutes shows as "100:00".
    if ((minutes = timeMillis / 60000) < 10) {
      minutesString = "0" + minutes;
    } else {
	minutesString = "" + minutes;
      }
    int seconds;
    seconds = WidgetPainter.modulo(time, 60000) / 1000;
    if (seconds < 10) {
      secondsString = minutesString + ":0" + seconds;
    } else {
        secondsString = minutesString + ":" + seconds;
      } 
        return secondsString;
  }
    
  /**
   * Saves traccks settings.Сохранить настройки аудио проигрывателя.
   * @return status of operation (true for succes and false for errors).
   */
  private static final boolean saveSettings() {
    try {
      ByteArrayOutputStream byteArrayOutputStream; 
      byteArrayOutputStream = new ByteArrayOutputStream();
            
      DataOutputStream dataOutputStream; 
      dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            
      // Only the volume level is stored, as one int in record 1 of a store named after the
      // application. Record 1 is overwritten when the store already has records; otherwise the
      // record is added.
      dataOutputStream.writeInt(volumeLevel);
            
      dataOutputStream.close();
      byte[] record = byteArrayOutputStream.toByteArray();
       
	RecordStore recordStore; 
	recordStore = MultiME.openRecordStore(
	  "Settings_" + Settings.spAppName, 
	    true, 
	    "Centurion.sp.a");
             
      if (recordStore.getNumRecords() > 0) {
	recordStore.setRecord(1, record, 0, record.length);
      } else {
	recordStore.addRecord(record, 0, record.length);
      }
            
      recordStore.closeRecordStore();
            
      return true;
    } catch (Exception exception) {
      }
        
      return false;
  }
    
  /**
   * Загрузка настроек аудио проигрывателя.
   * @return статус опреации (true удачна и false при ошибке).
   */
  private static final boolean loadSettings() {
    try {
      RecordStore recordStore = null;
      recordStore = MultiME.openRecordStore(
	"Settings_" + Settings.spAppName, 
	true, 
	"Centurion.sp.a");
            
      // getRecord(1) throws on an empty store, so a first run returns false and initSession()
      // falls back to 40.
      byte[] data = recordStore.getRecord(1);
      ByteArrayInputStream byteArrayInputStream;
      byteArrayInputStream = new ByteArrayInputStream(data);
            
      DataInputStream dataInputStream; 
      dataInputStream = new DataInputStream(byteArrayInputStream);
            
      volumeLevel = dataInputStream.readInt();
            
      dataInputStream.close();
            
      recordStore.closeRecordStore();
      return true;
    } catch (Exception exception) {
      }
        
      return false;
  }
    
      public final void playerUpdate(
	Player p, 
	String event, 
	Object evdata) {
        
      // Called by the player on its own event thread, so it changes the same static state that the
      // key loop reads. Only END_OF_MEDIA is handled.
      if (event == PlayerListener.END_OF_MEDIA) {
	playing = false;
            
	closePlayer();
            
	// After the last track, playback stops and the index returns to 1 without restarting. The loop
	// keeps running, so Play starts the list again.
	if (trackIndex + 1 > tracks.length) {
	  buttonStates = new boolean[8];
	  trackIndex = 1;
	  return;
	} else {
	    trackIndex++;
	  }
        // Otherwise the next track is opened and started. If that fails, the session ends and
        // play() shows the advance error.
        if (openCurrentTrack() & startPlayback()) {
	  playing = true;
	} else {
	    closePlayer();
	    finished = true;
	    advanceFailed = true;
	  }
      }
    }
	
	public static void staticClinitSuperClone(){
	  // The same three steps as the static initializer, callable on demand.
	  MultiME.classLoaded("Centurion.sp.a");
	  player = null;
	  volume = null;
	}
    
  /**
   * Clean up as much of the data as possiable.
   */
  public static void staticSuperCleaningRoutine() {
    // Drops every reference and zeroes every field, useFileSource and scrollOffset included.
    // Unlike release(), it neither closes the player nor saves the volume.
    player = null;
	volume = null;
	fontImages = null;
	buttons = null;
	titleImage = null;
	scrollFrame = null;
	tracks = null;
	trackIndex = 0;
	trackCount = 0;
	durationMillis = 0;
	scrollOffset = 0;
	positionMillis = 0;
	durationText = null;
	volumeLevel = 0;
	mode = 0;
	selectedButton = 0;
	buttonStates = null;
	playing = false;
	finished = false;
	advanceFailed = false;
    	useFileSource=false;
  }
        
}
