/*
 * Sets up the file manager's global state at launch: stored settings (or defaults), optional
 * bundled modules, colour schemes, fonts, texts, icons and list layout, all written into static
 * fields of Settings and Screen. init reads settings and ends with loadColorScheme, which parses
 * both bundled scheme files and fills Settings.colors through applyColors. loadFonts reads colour
 * rows 11 to 13, and loadTexts copies schemeNames, so both need loadColorScheme to have run first.
 * loadIcons and initLayoutMetrics size things by Screen.lineHeight, which must already be set.
 */
package Centurion.fm;

import Centurion.CenturionMidlet;
import Centurion.lib.ImageUtil;
import Centurion.lib.TextRenderer;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class Startup {
	
	static {
		// Runs once when the class is initialised; staticClinitSuperClone repeats the same
		// registration call.
		MultiME.classLoaded("Centurion.fm.g");
	}
	
	/**
	 * When SettingsStore.loadSettings reports false, every default below is applied; otherwise the
	 * stored values are kept. The resource checks and loadColorScheme run in both cases.
	 */
	public static final void init() throws Exception {
		if (!SettingsStore.loadSettings()) {
			Settings.promptEnabled = true;
			Settings.language = 1;
			Settings.menuIndex = 0;
			// Chooses by pixel area, for example 176x132 gives exactly 23232, which is not
			// greater, so fontSize becomes 1, while 176x208 gives 36608 and fontSize 2.
			if (Screen.width * Screen.height > 23232) Settings.fontSize = 2; else Settings.fontSize = 1;
			Settings.schemeIndex = 1;
			Settings.currentPath = new String("");
			Settings.customPath = new String("");
			Settings.pageSize = 9;
			Settings.scrollOffset = 0;
			Settings.selectedIndex = 0;
			Settings.captureEnabled = false;
			Settings.focusIndex = 0;
			
		}
		// The prompt is switched off whenever its picture is absent, even if stored settings had
		// it enabled.
		if (!Settings.resourceExists("/Centurion/promt/pic_promt.png")) {
			Settings.promptEnabled = false;
		}
		// For each of the sp, iv, vp and wc folders, an icon.png means the module is present, and
		// the first line of its manifest.mfc becomes its name; an absent folder leaves that name
		// field unchanged.
		if (Settings.resourceExists("/Centurion/sp/icon.png")) {
			Settings.spAppName = TextRenderer.readLines("/Centurion/sp/manifest.mfc", 1)[0];
		}
		if (Settings.resourceExists("/Centurion/iv/icon.png")) {
			Settings.ivAppName = TextRenderer.readLines("/Centurion/iv/manifest.mfc", 1)[0];
		}

		if (Settings.resourceExists("/Centurion/vp/icon.png")) {
			Settings.vpAppName = TextRenderer.readLines("/Centurion/vp/manifest.mfc", 1)[0];
		}
		
		if (Settings.resourceExists("/Centurion/wc/icon.png")) {
			Settings.wcAppName = TextRenderer.readLines("/Centurion/wc/manifest.mfc", 1)[0];
		}
		
		loadColorScheme();
	}
	
	/**
	 * Does not load fonts. loadTexts needs schemeNames, so loadColorScheme must have run before
	 * this.
	 */
	public static final void loadAll() throws Exception {
		loadIcons();
		loadTexts();
		initLayout();
	}
	
	public static final void loadFonts() throws Exception {
		// fontSize 1 selects the f1 image and data files and any other value selects f2. The three
		// fonts share those files and differ only in the colour triple taken from Settings.colors
		// rows 11, 12 and 13.
		if (Settings.fontSize == 1) {
			Screen.darkFont   = TextRenderer.loadFont("/Centurion/res/f/f1.png", "/Centurion/res/f/1.dat", true, 0, 0, 0, Settings.colors[11][0], Settings.colors[11][1], Settings.colors[11][2]);
			Screen.lightFont = TextRenderer.loadFont("/Centurion/res/f/f1.png", "/Centurion/res/f/1.dat", true, 0, 0, 0, Settings.colors[12][0], Settings.colors[12][1], Settings.colors[12][2]);
			Screen.disabledFont = TextRenderer.loadFont("/Centurion/res/f/f1.png", "/Centurion/res/f/1.dat", true, 0, 0, 0, Settings.colors[13][0], Settings.colors[13][1], Settings.colors[13][2]);
		} else {
			Screen.darkFont   = TextRenderer.loadFont("/Centurion/res/f/f2.png", "/Centurion/res/f/2.dat", true, 0, 0, 0, Settings.colors[11][0], Settings.colors[11][1], Settings.colors[11][2]);
			Screen.lightFont = TextRenderer.loadFont("/Centurion/res/f/f2.png", "/Centurion/res/f/2.dat", true, 0, 0, 0, Settings.colors[12][0], Settings.colors[12][1], Settings.colors[12][2]);
			Screen.disabledFont = TextRenderer.loadFont("/Centurion/res/f/f2.png", "/Centurion/res/f/2.dat", true, 0, 0, 0, Settings.colors[13][0], Settings.colors[13][1], Settings.colors[13][2]);
		}
	}
	
	public static final void loadTexts() throws Exception {
		// Language 1 reads 1.txt and any other value reads 2.txt, asking for 109 lines in each
		// case.
		if (Settings.language == 1) {
			Settings.texts = TextRenderer.readLines("/Centurion/res/t/1.txt", 109);
		} else {
			Settings.texts = TextRenderer.readLines("/Centurion/res/t/2.txt", 109);
		}
		// Entries 16 and 17 are replaced by the names parsed from the two scheme files; with
		// schemeNames still null these lines throw NullPointerException.
		Settings.texts[16] = schemeNames[0];
		Settings.texts[17] = schemeNames[1];
	}
	
	public static final void loadIcons() {
		try {
			Image image     = MultiME.createImage("/Centurion/res/i/icons.png", "Centurion.fm.g");
			Settings.icons  = new Image[22];
			// Index 0 comes from a separate image, scaled to a square of lineHeight.
			Settings.icons[0]  = MultiME.createImage("/Centurion/res/i/icon.png", "Centurion.fm.g");
			Settings.icons[0]  = ImageUtil.scale(Settings.icons[0], Screen.lineHeight, Screen.lineHeight);
			// Icons 1 to 6 are cut from the strip at their native 16 pixel height; widths vary, so
			// each crop's x offset is the previous offset plus width, for example 64 + 8 = 72 for
			// icon 6.
			Settings.icons[1]  = ImageUtil.crop(image,  0, 0, 16, 16);
			Settings.icons[2]  = ImageUtil.crop(image, 16, 0, 16, 16);
			Settings.icons[3]  = ImageUtil.crop(image, 32, 0, 16, 16);
			Settings.icons[4]  = ImageUtil.crop(image, 48, 0, 16, 16);
			Settings.icons[5]  = ImageUtil.crop(image, 64, 0,  8, 16);
			Settings.icons[6]  = ImageUtil.crop(image, 72, 0,  9, 16);
			Settings.icons[7]  = ImageUtil.crop(image, 81, 0,  8, 16);
			// Icons 7 to 9 keep their cropped widths (8, 8, 12) but are stretched to the line
			// height.
			Settings.icons[7]  = ImageUtil.scale(Settings.icons[7], 8, Screen.lineHeight);
			Settings.icons[8]  = ImageUtil.crop(image, 89, 0,  8, 16);
			Settings.icons[8]  = ImageUtil.scale(Settings.icons[8], 8, Screen.lineHeight);
			Settings.icons[9]  = ImageUtil.crop(image, 97, 0, 12, 16);
			Settings.icons[9]  = ImageUtil.scale(Settings.icons[9], 12, Screen.lineHeight);
			// The remaining twelve icons start where icon 9 ends (97 + 12 = 109) and step by 16,
			// so the last one is cut at x = 109 + 11 * 16 = 285.
			int rx0 = 109;
			for (int i = 10; i < 22; i++) {
				Settings.icons[i] = ImageUtil.crop(image, rx0, 0, 16, 16);
				Settings.icons[i] = ImageUtil.scale(Settings.icons[i], Screen.lineHeight, Screen.lineHeight);
				rx0 += 16;
			}
		} catch (Throwable t) {
			// Any Throwable, checked ones included, leaves unchanged, although the method declares
			// none.
			throw sneakyThrow(t);
		}
	}
	
	public static final void initLayout() {
		initLayoutMetrics();
	}
	
	public static final void initLayoutMetrics() {
		// Rows that fit between the reserved bands above and below the list, each row taking
		// lineHeight + 2. For example, height 176 and lineHeight 14 give (176 - 28 - 10 - 73) / 16
		// = 65 / 16 = 4 rows, with integer division dropping the remainder.
		Settings.visibleRows = (Screen.height - Screen.lineHeight * 2 - 10 - (Screen.lineHeight * 2 + 45)) / (Screen.lineHeight + 2);
		Settings.scrollTop   = 0;
		Settings.scrollPos   = 0;
		Settings.statusLine  = new String("");
		// Room for 99 entries of two ints each; entryCount 0 marks the table empty.
		Settings.entries     = new int[99][2];
		Settings.entryCount  = 0;
		Settings.refreshNeeded = false;
	}
	
	/**
	 * Names of the two bundled schemes, in file order; filled by loadColorScheme.
	 */
	public static String[] schemeNames;
	/**
	 * Written by parseScheme with the name line of the scheme most recently parsed.
	 */
	public static String schemeName;
	/**
	 * parseScheme clears this on entry and sets it only after reading exactly 45 numbers.
	 */
	public static boolean schemeValid = true;
	
	public static final void loadColorScheme() {
		try {
			schemeNames = new String[2];
			InputStream inputstream = MultiME.getResourceAsStream("/Centurion/res/d/1.csc".getClass(),
											                      "/Centurion/res/d/1.csc",
											                      "Centurion.fm.g");
			int[] scheme1 = Startup.parseScheme(inputstream);
			// Copied right after each parse, because the next parseScheme call overwrites
			// schemeName.
			schemeNames[0] = schemeName;
			inputstream = MultiME.getResourceAsStream("/Centurion/res/d/2.csc".getClass(),
													  "/Centurion/res/d/2.csc",
													  "Centurion.fm.g");
			int[] scheme2 = Startup.parseScheme(inputstream);
			inputstream.close();
			// At this point the flag holds the second file's result only, since parseScheme resets
			// it on every call.
			if (!schemeValid) CenturionMidlet.instance.destroyApp(true);
			schemeNames[1] = schemeName;
			int[] values = null;
			// schemeIndex 1 and 2 pick a bundled scheme; any other value takes 45 colour values
			// from SettingsStore.loadColors.
			if (Settings.schemeIndex == 1) values = scheme1; else
			if (Settings.schemeIndex == 2) values = scheme2; else
			    							   values = SettingsStore.loadColors(new int[45]);
			Startup.applyColors(values);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	public static final void applyColors(int[] is) {
		// Fills 15 rows of RGB triples in row-major order, so row r takes is[3r..3r+2]; for
		// example row 11 reads is[33], is[34], is[35]. An array shorter than 45 throws
		// ArrayIndexOutOfBoundsException.
		Settings.colors = new int[15][3];
		int k = 0;
		for (int i = 0; i < 15; i++) {
			for (int j = 0; j < 3; j++) {
				Settings.colors[i][j] = is[k];
				k++;
			}
		}
	}
	
	// Scheme file: "Centurion" line, "Color sheme" line, scheme name line, then 45 numbers
	// separated by spaces or line breaks. schemeValid is set only if exactly 45 were read.
	public static final int[] parseScheme(InputStream inputstream) throws Exception {
		String s = new String("");
		// Every early return below hands back the zero-filled array with the flag still false.
		schemeValid = false;
		int[] settings = new int[45];
		int i;
		// Reads bytes up to a carriage return (13) or end of stream, one byte per char. The check
		// uses endsWith, so bytes before the expected word are tolerated.
		do {
			i = inputstream.read();
			if (i == 13 | i == -1) break;
			s = new String(new StringBuffer().append(s).append((char) i).toString());
		} while (true);
		if (!s.endsWith("Centurion")) return settings;
		// Skips the byte after the carriage return, taken to be the line feed.
		inputstream.read();
		s = "";
		do {
			i = inputstream.read();
			if (i == 13 | i == -1) break;
			s = new String(new StringBuffer().append(s).append((char) i).toString());
		} while (true);
		if (!s.endsWith("Color sheme")) return settings;
		inputstream.read();
		s = "";
		// The third line is the scheme name; it is stored only once its carriage return is
		// reached, so a stream ending inside it leaves schemeName unchanged.
		do {
			i = inputstream.read();
			if (i == -1) break;
			if (i == 13) {
				inputstream.read();
				schemeName = s;
				s = "";
				int k = 0;
				// Each space or carriage return ends a token parsed with Integer.parseInt. An
				// empty token, such as two adjacent spaces, throws NumberFormatException. A token
				// still pending at end of stream is dropped, so "1 2 3" with no trailing separator
				// yields only two values.
				while (true) {
					i = inputstream.read();
					if (i == -1) break;
					if (i == 13) {
						inputstream.read();
						settings[k] = Integer.parseInt(s);
						k++;
						s = "";
						continue;
					}
					if (i == 32) {
						settings[k] = Integer.parseInt(s);
						k++;
						s = "";
						continue;
					}
					s = new String(new StringBuffer().append(s).append((char) i).toString());
				}
				// Fewer than 45 values returns what was read, zeros after it, with the flag false.
				if (k != 45) return settings;
				schemeValid = true;
				return settings;
			}
			s = new String(new StringBuffer().append(s).append((char) i).toString());
		} while (true);
		return settings;
	}
	
	   public static final String getAboutText() {
	   	// Language 1 gets the first text; any other value gets the second.
	   	if (Settings.language == 1) return "Centurion-в Римской армии командир небольшого воинского подразделения (центурии).В данном случае это довольно мощный файловый менеджер для телефонов с файловой системой JSR-75,а также телефонов Siemens (X65-75),с разрешением экрана от (128x128) и выше.Программа имеет необычный и очень удобный интерфейс,схожий с интерфейсом Windows,а также многозадачность приложений,сменные шрифты,цветовые схемы,заставки и приложения.Цветовые схемы могут быть открыты и использованы непосредственно из файловой системы телефона.Для того,чтобы сменить заставку,шрифт или приложение,нужно распаковать программу любым Zip-архиватором и заменить:для заставки-папку [promt],для шрифтов-папку [res],для приложений-папки [sp],[iv].А также,если,вдруг,вас не устраивает заставка или какое-либо приложение(или просто не хватает памяти) можете удалить из программы соответствующие папки.Программа умеет работать с архивами,распаковка:(ZIP,RAR,TAR,TAR.GZ,GZ),упаковка:(ZIP,TAR,TAR.GZ,GZ),есть возможность работы с (JAR) архивами.В этой версии добавлен Интернет загрузчик,теперь появилась возможность скачивать файлы себе в телефон из Интернета,для этого необходимо чтобы в вашем телефоне был настроен соответствующим образом Интернет-прфиль .Также программа имеет приложения Gladius (аудио плеер),Coliseum (просмотрщик изображений) Viso (видео плеер,находится в стадии разработки) и конвертер из (MP3) в (WAV) (Converto).Подробное описание этих приложений вы можете прочесть,открыв их и выбрав курсором кнопку с вопросом,а для (Converto) нажать '1'.Управление: клавиша вызова-захват экрана,данная функция пока находится в стадии разработки и тестирования; '1'и левый софт-выделение;'3'и правый софт-открытие окон;'7'-выход из папки;'9'-очистка памяти;'0'-вернуться к списку дисков,при загрузки файлов из Интернета производит сброс Интернет-трафика(нажать и удерживать пока не произойдет сброс);'*'-выбор языка,а также строчных и заглавных букв;про джойстик и,дублирующие его,цифровые клавиши объяснять не буду.Для воспроизведения одного аудио или графического файла-наведите на него курсор и нажмите среднюю клавишу джойстика.Для воспроизведения нескольких аудио или графических файлов необходимо выделить их,открыть окно (опции) и выбрать подходящее приложение.Всякое изменение программы,ухудшающее ее возможности,запрещено автором!Для желающих внести свой вклад в развитие проекта'Z000000000000','R000000000000'.Все предложения,пожелания,а также просьбы можете отсылать на адрес feedback@mail.example.   JDev.";
	   	return "In the Roman army the commander of small military division (centurio).В the given case is powerful enough file manager for phones with file system JSR-75, and also phones Siemens (X65-75), with the permission of the screen from (128x128) and above. The program has the unusual and very convenient interface similar to interface Windows, and also multitask appendices, replaceable fonts, colour schemes, prompts and appendices. Colour schemes can be opened and used directly from file system of phone. To replace prompt, a font or the appendix, it is necessary to unpack the program any Zip-archiver and substitute:for prompt-folder [promt], for fonts-folders [res], for appendices-folders [sp], [iv].А also if, suddenly, you do not accept prompt or any appendix (or simply there is no memory) can remove from the program corresponding folders. The program is able to work with archives, unpacking: (ZIP, RAR, TAR, TAR.GZ, GZ), packing: (ZIP, TAR, TAR.GZ, GZ), there is a possibility of work with (JAR) archives. In this version the Internet the loader is added, now there was a possibility to download files in phone from Internet, for this purpose is necessary that in your phone the Internet-prfil in appropriate way has been adjusted. Also the program has appendices Gladius (audio a player), Coliseum (a browser of images) and Viso (video the player, is in a working out stage).Amply you can read the description of these appendices, having opened them and having chosen the cursor a window with a question. Management: ' 1'и the left software-allocation; ' 3'и the right software-opening of windows; ' 0 '-return to the list of disks, at loading of files from the Internet makes dump the traffic Internet (to press and keep there will be no yet a dump); ' * a language '-choice, and also lower case and capital letters; about joystic and, duplicating it, digital keys I will not explain. For reproduction of one audio or a graphic file-guide it the cursor also press an average key joystic. For reproduction of several audio or graphic files it is necessary to allocate them, to open a window (options) and to choose the suitable appendix. Any change of the program worsening its possibilities, is forbidden by the author! For interested persons to bring the contribution to development проекта'Z000000000000 ', ' R000000000000 '.All offers, wishes, and also requests can send on feedback@mail.example address. JDev.";
	   }
	
	/**
	 * Repeats the static initialiser's registration and restores the flag's declared default of
	 * true.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("Centurion.fm.g");
		schemeValid = true;
	}
	
	/**
	 * Drops the scheme state; schemeValid is left false, not at its declared default.
	 */
	public static void staticSuperCleaningRoutine() {
		schemeNames = null;
		schemeName = null;
		schemeValid = false;
	}
	
	// Rethrows a checked exception from a method that does not declare it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Generic erasure makes the cast unchecked at run time, so the original object is thrown.
		// The declared return type lets callers write throw sneakyThrow(t), which satisfies the
		// compiler's flow checks.
		throw (T) thrown;
	}
}
