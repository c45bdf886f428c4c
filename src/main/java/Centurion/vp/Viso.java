package Centurion.vp;

import Centurion.fm.Settings;
import Centurion.fm.WidgetPainter;
import Centurion.fm.StatusBarThread;
import Centurion.fm.Screen;
import Centurion.lib.TextRenderer;
import Centurion.lib.ImageUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import multime.MultiME;

//Video player screen
public final class Viso implements PlayerListener {

	static {
		MultiME.classLoaded("Centurion.vp.a");
	}

	//Real Player
	public static Player player;
	
	//Real volumeControl
	public static VolumeControl volumeControl;
	//Real videoControl
	public static VideoControl videoControl;
	
	//Icons array
	private static Image[] icons;
	
	//Files to play
	private static String[] files;
	//File name to show in statusbar
	private static String fileName = "";
	
	//Pushed buttons
	private static boolean[] buttonStates;
	//States of the control buttons
	private static boolean[] menuStates;
	
	//TRUE, if full screen mode
	private static boolean fullScreen;
	//Number of the current selected menu
	private static int menuIndex;
	//Number of the current selected button in 'playback buttons'
	private static int buttonIndex;
	//Number of the current selected button in 'control buttons'
	private static int itemIndex;
	//Video volume
	private static int volume;
	//TRUE, if, user quits player
	private static boolean exitRequested;
	//Video display width
	private static int displayWidth;
	//Video display height
	private static int displayHeight;
	//Logo images
	private static Image logo;
	//TRUE if one dialog box is shown
	private static boolean dialogOpen = false;
	//Index of the file to be played in files
	private static int fileIndex;
	
	//Called by real player for notifications through this PlayerListener
	public final void playerUpdate(Player player, String event, Object attached) {
		//Playback finishes
		if (event == PlayerListener.END_OF_MEDIA) {
			
			// Closing also clears menuStates, so after playback ends no control is shown pressed
			// and the logo comes back.
			closePlayer();
			
			//Redraw screen
			if (!Settings.minimized[2] & !Settings.reloadRequested[2] & !dialogOpen) {
				redrawAndPause(true);
			}
			
		}
		
	}//playerUpdate()
	
	//Starts to play multimedia
	public static final void runPlayer( ) throws Exception {
		
		System.gc();
		
		//Draw empty screen
		WidgetPainter.drawGradientHeader(false, 1, 1, Screen.width - 2, Settings.icons[0], Settings.appTitle, Screen.width - 10);
		
		//Load
		if (!Settings.minimized[2] & !Settings.reloadRequested[2]) {
			//Show wait dialog
			WidgetPainter.drawProgressPopup(true, Settings.vpAppName, 3, 0);
			//Load file list
			loadFileList();
			//Error occured?
			if (files == null) {
				
				WidgetPainter.drawProgressPopup(false, Settings.vpAppName, 3, 0);
				
				Settings.showMessage(Settings.texts[51], Settings.texts[74], false, false, false, true);
				
				System.gc();
				return;
			}
			
			//Show wait dialog
			WidgetPainter.drawProgressPopup(true, Settings.vpAppName, 3, 1);
			//Load images
			loadImages();
			//Error occurred?
			if (icons == null) {
				
				WidgetPainter.drawProgressPopup(false, Settings.vpAppName, 3, 1);
				
				Settings.showMessage(Settings.texts[51], Settings.texts[74], false, false, false, true);
				
				System.gc();
				return;
			}
			
			//Show wait dialog
			WidgetPainter.drawProgressPopup(true, Settings.vpAppName, 3, 2);
			init();
			//Show wait dialog
			WidgetPainter.drawProgressPopup(true, Settings.vpAppName, 3, 4);
			
			//Register in status bar slot 2
			StatusBarThread.iconLabels[2] = Settings.vpAppName;
			StatusBarThread.activeSlots[2] = true;
		}
		
		//Draws screen
		drawScreen(true);
		
		//Not resumed from background, or restarting
		if (!Settings.minimized[2] | Settings.minimized[2] & Settings.reloadRequested[2]) {
			//Restarting
			if (Settings.reloadRequested[2]) {
				loadFileList();
			}
			
			// Any earlier player is closed before a new one opens, so only one player exists at a
			// time.
			closePlayer();
			openAndPlay();
		}
		else {
			if (player != null) {
				videoControl.setVisible(true);
			}
		}
		//No more reloading
		Settings.minimized[2] = false;
		Settings.reloadRequested[2] = false;
		
		StatusBarThread.slotInverted[2] = false;
		
		Thread.sleep(Settings.delay * 8);
		
		//Draws screen
		drawScreen(true);
		
		//Player main loop
		while (true) {
			
			//Key pressed and input not locked
			if (Screen.keyCode != 0 & !Settings.inputLocked) {
				//Keys handling
				handleKey();
				
				//Draws screen
				drawScreen(true);
			}
			
			if (exitRequested) {
				// The Apply button sets minimized before exitRequested, so the player is kept and
				// slot 2 is shown inverted. Otherwise everything is released.
				if (!Settings.minimized[2]) {
					
					releaseResources();
					
					if (Settings.windowCount > 4) Settings.windowCount--;
					
				}
				else {
					exitRequested = false;
					
					StatusBarThread.slotInverted[2] = true;
				}
				System.gc();
				return;
			}
			
			// Blocks until the previous key is released and a new one is pressed, so each press
			// runs handleKey once.
			waitKeyCycle();
			
			// The input lock is lifted after every wait so the next press is handled.
			Settings.inputLocked = false;
			
		}
		
	}//runPlayer()
	
	public static final void releaseResources( ) throws Exception {
		
		//Stop and close real Player
		closePlayer();
		
		icons = null;
		logo = null;
		
		StatusBarThread.activeSlots[2] = false;
		StatusBarThread.slotInverted[2] = false;
		
	}//releaseResources()
	
	//Hangs up the player screen, while the key is pressed
	private static final void waitKeyCycle( ) throws Exception {
		
		//Waits for freeing any key
		while (Screen.keyCode != 0) {
			Thread.sleep(Settings.delay / 2);
		}
		
		//Waits for pressing any key
		do {
			Thread.sleep(Settings.delay / 2);
		} while (Screen.keyCode == 0);
		
	}//waitKeyCycle()
	
	//Keys handling
	private static final void handleKey( ) throws Exception {
		
		//In the normal window mode
		if (!fullScreen) {
			
			//UP
			if (Screen.keyCode == Settings.keyUp | Screen.keyCode == 50) {
				
				menuIndex--;
				
				// The three rows wrap around: 0 is volume, 1 is the playback buttons, 2 is the
				// control buttons.
				if (menuIndex == -1) menuIndex = 2;
				
			}
			else
			//DOWN
			if (Screen.keyCode == Settings.keyDown | Screen.keyCode == 56) {
				
				menuIndex++;
				
				if (menuIndex == 3) menuIndex = 0;
				
			}
			else {
				
				/* Volume Meter */
				if (menuIndex == 0) {
					
					//LEFT
					if ((Screen.keyCode == Settings.keyLeft | Screen.keyCode == 52) & volume > 0) {
						
						volume -= 20;
						
						// setVolume fails when there is no player, so the change is undone. This
						// keeps volume in 0..100 steps of 20 and equal to the level actually set.
						if (!setVolume(volume)) {
							volume += 20;
						}
						
					}
					//RIGHT
					if ((Screen.keyCode == Settings.keyRight | Screen.keyCode == 54) & volume < 100) {
						
						volume += 20;
						
						if (!setVolume(volume)) {
							volume -= 20;
						}
						
					}
					
				}
				else {
					
					/* Playback Buttons */
					if (menuIndex == 1) {
						
						//LEFT
						if (Screen.keyCode == Settings.keyLeft | Screen.keyCode == 52) {
							
							buttonIndex--;
							
							if (buttonIndex == -1) buttonIndex = 3;
							
						}
						else
						//RIGHT
						if (Screen.keyCode == Settings.keyRight | Screen.keyCode == 54) {
							
							buttonIndex++;
							
							if (buttonIndex == 4) buttonIndex = 0;
							
						}
						else
						//FIRE
						if (Screen.keyCode == Settings.keyFire | Screen.keyCode == 53) {
							
							/* Full-Screen Button */
							if (buttonIndex == 0) {
								
								buttonStates[0] = true;
								
								redrawAndPause(true);
								
								buttonStates[0] = false;
								
								//Changing full-screen mode
								fullScreen = true;
								
								//Updating video display size
								updateLayout();
								
								//Updating video position
								updateVideoLocation();
								
							}
							else
							/* Information Button */
							if (buttonIndex == 1) {
								
								dialogOpen = true;
								
								buttonStates[1] = true;
								
								redrawAndPause(false);
								
								buttonStates[1] = false;
								
								// Direct video is drawn over the canvas, so it is hidden while the
								// dialog is up and shown again afterwards.
								if (player != null) {
									videoControl.setVisible(false);
								}
								
								Settings.showInfo(Settings.texts[67], getStageMessage());
								
								dialogOpen = false;
								
								if (player != null) {
									videoControl.setVisible(true);
								}
							}
							else
							/* Apply Button */
							if (buttonIndex == 2) {
								
								buttonStates[2] = true;
								
								redrawAndPause(true);
								
								if (player != null) {
									videoControl.setVisible(false);
								}
								
								// Marking the screen minimized makes runPlayer leave without
								// releasing the player.
								Settings.minimized[2] = true;
								
								exitRequested = true;
								
								buttonStates[2] = false;
							}
							else
							/* Cancel Button */
							if (buttonIndex == 3) {
								
								buttonStates[3] = true;
								
								redrawAndPause(true);
								
								exitRequested = true;
								
							}
							
						}
						
					}
					else
					/* Control buttons */
					if (menuIndex == 2) {
						
						//LEFT
						if (Screen.keyCode == Settings.keyLeft | Screen.keyCode == 52) {
							
							itemIndex--;
							
							if (itemIndex == -1) {
								itemIndex = 6;
							}
							
						}
						else
						//RIGHT
						if (Screen.keyCode == Settings.keyRight | Screen.keyCode == 54) {
							
							itemIndex++;
							
							if (itemIndex == 7) {
								itemIndex = 0;
							}
							
						}
						else
						//FIRE
						if (Screen.keyCode == Settings.keyFire | Screen.keyCode == 53) {
							
							//Rewind
							if (itemIndex == 1 & player != null) {
								
								int position;
								if ((position = getPositionMillis()) == -1) {
									return;
								}
								
								menuStates[1] = true;
								
								redrawAndPause(true);
								
								// getPositionMillis gives milliseconds and setMediaTime takes
								// microseconds, so the value is scaled by 1000 and moved back
								// 10,000,000 µs (10 s). For example, 25,000 ms becomes 15,000,000
								// µs. It is clamped at 0, so a rewind near the start lands on the
								// beginning.
								position = position * 1000 - 10000000;
								if (position < 0) position = 0;
								
								seekTo(position);
								
								menuStates[1] = false;
								
							}
							else
							//Stop
							if (itemIndex == 2 & player != null) {
								
								// A fresh array leaves only this control pressed. Stop, play and
								// pause are shown as mutually exclusive.
								menuStates = new boolean[7];
								
								menuStates[2] = true;
								
								redrawAndPause(true);
								
								boolean stopped = closePlayer();
								
								// closePlayer already cleared menuStates. This re-marks Stop only
								// if the close worked.
								menuStates[2] = stopped;
								
							}
							else
							//Play again
							if (itemIndex == 3) {
								
								menuStates = new boolean[7];
								
								menuStates[3] = true;
								
								redrawAndPause(true);
								
								if (player != null) {
									menuStates[3] = startPlayback(true);
								}
								else {
									menuStates[3] = openAndPlay();
								}
								
							}
							else
							//Pause
							if (itemIndex == 4 & player != null) {
								
								menuStates = new boolean[7];
								
								menuStates[4] = true;
								
								redrawAndPause(true);
								
								menuStates[4] = pausePlayback();
								
							}
							else
							//Forward
							if (itemIndex == 5 & player != null) {
								
								int position;
								if ((position = getPositionMillis()) == -1) {
									return;
								}
								
								menuStates[5] = true;
								
								redrawAndPause(true);
								
								// Same scaling as rewind, but 10 s ahead and with no upper clamp.
								// For example, 25,000 ms becomes 35,000,000 µs.
								seekTo(((position * 1000) + 10000000));
								
								menuStates[5] = false;
							}
							
						}
						
					}
				}
			}
			
		}
		else {
			
			// In full screen, up/down change the volume and left/right seek.
			if ((Screen.keyCode == Settings.keyDown | Screen.keyCode == 56) & volume > 0) {
				
				volume -= 20;
				
				if (!setVolume(volume)) {
					volume += 20;
				}
				
				return;
				
			}
			else
			if ((Screen.keyCode == Settings.keyUp | Screen.keyCode == 50) & volume < 100) {
				
				volume += 20;
				
				if (!setVolume(volume)) {
					volume -= 20;
				}
				
				return;
				
			}
			else
			if ((Screen.keyCode == Settings.keyLeft | Screen.keyCode == 52) & player != null) {
				
				int position;
				if ((position = getPositionMillis()) == -1) {
					return;
				}
				
				position = position * 1000 - 10000000;
				if (position < 0) position = 0;
				
				seekTo(position);
				
			}
			else
			if ((Screen.keyCode == Settings.keyRight | Screen.keyCode == 54) & player != null) {
				
				int position;
				if ((position = getPositionMillis()) == -1) {
					return;
				}
				
				seekTo(((position * 1000) + 10000000));
				
			} 
			else
			/* Leave full-screen mode */
			if (Screen.keyCode == Settings.keyFire | Screen.keyCode == 53) {
				
				fullScreen = false;
				
				//Updating video display size
				updateLayout();
				
				//Updating video location
				updateVideoLocation();
				
			}
			else
			if (Screen.keyCode == 49) {
				
				menuStates = new boolean[7];
				
				menuStates[3] = true;
				
				redrawAndPause(true);
				
				if (player != null) {
					menuStates[3] = startPlayback(true);
				}
				else {
					menuStates[3] = openAndPlay();
				}
				
			}
			else
			if (Screen.keyCode == 51) {

				menuStates = new boolean[7];
				
				menuStates[4] = true;
				
				redrawAndPause(true);
				
				menuStates[4] = pausePlayback();
				
			}
			else
			if (Screen.keyCode == 48) {

				menuStates = new boolean[7];
				
				menuStates[2] = true;
				
				redrawAndPause(true);
				
				menuStates[2] = closePlayer();
			}
			else
			if (Screen.keyCode == 35) {
				
				dialogOpen = true;
				
				if (player != null) {
					videoControl.setVisible(false);
				}
				
				Settings.showInfo(Settings.texts[67], getStageMessage());
				
				dialogOpen = false;
				
				if (player != null) {
					videoControl.setVisible(true);
				}
				
			}
			
		}
		
	}//handleKey()
	
	//Draws the player screen
	private static final void drawScreen(boolean headerActive) {
		
		//Coordinates
		int y, x, i, cX, cY;
		
		//Button X
		cX = 0;
		//Button size
		cY = Screen.lineHeight;
		
		//Screen width
		x = Screen.width;
		//Subwindow height
		y = Screen.height - (Screen.lineHeight + 6);
		
		//In the normal window mode
		if (!fullScreen) {
			//Drawing background window
			WidgetPainter.drawSunkenPanel(0, 0, x, y);
			
			//Drawing header and icon
			WidgetPainter.drawGradientHeader(headerActive, 2, 1, 0 + x, ImageUtil.scale(StatusBarThread.icons[2], Screen.lineHeight, Screen.lineHeight), StatusBarThread.iconLabels[2], 0 + x - 2);
			
			//Drawing focus box for picture
			WidgetPainter.drawFocusBox(cX + 6, cY + 6, x - 12, y - (cY * 4 + 30), true);
			
			//Drawing background for picture
			Screen.graphics.setColor(0, 0, 0);
			Screen.graphics.fillRect(cX + 6, cY + 6, x - 12, y - (cY * 4 + 30));
			
			// Rows are laid out from the bottom: the file name sits at y-(cY*3+18), and the
			// volume/playback row and the control row each follow cY+6 lower. With cY 12 and y 190
			// the rows are at 136, 154 and 172.
			i = y - (cY * 3 + 18);
			
			Screen.graphics.setColor(Settings.colors[0][0], Settings.colors[0][1], Settings.colors[0][2]);
			Screen.graphics.fillRect(cX + 7, i, x - 13, cY);
			
			TextRenderer.drawString(Screen.graphics, Screen.darkFont, fileName, cX + 2 + 7, i, 1, 0 + x - cY);
			
			WidgetPainter.drawFocusBox(cX + 7, i, x - 13, cY, true);
			
			i += cY + 6;
			
			/* Volume Meter */
			//Volume meter box
			WidgetPainter.drawFocusBox(cX + 7, i, cY * 3 + 6, cY, true);
			//Volume meter line
			WidgetPainter.drawBevelLine(cX + 8, i + cY / 2 - 1, cY * 3 + 3);
			//Volume meter bar
			WidgetPainter.drawSunkenPanel(cX + 7 + (cY * 3 + 6) / 6 * volume / 20, i, cY / 2, cY);
			
			//Focus for Volume Meter icon
			if (menuIndex == 0 & headerActive) {
				// Anchor 20 is TOP|LEFT.
				Screen.graphics.drawImage(Settings.icons[5], cX + (cY * 3 + 6) / 6 * volume / 20 + 1 + 7, i, 20);
			}
			
			/* Playback Buttons */
			cX = cX + 7 + cY * 3 + 12;//Button X
			
			int[] buttons = new int[4];
			// Icon indexes for full screen, info, apply and cancel, matching buttonIndex 0..3.
			buttons[0] = 7;
			buttons[1] = 8;
			buttons[2] = 9;
			buttons[3] = 10;
			
			for (int n = 0; n < 4; n ++) {
				
				//Drawing background
				WidgetPainter.drawFocusBox(cX, i, cY, cY, buttonStates[n]);
				
				//Drawing icon
				Screen.graphics.drawImage(icons[buttons[n]], cX + (cY - icons[buttons[n]].getWidth()) / 2, i + (cY - icons[buttons[n]].getHeight()) / 2, 20);
				
				//Focus for playback buttons
				if (menuIndex == 1 & buttonIndex == n & headerActive) {
					Screen.graphics.drawImage(Settings.icons[5], (cX + (cY - Settings.icons[5].getWidth()) / 2), (i + (cY - Settings.icons[5].getHeight()) / 2), 20);
				}
				
				cX = cX + cY + 4;//Offset between buttons
				
			}
			
			cX = 7;//Button X
			i += (cY + 6);
			
			/* Control buttons: icon index for each slot */
			buttons = new int[7];
			// Slots 1..5 are rewind, stop, play, pause and forward, as handled in handleKey. Slots
			// 0 and 6 have no action there.
			buttons[0] = 0;
			buttons[1] = 4;
			buttons[2] = 1;
			buttons[3] = 2;
			buttons[4] = 5;
			buttons[5] = 3;
			buttons[6] = 6;
			
			for (int t = 0; t < 7; t ++) {
				
				//Drawing background
				WidgetPainter.drawFocusBox(cX, i, cY, cY, menuStates[t]);
				
				//Drawing icon
				Screen.graphics.drawImage(icons[buttons[t]], cX + (cY - icons[buttons[t]].getWidth()) / 2, i + (cY - icons[buttons[t]].getHeight()) / 2, 20);
				
				//Focus for control buttons
				if (menuIndex == 2 & itemIndex == t & headerActive) {
					Screen.graphics.drawImage(Settings.icons[5], (cX + (cY - Settings.icons[5].getWidth()) / 2), (i + (cY - Settings.icons[5].getHeight()) / 2), 20);
				}
				
				cX = cX + cY + 4;//Offset between buttons
				
			}
			
			// The logo fills the picture box while there is no player or playback is paused.
			if (player == null | menuStates[4]) {
				Screen.graphics.drawImage(logo, (Screen.width - logo.getWidth()) / 2, cY + 6 + (y - (cY * 4 + 30) - logo.getHeight()) / 2, 20);
			}
			
		}
		else {
			//Screen width
			x = Screen.width;
			//Subwindow height
			y = Screen.height - (Screen.lineHeight + 6);
			
			//Draws background of the full screen mode
			Screen.graphics.setColor(0, 0, 0);
			Screen.graphics.fillRect(0, 0, x, y);
			
			if (player == null | menuStates[4]) {
				Screen.graphics.drawImage(logo, (Screen.width - logo.getWidth()) / 2, (Screen.height - Screen.lineHeight - 6 - logo.getHeight()) / 2, 20);
			}
			
		}
		
		//Repaints screen
		WidgetPainter.repaintScreen();
		
	}//drawScreen()
	
	//Draws screen and causes an active pause
	private static final void redrawAndPause(boolean headerActive) {
		
		//Draws screen
		drawScreen(headerActive);
		
		try {
			
			Thread.sleep(Settings.delay * 4);
			
		} catch (Exception exc) { }
		
	}//redrawAndPause()
	
	//Loads file list
	private static final void loadFileList( ) {
		
		try {
			
			//Marked files
			if (Settings.markedIndex > -1) {
				// markedIndex is the index of the last marked file, so the count is markedIndex+1.
				// The marks are cleared once copied.
				files = new String[Settings.markedIndex + 1];
				System.arraycopy(Settings.markedFiles, 0, files, 0, files.length);
				Settings.clearMarked();
			}
			else {
				
				files = new String[1];
				// Without marks, the single file is the one under the list cursor.
				files[0] = Settings.currentPath + Settings.fileNames[Settings.listTop + Settings.listCursor];
				
			}
			
		} catch (Exception exc) {
			
			// runPlayer checks for null and aborts. The marks are cleared on failure too.
			files = null;
			
			if (Settings.markedIndex > -1) {
				Settings.clearMarked();
			}
			
		}
		
		fileIndex = 0;
		
	}//loadFileList()
	
	//Loads player images
	private static final void loadImages( ) {
		
		try {
			
			//Loading images
			//Icon
			StatusBarThread.icons[2] = MultiME.createImage("/Centurion/vp/icon.png", "Centurion.vp.a");
			//Logo
			logo = MultiME.createImage("/Centurion/vp/logo.png", "Centurion.vp.a");
			//Buttons
			Image buttons = MultiME.createImage("/Centurion/vp/b.png", "Centurion.vp.a");
			
			//Cuts button icons out of the strip
			icons = new Image[11];
			
			// Icons are 9 px high pieces of the strip. Their indexes must match the tables in
			// drawScreen.
			icons[0] = ImageUtil.crop(buttons, 0, 0, 6, 9);
			icons[1] = ImageUtil.crop(buttons, 7, 0, 5, 9);
			icons[2] = ImageUtil.crop(buttons, 13, 0, 5, 9);
			//Doubled icon
			icons[3] = ImageUtil.crop(buttons, 13, 0, 5, 9);
			// Icons 3 and 4 come from the same piece as icon 2. Icon 3 is drawn twice side by
			// side; icon 4 is turned 180 degrees and then doubled. drawScreen uses them for
			// forward and rewind.
			icons[3] = mirrorImage(icons[3]);
			//Rotated and doubled icon
			icons[4] = ImageUtil.crop(buttons, 13, 0, 5, 9);
			icons[4] = ImageUtil.rotate(icons[4], 180);
			icons[4] = mirrorImage(icons[4]);
			icons[5] = ImageUtil.crop(buttons, 19, 0, 5, 9);
			icons[6] = ImageUtil.crop(buttons, 25, 0, 6, 9);
			icons[7] = ImageUtil.crop(buttons, 32, 0, 7, 9);
			icons[8] = ImageUtil.crop(buttons, 40, 0, 5, 9);
			icons[9] = ImageUtil.crop(buttons, 45, 0, 5, 9);
			icons[10] = ImageUtil.crop(buttons, 51, 0, 5, 9);
			
		}
		catch (Exception exc) {
			
			// Any failure leaves all three null, and runPlayer then aborts on the null icons.
			StatusBarThread.icons[2] = null;
			logo = null;
			icons = null;
			
		}
		
	}//loadImages()
	
	//Draws the image twice side by side on a filled background
	private static final Image mirrorImage(Image image) {
		
		int width, height;
		// The result is twice as wide and is filled with colors[3] before both copies are drawn.
		width = image.getWidth() * 2;
		height = image.getHeight();
		
		Image result;
		result = Image.createImage(width, height);
		Graphics g;
		g = result.getGraphics();
		
		g.setColor(Settings.colors[3][0], Settings.colors[3][1], Settings.colors[3][2]);
		g.fillRect(0, 0, width, height);
		
		//Draw image first
		g.drawImage(image, 0, 0, 20);
		//And second
		g.drawImage(image, image.getWidth(), 0, 20);
		
		result.getGraphics();
		
		return result;
		
	}//mirrorImage()
	
	//Initialization MPlayer
	private static final void init( ) {
		
		//Resets all checks
		buttonStates = new boolean[4];
		menuStates = new boolean[7];
		
		fullScreen = false;
		volume = 100;
		exitRequested = false;
		
		// Starts on the control row with Play selected.
		menuIndex = 2;
		buttonIndex = 0;
		itemIndex = 3;
		
		updateLayout();
		
	}//init()
	
	//Updating video display size
	private static void updateLayout( ) {
		
		//In the normal window mode
		if (!fullScreen) {
			
			displayWidth = Screen.width - 12;
			// Must match the picture box in drawScreen: a 6 px margin on each side, and the
			// subwindow height minus cY*4+30. For example, width 176, height 208 and lineHeight 12
			// give 164 x 112.
			displayHeight = Screen.height - (Screen.lineHeight + 6) - (Screen.lineHeight * 4 + 30);
			
		}
		else {
			
			displayWidth = Screen.width;
			// Full screen asks for a square as wide as the screen. updateVideoLocation centers
			// whatever size the control actually reports back.
			displayHeight = displayWidth;
			
		}
		
	}//updateLayout()
	
	//Returns the text which will be shown in a corresponding dialog box
	private static final String getStageMessage( ) {
		// Language 1 picks the first text; any other value picks the second.
		int i;
		//Russian
		if (Settings.language == 1) {
			i = 0;
		}
		else//English
		 {
			i = 1;
		}
		switch(i) {
			default:
			case 0: {
				return "Приложение находится в стадии разработки.   MBasic.";
			}
			case 1: {
				return "The appendix is in a working out stage. MBasic.";
			}
		}
	}
	
	//Opens media file and starts to play
	private static final boolean openAndPlay( ) {
		
		// Set before the try, so the name is shown even when opening fails.
		fileName = files[fileIndex].substring(files[fileIndex].lastIndexOf('/') + 1);
		
		try {
			//Opens player
			player = Manager.createPlayer("file:///" + files[0]);
			player.realize();
			player.prefetch();
			player.addPlayerListener(new Viso());
			
			volumeControl = (VolumeControl)player.getControl("VolumeControl");
			// Reapplies the stored level, so the volume chosen earlier survives closing and
			// reopening the player.
			volumeControl.setLevel(volume);
			
			videoControl = (VideoControl)player.getControl("VideoControl");
			// MMAPI requires initDisplayMode before any size, location or visibility call, so
			// updateVideoLocation must come after this line.
			videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, Screen.canvas);
			videoControl.setDisplayFullScreen(false);
			
			updateVideoLocation();
			
			// One pass only. END_OF_MEDIA then makes playerUpdate close the player.
			player.setLoopCount(1);
			
			return startPlayback(true);
			
		} catch (Exception exc) {
			
			// If createPlayer itself threw, player is still null and this just returns false.
			closePlayer();
			
			return false;
		}
		
	}//openAndPlay()
	
	//Update video display position
	private static final void updateVideoLocation( ) {
		
		if (player != null) {
			
			try {
				videoControl.setDisplaySize(displayWidth, displayHeight);
			}
			catch (Exception exc) { }
			
			int videoWidth = videoControl.getDisplayWidth();
			int videoHeight = videoControl.getDisplayHeight();
			
			int x, y;
			
			//In the normal window mode
			if (!fullScreen) {
				
				// The offsets 6 and lineHeight+6 are the picture box origin used in drawScreen, so
				// the video is centered inside that box.
				x = 6 + (displayWidth - videoWidth) / 2;
				y = Screen.lineHeight + 6 + (displayHeight - videoHeight) / 2;
				
			}
			else {
				
				x = (Screen.width - videoWidth) / 2;
				y = (Screen.height - (Screen.lineHeight + 6) - videoHeight) / 2;
				
			}
			
			videoControl.setDisplayLocation(x, y);
			
		}
		
	}//updateVideoLocation()
	
	//Starts media player
	private static final boolean startPlayback(boolean visible) {
		
		try {
			
			if (player == null) {
				
				return false;
				
			}
			
			player.start();
			
			videoControl.setVisible(visible);
			
			// Marks Play as pressed and returns true.
			return menuStates[3] = true;
			
		} catch (Exception exc) {
			
			return false;
		}
		
	}//startPlayback()
	
	//Stops media player
	private static final boolean pausePlayback( ) {
		
		try {
			
			if (player == null) {
				
				return false;
				
			}
			
			player.stop();
			
			return true;
			
		} catch (Exception exc) {
			
			return false;
		}
		
	}//pausePlayback()
	
	//Returns playback position in milliseconds
	private static final int getPositionMillis( ) {
		
		if (player != null) {
			
			// getMediaTime reports microseconds, and dividing by 1000 gives milliseconds. Callers
			// treat -1 as "no player" and skip the seek.
			return (int)player.getMediaTime() / 1000;
			
		}
		
		return -1;
		
	}//getPositionMillis()
	
	//Moves to new position
	private static final boolean seekTo(int mediaTime) {
		
		try {
			
			if (player == null) {
				
				return false;
				
			}
			
			player.setMediaTime(mediaTime);
			
			return true;
			
		}
		catch (Exception exc) {
			
			return false;
		}
		
	}//seekTo()
	
	//Change of volume of media player
	private static final boolean setVolume(int newVolume) {
		
		try {
			
			// With no player this returns false, so callers roll the volume back.
			if (player == null) {
				
				return false;
				
			}
			
			volumeControl.setLevel(newVolume);
			
			return true;
			
		} catch (Exception exc) {
			
			return false;
		}
		
	}//setVolume()
	
	//Stops and closes media player
	private static final boolean closePlayer( ) {
		
		try {
			
			if (player == null) {
				
				return false;
			}
			
			player.stop();
			
			player.close();
			
			// The controls are cleared together with the player, so every use of videoControl is
			// guarded by player != null. On an exception the fields stay set and false is
			// returned.
			player = null;
			videoControl = null;
			volumeControl = null;
			
			menuStates = new boolean[7];
			
			return true;
			
		} catch (Exception exc) {
			
			return false;
		}
		
	}//closePlayer()
	
	/**
	 * Repeats the static initializer and the field initializers, so the class state can be
	 * restored without reloading.
	 */
	public static void staticClinitSuperClone( ) {
		MultiME.classLoaded("Centurion.vp.a");
		fileName = "";
		dialogOpen = false;
	}
	
	public static void staticSuperCleaningRoutine( ) {
		player = null;
		volumeControl = null;
		videoControl = null;
		icons = null;
		files = null;
		// fileName becomes null here; drawScreen needs staticClinitSuperClone to set it back to
		// empty first.
		fileName = null;
		buttonStates = null;
		menuStates = null;
		fullScreen = false;
		menuIndex = 0;
		buttonIndex = 0;
		itemIndex = 0;
		volume = 0;
		exitRequested = false;
		displayWidth = 0;
		displayHeight = 0;
		logo = null;
		dialogOpen = false;
		fileIndex = 0;
	}
	
}
