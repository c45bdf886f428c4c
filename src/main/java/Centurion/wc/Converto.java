/*
 * Passes the file selected in the file list to a background ConvertThread together with a newly
 * created .wav target. Before starting, the user picks one of two quality options and a thread
 * priority. open lays out a modal dialog, loads the icon, the texts and the saved settings, then
 * loops: it reacts to the current key, and waitInput redraws through drawDialog while polling
 * Screen.keyCode until a new key arrives. Starting runs prepareTargetFile to create a free target
 * name, then askPriority, then launches the thread; every redraw reads the thread's state and
 * progress. All state sits in static fields shared by these methods, so leaving the window either
 * minimizes it, keeping the fields for the next open, or calls reset, which saves quality and
 * priority to a record store and clears everything.
 */
package Centurion.wc;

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
import javax.microedition.rms.RecordStore;

import multime.MultiME;

/**
 * Every member is static, so there is one dialog at a time and its fields persist between calls to
 * open while the window is minimized.
 */
public final class Converto {

	/**
	 * Null until the start button launches a conversion and again after reset; while non-null, up
	 * and down keys no longer move focus and the quality row is drawn inactive.
	 */
	public static ConvertThread converter;
	static Image icon;
	/**
	 * The 13 localized lines read in open; this code uses indices 0 to 12.
	 */
	static String[] texts;
	static String sourceName;
	static String targetName;
	static int dialogX;
	static int dialogY;
	static int dialogWidth;
	static int dialogHeight;
	/**
	 * 0 and 1 are the two quality options, 2 the start button, 3 the second button; a value of 3
	 * when the loop ends makes open close fully instead of minimizing.
	 */
	static int focus;
	/**
	 * 0 or 1, copied from focus when an option is confirmed; 0 is also the default when no
	 * settings could be read.
	 */
	static int quality;
	/**
	 * Thread priority given to the converter; askPriority keeps it within 1..10 and it defaults to
	 * 3 when no settings are stored.
	 */
	static int priority;
	/**
	 * Offset of the running status line relative to dialogX; each redraw during a conversion
	 * decrements it by one pixel.
	 */
	static int scrollOffset;
	/**
	 * Set by a failed icon load, a failed target file creation or a converter state of -1; while
	 * true, the name field shows texts[1] and the progress bar stays empty.
	 */
	static boolean error;
	
	static {
		// Reports this class as loaded under the id Centurion.wc.m, the same id passed below when
		// loading the icon and opening the record store.
		MultiME.classLoaded("Centurion.wc.m");
		converter = null;
		icon = null;
	}
	
	/**
	 * Runs the whole dialog until the user exits or minimizes; a fresh launch initializes all
	 * fields, while a resume from minimized reuses them and only rebuilds the scaled icon and the
	 * texts.
	 */
	public static final void open() throws Exception {
		
		try {
			
			//подготовка к запуску
			Settings.prepareLaunch();
			// inputLocked stays true until waitInput sees a new key press, so a fire key still
			// held from the menu that launched this cannot press a button here.
			Settings.inputLocked = true;
			System.gc();
			
			//верхняя строка
			WidgetPainter.drawGradientHeader(false, 1, 1, Screen.width
			- 2, Settings.icons[0], Settings.appTitle, Screen.width - 10);
			
			//размеры и положение окна
			dialogWidth = Screen.lineHeight * 17;
			// Example: lineHeight 12 on a 176-pixel screen gives 204, which is too wide, so the
			// width becomes 176 - 6 = 170 and dialogX = (176 - 170) / 2 = 3.
			if(dialogWidth >= Screen.width) {
				dialogWidth = Screen.width - Screen.lineHeight / 2;
			}
			// With lineHeight 12 the height is 96 + 4 = 100 pixels.
			dialogHeight = Screen.lineHeight * 8 + Screen.lineHeight / 3;
			dialogX = (Screen.width - dialogWidth) / 2;
			dialogY = (Screen.height - dialogHeight) / 2;
			// If the dialog would reach into the bottom strip of lineHeight + 5 pixels, it is
			// pinned to the top; e.g. screen height 120 gives dialogY 10, and 110 > 120 - 17 =
			// 103, so dialogY becomes 1.
			if(dialogY + dialogHeight > Screen.height - (Screen.lineHeight + 5)) {
				dialogY = 1;
			}
			
			//запуск не из свернутого состояния
			if(!Settings.minimized[3] & !Settings.reloadRequested[3]) {
				
				//загружаем иконку
				loadIcon();
				
				//иконка не загрузилась
				if(Converto.error) {
					
					//очищаем переменные + запускаем сборщик мусора
					reset();
					
					//показываем сообщение об ошибке
					Settings.showMessage(
						Settings.texts[51], 
						Settings.texts[74], 
						false, false, false, true);
					
					// Returning here skips the main loop and the final cleanup; reset has already
					// cleared the fields and the status-bar slot.
					return; 
				}
				
				//иконка и заголовок в строке задач
				StatusBarThread.iconLabels[3] = Settings.wcAppName;
				// Reached only on a fresh launch, neither minimized nor reloading; on a resume the
				// earlier icon, sourceName, focus, quality and priority stay as they were.
				StatusBarThread.activeSlots[3] = true;
				
				//берем название из списка по выбранному пункту
				sourceName = Settings.fileNames[Settings.listTop + Settings.listCursor];
				//фокус на кнопке старта
				Converto.focus = 2;
				
				//если настройки не считались - значения по умолчанию
				if(!loadSettings()) {
				
					//8 КГц
					Converto.quality = 0;
					//приоритет
					Converto.priority = 3;
				}
				
				//исходный сдвиг бегущей строки
				Converto.scrollOffset = 4;
			}
			
			//масштабируем иконку
			icon = ImageUtil.scale(StatusBarThread.icons[3], Screen.lineHeight,
		        Screen.lineHeight);
		    
			//загружаем надписи на выбранном языке
			try {
				
				//русский
				if(Settings.language == 1) {
					// Language 1 selects the first resource and any other value the second; both
					// are read as 13 lines.
					Converto.texts = TextRenderer.readLines(
					"/Centurion/wc/1.txt", 13);
				}
				
				//английский
				else {
					Converto.texts = TextRenderer.readLines("/Centurion/wc/2.txt", 13);
				}
			}
			
			//если ошибка выходим
			catch(Exception readError) {
				
				//очистка
				reset();
				
				//вывод сообщения об ошибке
				Settings.showMessage(
					Settings.texts[51], 
					Settings.texts[74], 
					false, false, false, true
				);
				
				// A read failure closes the window through reset and also skips the file-list
				// refresh at the end of open.
				return; 
			}

			// The window now counts as open again; its status-bar slot is drawn non-inverted here
			// and inverted when minimized.
			Settings.minimized[3] = false;
			Settings.reloadRequested[3] = false;
		    StatusBarThread.slotInverted[3] = false;
			
		    //главный цикл
		    while(true) {
		    	
		    	//клавиша 1 - справка
		    	if (Screen.keyCode == 49) {
		    		
		    		// The dialog is drawn once without animation so it sits behind the help
		    		// window.
		    		drawDialog(false, false);
		    		
		    		//окно с информацией
		    		Settings.showInfo(
		    			Settings.texts[67], 
		    			getHelpText()
		    		);
		    		
		    		//контуры окна
		    		WidgetPainter.drawFrame();
		    		
		    		//верхняя строка
					WidgetPainter.drawGradientHeader(false, 1, 1, Screen.width
					- 2, Settings.icons[0], Settings.appTitle, Screen.width - 10);
		    		
		    		// After the help window, frame, header and desktop are repainted; the dialog
		    		// itself returns on the next drawDialog inside waitInput.
		    		Settings.redrawDesktop();
				}
		    	
				//вверх или вниз, пока конвертация не запущена
				if((Screen.keyCode == Settings.keyUp |
						Screen.keyCode == 50 |
						Screen.keyCode == Settings.keyDown |
						Screen.keyCode == 56) &
					converter == null) {
					
					//из выбора качества - на кнопки
					if(Converto.focus < 2) {
						// Up and down toggle between the quality row and the button row; the
						// converter check keeps focus on the buttons once a conversion exists.
						Converto.focus = 2;
					}
					
					//с кнопок - на выбор качества
					else {
						Converto.focus = 0;
					}
				}
				
				//влево или вправо
				if(Screen.keyCode == Settings.keyLeft |
						Screen.keyCode == 52 | 
						Screen.keyCode == Settings.keyRight |
						Screen.keyCode == 54) {
					
					//переключаем выбор качества
					if(Converto.focus == 0) {
						// Left and right move only within the current row: 0 and 1 swap, and 2 and
						// 3 swap. The second if sees the value set by the first, but the two pairs
						// never overlap, so each press changes focus once.
						Converto.focus = 1;
					}
					else if(Converto.focus == 1) {
						Converto.focus = 0;
					}
					
					//переключаем кнопки
					if(Converto.focus == 2) {
						Converto.focus = 3;
					}
					else if(Converto.focus == 3) {
						Converto.focus = 2;
					}
				}
				
				//нажата кнопка выбора
				if((Screen.keyCode == Settings.keyFire |
						Screen.keyCode == 53)
					& !Settings.inputLocked) {
					
					//выбрано качество
					if(Converto.focus < 2) {
						// The focused option index, 0 or 1, becomes the quality, and the radio
						// dots follow on the next redraw.
						Converto.quality = Converto.focus;
					}
					
					//выбрана кнопка
					else {
						
						//рисуем нажатие
						drawDialog(true, true);
						
						//ждем
						Thread.sleep(Settings.delay * 4);
						
						//если выбрана кнопка старта
						if(Converto.focus == 2 & converter == null) {
							
							// The button is drawn released again before work starts. targetName
							// drops the last four characters of sourceName, e.g. song.mp3 becomes
							// song, and prepareTargetFile then appends .wav.
							drawDialog(false, true);
							
							//имя без расширения
							Converto.targetName = Converto.sourceName.substring(
							0, Converto.sourceName.length() - 4);
							//подбираем свободное имя и создаем файл
							prepareTargetFile();
							
							//если все ок
							if(!Converto.error) {
								
								//выбираем приоритет
								askPriority();
								
								//стартуем
								converter = new ConvertThread(new StringBuffer().append(
								Settings.currentPath).append(
								Converto.sourceName).toString(),
								new StringBuffer().append(
								Settings.currentPath).append(Converto.targetName).
								toString(), Converto.quality);
								//приоритет
								converter.setPriority(Converto.priority);
								// The thread receives the full source and target paths under
								// currentPath plus the quality; its priority is set before start,
								// so it runs at the level chosen in askPriority from the start.
								converter.start();
								
							}
						}
						
						//выход, сворачивание или прерывание конвертации
						else {
							
							//выходим без вопроса, если прерывать нечего
							if(!(Converto.focus == 3 & converter != null & !Converto.error) || converter.state != 0) {
								// Leaves without asking when focus is 3 and no conversion is
								// running (none started, failed or finished), or when focus is 2
								// with a conversion already started. Focus 2 then takes the
								// minimize branch below; focus 3 takes reset.
								break;
							}
							
							// Only focus 3 during a running conversion (state 0, no error) gets
							// here; declining the confirmation keeps the dialog open and the
							// conversion running.
							drawDialog(false, true);
							
							//подтверждение прерывания
							if(Settings.confirm(
									Settings.texts[2], 
									Converto.texts[9]
									, true)) {
								// Confirming leaves with focus 3, so reset sets stopRequested on
								// the converter.
								break;
							}
						}
						
					}
						
				}
				
				//ждем нажатий
				waitInput();
		    }
		}
		
		catch(Exception | OutOfMemoryError failure) {
			
			// Any exception or OutOfMemoryError in the dialog shows a message and forces focus 3,
			// so the code after the catch clears everything instead of minimizing.
			drawDialog(false, true);
			
			//сообщение
			Settings.showMessage(
				Settings.texts[4], 
				Settings.texts[75], 
		    		false, true, false, true);
			//выход
			Converto.focus = 3;
		}
		
		//если выход
		if(Converto.focus == 3) {
			
			//очистка
			reset();
			
			// The window count is decremented only while it is above 4.
			if(Settings.windowCount > 4) {
				Settings.windowCount--;
			}
		}

		//иначе сворачиваем
		else {
			// Minimizing keeps every static field and the running thread; the next open with
			// minimized[3] set skips initialization and resumes the dialog.
			StatusBarThread.slotInverted[3] = true;
			Settings.minimized[3] = true;
		}
		
		//обновляем список файлов
		if(Settings.currentPath.length() > 0) { 
			// Runs after both exit and minimize whenever a path is set, so the created target file
			// appears in the listing.
			Settings.refreshFileList(true);
		}
	
		// inputLocked is left true on return, as at the start of open.
		Settings.inputLocked = true;
		
		System.gc();
		
	}
	
	/**
	 * Blocks until a new key press, redrawing the dialog with animation every half delay so
	 * progress and the running line keep moving; it is the only place that clears inputLocked.
	 */
	private static final void waitInput() throws Exception {
		
		//если включен автоповтор и не нажата кнопка выбора
		if(Settings.keyRepeat & (
		Screen.keyCode != Settings.keyFire & 
    	Screen.keyCode != 53)) {
			
			// With auto-repeat on, a held direction key is handled again after a short wait
			// instead of waiting for release; the fire key is excluded, so it never repeats.
			drawDialog(true, false);
			//если автоповтор еще не начался
			if(!Settings.repeatStarted) {
	    		//ждем отпускания, но не дольше пяти полутактов
		    	for(int attempt = 0; attempt < 5; ++attempt) {
	    			// First repeat: waits up to five half-delays for release, and after the fifth
	    			// the repeat counts as started even if the key is still down.
	    			Thread.sleep(Settings.delay / 2);
	    			if(Screen.keyCode == 0 | attempt == 4) {
	    				Settings.repeatStarted = true;
	            		break;
	    			}
	    		}
		    }
		    else {
		    	// Once repeating, a held key is re-handled after each full delay.
		    	Thread.sleep(Settings.delay);
		    }
	    }
		
	    else {
	    	
	    	//пока что-то нажато
	    	while(Screen.keyCode != 0) {
	    		// Without auto-repeat, or for fire, waits until every key is released so one press
	    		// triggers one action.
	    		drawDialog(true, false);
	    		Thread.sleep(Settings.delay / 2);
	    	}
	    }
		
		//ждем нажатия
		while(true) {
			
			// Idle polling keeps calling drawDialog, which also advances the status line and
			// notices converter failure.
			drawDialog(true, false);
			Thread.sleep(Settings.delay / 2);
			//если нажали
			if(Screen.keyCode != 0) {
				
				// Unlocks input so the fire handler in open accepts this press.
				Settings.inputLocked = false;
				
				return;
				
			}
			
			// Any poll with no key pressed ends an auto-repeat run, so the next held key starts
			// with the longer initial wait again.
			Settings.repeatStarted = false;
			
		}
		
	}
	
	/**
	 * Puts the icon into status-bar slot 3 and reports success only through the error flag, which
	 * open checks right after.
	 */
	private static final void loadIcon() {
		
		try {
			
			//берем иконку из ресурсов
			StatusBarThread.icons[3] = MultiME.createImage("/Centurion/wc/icon.png",
								"Centurion.wc.m");
			
			Converto.error = false;
			
		}
		
		//если не взяли - ошибка
		catch(Exception loadError) {
			Converto.error = true;
		}
    	
	}
	
	/**
	 * Repaints the whole dialog from the shared fields: header, name or status field, progress
	 * bar, quality row and the two buttons. animate is passed to the header and the focused
	 * button; pressed draws the focused button held down.
	 */
	private static final void drawDialog(boolean animate, boolean pressed) throws Exception {
		
		//поток сообщил об ошибке
		if(converter != null) {
			// A converter state of -1 turns on the error flag, and it stays on until reset.
			if(converter.state == -1){
				Converto.error = true;
			}
		}
		
		//рисуем окошко
		WidgetPainter.drawSunkenPanel(dialogX, dialogY, 
		dialogWidth, dialogHeight);
		
		//заголовок окна
		WidgetPainter.drawGradientHeader(animate, dialogX + 2, dialogY + 1, dialogX + dialogWidth, icon,
				StatusBarThread.iconLabels[3], 
				dialogX + dialogWidth - 2);
		
		//поле для названия файла
		WidgetPainter.drawFocusBox(dialogX + 6, dialogY + Screen.lineHeight + 6, dialogWidth - 11, 
				Screen.lineHeight, true);
		//цвет заливки
		Screen.graphics.setColor(Settings.colors[0][0], 
		        Settings.colors[0][1], Settings.colors[0][2]);
		// Clears the name field before one of the texts below is drawn into it.
		Screen.graphics.fillRect(dialogX + 6, dialogY + Screen.lineHeight + 6, dialogWidth - 11, Screen.lineHeight);
		
		//ошибка
		if(error) {
			TextRenderer.drawString(Screen.graphics, Screen.disabledFont,
					Converto.texts[1], dialogX + 8, dialogY + Screen.lineHeight + 6,
					0, dialogX + (dialogWidth - 12));
		}
		
		//конвертация запущена
		else if(converter != null) {
			
			//идет конвертация - бегущая строка с параметрами
			if(converter.state == 0) {
				
				// Built on every redraw so the sample rate, bitrate and channel values are the
				// ones the converter reports at that moment.
				String status = new StringBuffer().append(Converto.texts[0]).
		        append(". ").append(
		        Converto.texts[7]).
		        append(": ").append(
		        Converto.priority).append(". ").append(Settings.texts[54]).
		        append(": ").append(Converto.sourceName).
		        append(". ").append(Converto.texts[10]).
		        append(" ").append(converter.getSampleRate()).append(" ").append(Converto.texts[3]).
		        append(" . ").append(Converto.texts[11]).append(" ").
		        append(converter.getBitrate()).append(" . ").
		        append(Converto.texts[12]).append(" ").
				append(converter.getChannels()).
				append(" . ").
				toString();
				// Width of the whole status string, used below to tell when it has scrolled
				// completely out of view.
				int statusWidth = TextRenderer.stringWidth(Screen.darkFont,
						status, 0);
				//выводим в рамке
				Screen.graphics.setClip(dialogX + 8, dialogY + Screen.lineHeight + 6,
						dialogWidth - Screen.lineHeight - Screen.lineHeight / 2,
						Screen.lineHeight);
				// Drawn from dialogX + scrollOffset inside a clip narrower than the field, so only
				// the visible part of the moving text shows.
				TextRenderer.drawString(Screen.graphics, Screen.darkFont,
					status, dialogX + Converto.scrollOffset, dialogY +
					Screen.lineHeight + 6, 0, dialogX + dialogWidth - 8);
				// The clip is restored to the full screen because the rest of this method also
				// draws through Screen.graphics.
				Screen.graphics.setClip(0, 0, Screen.width, Screen.height);
				
				//сдвигаем, а когда строка ушла - начинаем заново
				Converto.scrollOffset--;
		    	// Restarts from the right once the text's end has passed the left edge; e.g.
		    	// dialogX 3 and statusWidth 400 restart it when scrollOffset drops below -397.
		    	if(Converto.scrollOffset < dialogX - statusWidth) {
		    		Converto.scrollOffset = dialogWidth;
		    	}
			}
			
			//конвертация завершена
			if(converter.state == 1) {
				// State 1 shows the finished text in place of the status line.
				TextRenderer.drawString(Screen.graphics, Screen.darkFont,
					Converto.texts[6], dialogX + 8, dialogY + Screen.lineHeight + 6,
					0, dialogX + (dialogWidth - 12));
			}
		}
		
		//иначе название мелодии
		else {
			// Before any conversion the field shows the selected file name.
			TextRenderer.drawString(Screen.graphics, Screen.darkFont,
					Converto.sourceName, dialogX + 8, dialogY + Screen.lineHeight + 6,
					0, dialogX + (dialogWidth - 12));
		}
		
		//рисуем прогресс
		if(!error & converter != null) {
			// Progress is drawn from the converter's total and done counters only while there is
			// no error.
			WidgetPainter.drawPercentBar(
			dialogX, dialogY, dialogWidth, dialogHeight, dialogY + Screen.lineHeight * 2 + 11, converter.progressTotal, converter.progressDone);
		}
		
		//пустой бар
		else {
			// Total 1 and done 0 draw an empty bar before a start or after an error.
			WidgetPainter.drawPercentBar(
			dialogX, dialogY, dialogWidth, dialogHeight, dialogY + Screen.lineHeight * 2 + 11, 1, 0);
		}
		
		//запоминаем цвета
		int savedRed = Settings.colors[11][0];
		int savedGreen = Settings.colors[11][1];
		int savedBlue = Settings.colors[11][2];
		
		//во время конвертации выбор качества неактивен
		if(converter != null) {
			
			// During a conversion, colors[11] is replaced by colors[13] so the radio dots drawn
			// next use the inactive color; the saved values are written back after the dots, since
			// Settings.colors is shared with the rest of the program.
			WidgetPainter.drawFramedText(
					dialogX + 6, dialogY + Screen.lineHeight * 3 + 12 + Screen.lineHeight / 2,
					dialogWidth - 12, Screen.lineHeight * 2 + Screen.lineHeight / 5,
					Converto.texts[4], false);
			
			//цвет как неактивный
			Settings.colors[11][0] = 
		        Settings.colors[13][0];
			
			Settings.colors[11][1] = 
		        Settings.colors[13][1];
			
			Settings.colors[11][2] = 
		        Settings.colors[13][2];
		}
		
		else {
			WidgetPainter.drawFramedText(
					dialogX + 6, dialogY + Screen.lineHeight * 3 + 12 + Screen.lineHeight / 2,
					dialogWidth - 12, Screen.lineHeight * 2 + Screen.lineHeight / 5,
					Converto.texts[4], true);
		}
		
		//ширина надписи "8 КГц"
		int labelWidth = TextRenderer.stringWidth(Screen.disabledFont,
				new StringBuffer().append("8 ").append(Converto.texts[3]).toString(), 1);
		
		//выбрано 8
		if(Converto.quality == 0) {
			
			// labelWidth shifts the second dot and its label right by the width of the first
			// label; e.g. lineHeight 12 and labelWidth 30 put the second dot at dialogX + 14 + 24
			// + 30 = dialogX + 68.
			WidgetPainter.drawRadioDot(1,
					dialogX + 6 + 8, dialogY + Screen.lineHeight * 4 +
					11 + 4, true);
			
			WidgetPainter.drawRadioDot(1,
					dialogX + 6 + 8 + Screen.lineHeight * 2 + labelWidth,
					dialogY + Screen.lineHeight * 4 + 11 + 4, false);
		}
		
		//выбрано 16
		else {
			
			WidgetPainter.drawRadioDot(1,
					dialogX + 6 + 8, dialogY + Screen.lineHeight * 4 + 11 + 4,
					false);
	
			WidgetPainter.drawRadioDot(1,
					dialogX + 6 + 8 + Screen.lineHeight * 2 + labelWidth,
					dialogY + Screen.lineHeight * 4 + 11 + 4, true);
		}
		
		//возвращаем цвета
		Settings.colors[11][0] = savedRed;
		Settings.colors[11][1] = savedGreen;
		Settings.colors[11][2] = savedBlue;
		
		//надписи неактивным шрифтом
		if(converter != null) {
			
			// Both labels are drawn in the disabled font while a conversion exists, matching the
			// inactive radio dots.
			TextRenderer.drawString(Screen.graphics,
					Screen.disabledFont, new StringBuffer().append("8 ").append(Converto.texts[3]).toString(),
					dialogX + 18 + Screen.lineHeight, dialogY + Screen.lineHeight * 4 + 15,
					0, dialogX + (dialogWidth - 6));
			
			TextRenderer.drawString(Screen.graphics,
					Screen.disabledFont, new StringBuffer().append("16 ").append(Converto.texts[3]).toString(),
					dialogX + 18 + Screen.lineHeight * 3 + labelWidth,
					dialogY + Screen.lineHeight * 4 + 15, 0, dialogX + (dialogWidth - 6));
		}
		
		//надписи обычным шрифтом
		else {
			
			TextRenderer.drawString(Screen.graphics,
					Screen.darkFont, new StringBuffer().append("8 ").append(Converto.texts[3]).toString(),
					dialogX + 18 + Screen.lineHeight, dialogY + Screen.lineHeight * 4 + 15,
					0, dialogX + (dialogWidth - 6));
			
			TextRenderer.drawString(Screen.graphics,
					Screen.darkFont, new StringBuffer().append("16 ").append(Converto.texts[3]).toString(),
					dialogX + 18 + Screen.lineHeight * 3 + labelWidth,
					dialogY + Screen.lineHeight * 4 + 15, 0, dialogX + (dialogWidth - 6));
		}
		
		//надпись на кнопке
		String buttonText;
		
		// The same button shows texts[5] before a start and texts[2] afterwards; pressing it after
		// a start minimizes the dialog.
		if(converter == null) {
			buttonText = Converto.texts[5];
		}
										
		else {
			buttonText = Converto.texts[2];
		}
										
		//фокус на кнопках
		if(focus > 1) {
			
			// Only the focused button receives pressed and animate; the other is always drawn
			// idle.
			if(focus == 2) {
				
				WidgetPainter.drawArrowButton(
						buttonText,
						dialogX, dialogY, dialogWidth, dialogHeight, 
						pressed, animate);
				
				WidgetPainter.drawOptionBox(
						Settings.texts[2], 
						dialogX, dialogY, dialogWidth, dialogHeight, 
						false, false);
			}
			
			else {
				
				WidgetPainter.drawArrowButton(
						buttonText,
						dialogX, dialogY, dialogWidth, dialogHeight, 
						false, false);
				
				WidgetPainter.drawOptionBox(
						Settings.texts[2], 
						dialogX, dialogY, dialogWidth, dialogHeight, 
						pressed, animate);
			}
		}
		
		//фокус на выборе качества
		else {
			
			//выбрано 8
			if(focus == 0) {
				
				// The focus frame and the image from Settings.icons[5] mark the focused quality
				// option, and both buttons are drawn idle.
				WidgetPainter.drawFrameRect(
						dialogX + 9 + 6, dialogY + Screen.lineHeight * 4 + 11 + 5, 
						Screen.lineHeight - 2, Screen.lineHeight - 2);
				
				Screen.graphics.drawImage(
						Settings.icons[5], 
						dialogX + 13 + 6, dialogY + Screen.lineHeight * 4 + 11 + 7, 
						Graphics.TOP | Graphics.LEFT);
			}
			
			//выбрано 16
			else {
					
				WidgetPainter.drawFrameRect(dialogX + 9 + 6 + 
			            Screen.lineHeight * 2 + labelWidth,
							dialogY + Screen.lineHeight * 4 + 11 + 5,
							Screen.lineHeight - 2, Screen.lineHeight - 2);
			    
				Screen.graphics.drawImage(Settings.icons[5],
						dialogX + 13 + 6 + Screen.lineHeight * 2 +
							labelWidth, dialogY + Screen.lineHeight * 4 + 11 + 7, 
								Graphics.TOP | Graphics.LEFT);
			}
				
			WidgetPainter.drawArrowButton(
					buttonText,
					dialogX, dialogY, dialogWidth, dialogHeight, 
					false, false);
				
			WidgetPainter.drawOptionBox(
					Settings.texts[2], 
					dialogX, dialogY, dialogWidth, dialogHeight, 
					false, false);
		}
		
		// Nothing reaches the display until this repaint.
		WidgetPainter.repaintScreen();
		
	}
	
	/**
	 * Picks a .wav name under currentPath that does not exist yet by appending underscores,
	 * creates that file, and reports failure through error.
	 */
	private static final void prepareTargetFile() throws Exception {
		
		int attempt = 0;
		//расширение
		String extension = ".wav";
		//подбираем имя, которого еще нет
		while(true) {
			
			boolean exists;
			
			// storageMode 1 checks existence through the JSR-75 helper, any other mode through the
			// other file helper; creation below follows the same split.
			if(Settings.storageMode == 1 ) {
				exists = Jsr75FileUtil.exists(
						new StringBuffer().append(
		        		Settings.currentPath).append(
		        		Converto.targetName).append(extension).
		        		toString());
			}
			
			else {
				exists = SiemensFileUtil.fileExists(
						new StringBuffer().append(
		        		Settings.currentPath).append(
		        		Converto.targetName).append(extension).
		        		toString());
			}
			
			//если не существует - имя найдено
			if(!exists) {
				// Example: if song.wav exists, song_.wav is tried next, then song__.wav, until a
				// free name is found.
				break;
			}
			
			//иначе добавляем подчеркивание
			Converto.targetName = new StringBuffer().append(
			Converto.targetName).append("_").toString();
		}
		
		//добавляем расширение
		Converto.targetName = new StringBuffer().append(
		Converto.targetName).append(extension).toString();
		
		// targetName now includes the extension, and open builds the converter's target path from
		// it.
		boolean created;
			
		if(Settings.storageMode == 1 ) {
			created = Jsr75FileUtil.create(
					new StringBuffer().append(
	        		Settings.currentPath).append(
	        		Converto.targetName).
	        		toString());
		}
		
		else {
			created = SiemensFileUtil.createFile(
					new StringBuffer().append(
	        		Settings.currentPath).append(
	        		Converto.targetName).
	        		toString());
		}
		
		//файл не создался
		Converto.error = false;
		// error is cleared first so a failure from an earlier attempt does not block this one.
		if(!created) {
			Converto.error = true;
		}
		
	}
	
	/**
	 * Modal prompt for the thread priority; it starts with the button focused and the current
	 * priority as text, and it returns only when fire is pressed.
	 */
	private static final void askPriority() throws Exception {
		
		//размеры окна по ширине сообщения
		int textWidth = TextRenderer.stringWidth(
		Screen.darkFont, Converto.texts[9], 1);
		// The box width follows the width of texts[9] plus one lineHeight, capped below the screen
		// width; e.g. text width 150 and lineHeight 12 on a 176-pixel screen give 162, so boxX =
		// 7.
		int boxWidth = textWidth + Screen.lineHeight;
		
		if(boxWidth >= Screen.width) {
			boxWidth = Screen.width - Screen.lineHeight;
		}
		int boxHeight = Screen.lineHeight * 5;
		int boxX = (Screen.width - boxWidth) / 2;
		int boxY = (Screen.height - boxHeight) / 2;
		
		//1 - фокус на кнопке, 0 - ввод значения
		int buttonFocused = 1;
		//первый проход цикла
		boolean firstPass = true;
		
		String text = (new StringBuffer())
		.append("")
        .append(Converto.priority).toString();
		
		//сохраняем режим ввода
		int savedMode = Settings.inputMode;
		// inputMode is set to 2 during the prompt and restored to the saved value when fire
		// confirms.
		Settings.inputMode = 2;
		
		while(true) {
			
			//кнопка вверх - переходим к вводу
			if((Screen.keyCode == Settings.keyUp | 
				Screen.keyCode == 50) 
				& 
				buttonFocused == 1
				) {
				// Up moves focus to the value field, which is edited on this same pass.
				buttonFocused = 0;
			}
			
			//кнопка выбора - подтверждаем
			if((Screen.keyCode == Settings.keyFire | 
					Screen.keyCode == 53)
					&
					!firstPass
					) {
				
				// firstPass keeps the fire press that started the conversion from confirming at
				// once; a later fire draws the pressed button, waits and returns.
				drawPriorityDialog(boxX, boxY, boxWidth, boxHeight,
						text, buttonFocused, true);
				Thread.sleep(Settings.delay * 4);
				//возвращаем режим ввода
				Settings.inputMode = savedMode;
				return;
			}
			
			drawPriorityDialog(boxX, boxY, boxWidth, boxHeight,
					text, buttonFocused, false);
			//ввод значения
			if(buttonFocused == 0) {
				
				// Editing blocks inside editText, which returns the new text.
				text = WidgetPainter.editText(text, boxX + 6,
				boxY + (Screen.lineHeight + 3) * 2, Screen.lineHeight * 3, 1, false);
				
				try {
					// Non-numeric input falls back to 1, and the value is clamped to 1..10; each
					// correction also rewrites text so the field shows the stored value.
					priority = Integer.parseInt(
					text);
				}
				
				//не число - ставим 1
				catch(Exception parseError) {
					priority = 1;
					text = new StringBuffer()
					.append("")
			        .append(priority).toString();
				}
				
				//меньше 1 - ставим 1
				if(priority < 1) {
					priority = 1;
					text = new StringBuffer()
					.append("")
			        .append(priority).toString();
				}
				
				//больше 10 - ставим 10
				if(priority > 10) {
					priority = 10;
					text = new StringBuffer()
					.append("")
			        .append(priority).toString();
				}
				
				// After editing, focus goes back to the button, so the next fire confirms.
				buttonFocused = 1;
				drawPriorityDialog(boxX, boxY, boxWidth, boxHeight,
				text, 1, false);
			}
			
			// Waits for the next key before another pass; from then on a fire press is accepted.
			Settings.waitForKey();
			firstPass = false;
	    			
		}
		
	}
	
	/**
	 * Draws the priority box with its header, the hint, the value field holding text and the
	 * confirm button, which is highlighted and can be drawn pressed only when buttonFocused is 1.
	 */
	private static final void drawPriorityDialog(int x, int y,
		int width, int height, String text, int buttonFocused, boolean pressed) throws Exception {
		
		//окно
		WidgetPainter.drawSunkenPanel(x, y, 
				width, height);
		
		//заголовок
		WidgetPainter.drawGradientHeader(true, x + 2, 
				y, x + width - 1, null,
				Converto.texts[7],
				x + (width - Screen.lineHeight));
		
		//подсказка
		TextRenderer.drawString(Screen.graphics, Screen.darkFont,
				new StringBuffer().append(Converto.texts[8]).append(" (1-9)").toString(),
				x + 4, y + Screen.lineHeight + 2,
				0, x + width - 6);
		
		//установка цвета
		Screen.graphics.setColor(Settings.colors[0][0], 
		        Settings.colors[0][1], Settings.colors[0][2]);
		//поле ввода
		Screen.graphics.fillRect(x + 6, y +
		(Screen.lineHeight + 3) * 2, Screen.lineHeight * 3, Screen.lineHeight);
		//значение
		TextRenderer.drawString(Screen.graphics, Screen.darkFont,
				text, x + 8, y + (Screen.lineHeight + 3) * 2,
				0, x + Screen.lineHeight * 2);
		
		//рамка поля ввода
		WidgetPainter.drawFocusBox(x + 6, y + (Screen.lineHeight + 3) * 2,
				Screen.lineHeight * 3, Screen.lineHeight, true);
		
		//кнопка в фокусе
		if(buttonFocused == 1) {
			WidgetPainter.drawOptionBox(Settings.texts[6],
					x, y, width, height, pressed, true);
		}
		
		else {
			WidgetPainter.drawOptionBox(Settings.texts[6],
					x, y, width, height, false, false);
		}
		
		// Nothing reaches the display until this repaint.
		WidgetPainter.repaintScreen();
			
	}
	
	/**
	 * Returns the help shown for key 1: language 1 gets the first text, any other value the
	 * second.
	 */
	private static final String getHelpText() {
		
		//русская версия
		if(Settings.language == 1) {
			
			return
					"Приложение (Converto) предназначено для конвертации мелодий из формата MP3 в формат "
					+ "WAV. Имеет возможность выбора качества конвертации WAV мелодий (8 и 16Кгц). Для "
					+ "владельцев телефонов Siemens серии x65-75 рекомендуется выбирать качество 8КГц,"
					+ "поскольку качество 16КГц данного формата не поддерживается вашими телефонами. "
					+ "Конвертация,как правило,процедура ресурсоемкая и долговременная,поэтому не стоит ждать"
					+ " мгновенных результатов. Перед тем,как запустить процесс программа предложит вам "
					+ "установить (Приоритет). Что это такое? Допустим,вы имеете не совсем мощный телефон и,"
					+ "что бы,после запуска конвертации,конвертор не тормозил вашу систему и дал вам "
					+ "возможность выполнять еще какие-то действия,для этого и предназначена установка "
					+ "приоритета. Его можно задавать значениями от 1 до 9 и чем выше цифра,тем быстрее "
					+ "ваша мелодия превратится из MP3 в WAV,и тем больше приложение будет расходовать "
					+ "мощность вашего процессора. Для телефонов Siemens серии x65-75 рекомендуется "
					+ "выставлять приоритет не выше 3,а для более мощных телефонов по усмотрению. "
					+ "  Kestrel.";
			
		}
		
		//английская
		else {
			
			return
					"The appendix (Converto) is intended for converting of melodies from format MP3 in "
					+ "format WAV. Has possibility of a choice of quality of converting WAV of melodies "
					+ "(8 and 16KHz). For owners of phones Siemens of a series x65-75 it is recommended "
					+ "to choose quality 8KHz as quality 16KHz the given format is not supported by your "
					+ "phones. Converting, as a rule, procedure long-term, therefore it is not necessary "
					+ "to wait for instant results. Before starting process the program will suggest you "
					+ "to establish (Priority). What is it? we Will admit, you have not absolutely powerful "
					+ "phone and, what, after converting start, the converter did not brake your system "
					+ "and has given the chance to you to carry out still any actions, for this purpose "
					+ "and priority installation is intended. It can be set values from 1 to 9 and the "
					+ "above the figure, the faster your melody will turn from MP3 in WAV, and the more "
					+ "appendix will spend capacity of your processor. For series phones Siemens x65-75 "
					+ "it is recommended to expose a priority not above 3, and for more powerful phones "
					+ "at discretion.   Kestrel.";
		}
		
	}
	
	/**
	 * Closes the dialog for good: it saves the current quality and priority, asks a running
	 * converter to stop, and clears every field and status-bar slot 3.
	 */
	public static final void reset() throws Exception {
		
		//сохранить настройки
		saveSettings();
		
		//останавливаем конвертацию
		if(converter != null) {
        	// Stopping is only requested through this flag, and the sleep that follows gives the
        	// thread one delay before the reference is dropped.
        	converter.stopRequested = true;
        }
		
        Thread.sleep(Settings.delay);
		
        converter = null;
        icon = null;
        sourceName = null;
        targetName = null;
        texts = null;
        
        dialogX = 0;
        dialogY = 0;
        dialogWidth = 0;
        dialogHeight = 0;
        error = false;
        focus = 0;
        quality = 0;
        priority = 0;
        scrollOffset = 0;
        
        //убираем из строки задач
        StatusBarThread.activeSlots[3] = false;
        // Clearing slot 3 removes the entry shown in the status bar during open and after
        // minimizing.
        StatusBarThread.slotInverted[3] = false;
	    StatusBarThread.icons[3] = null;
	    StatusBarThread.iconLabels[3] = null;
        
        System.gc();
		return;
	}
	
	//Имя хранилища: Settings_ + имя приложения
	private static final boolean saveSettings() {
		//при ошибке возвращаем - не сохранилось
		try {
			//поток для записи значений
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// The record holds two ints, quality then priority, 8 bytes in all; loadSettings reads
			// them in the same order.
			DataOutputStream data;
			(data = new DataOutputStream(output)).writeInt(quality);
			//записываем значения
			data.writeInt(priority);
			//закрываем поток
			data.close();
			//конвертируем в массив байтов
			byte[] bytes = output.toByteArray();
			//открываем хранилище (если его нет - создаем)
			RecordStore store;
			// The store is named Settings_ plus wcAppName and is created if missing; record 1 is
			// overwritten when any record exists, otherwise the first record is added.
			if((store = MultiME.openRecordStore(new StringBuffer().append("Settings_").append(Settings.wcAppName).toString(),
			true, "Centurion.wc.m")).getNumRecords() > 0) {
				//перезаписываем настройки
                store.setRecord(1, bytes, 0, bytes.length);
            } else {
            	//добавляем настройки
                store.addRecord(bytes, 0, bytes.length);
            }
			//закрываем хранилище
            store.closeRecordStore();
            // Returns false on any exception; reset ignores the result.
            return true;
        } catch (Exception saveError) {
        	return false;
        }
    }
	
	/**
	 * Reads quality and priority back from record 1 of the same store; a missing record or short
	 * data throws, and false makes open fall back to the defaults.
	 */
	private static final boolean loadSettings() {
    	//при ошибке возвращаем - не считалось
        try {
        	byte[] record;
        	//открываем хранилище
            RecordStore store;
            // The store is opened with create set to true, so on a first run it is created empty
            // and getRecord(1) then throws.
            record = (store = MultiME.openRecordStore(new StringBuffer().append("Settings_").
            		append(Settings.wcAppName).toString(), true, "Centurion.wc.m")).getRecord(1);
            ByteArrayInputStream input = new ByteArrayInputStream(record);
            //считываем значения
            DataInputStream data;
            quality = (data = new DataInputStream(input)).readInt();
            priority = data.readInt();
            //закрываем поток 
            data.close();
            //закрываем хранилище
            store.closeRecordStore();
            return true;
        } catch (Exception loadError) {
        	return false;
        }
    }
	
	/**
	 * Repeats the steps of the static initializer: reports the class as loaded and clears
	 * converter and icon.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("Centurion.wc.m");
		converter = null;
		icon = null;
	}
	
	/**
	 * Zeroes the same fields as reset, but without saving settings, stopping a converter or
	 * touching the status bar.
	 */
	public static void staticSuperCleaningRoutine() {
		converter = null;
		icon = null;
		texts = null;
		sourceName = null;
		targetName = null;
		dialogX = 0;
		dialogY = 0;
		dialogWidth = 0;
		dialogHeight = 0;
		focus = 0;
		quality = 0;
		priority = 0;
		scrollOffset = 0;
		error = false;
	}
		
}
