/*
 * Runs a background loop that redraws a status bar along the bottom of Screen.graphics while
 * running is true, pausing Settings.delay * 8 milliseconds between passes. The bar shows the
 * clock, the marked item number when Settings.markedIndex is at least 0, an input-mode label, and
 * up to four task slots. Each slot's icon, label, active and inverted flags live in parallel
 * static arrays indexed 0 to 3. Screen.statusState is set to 1 while a frame is drawn and to 2
 * after it. After each pause, key code -10 or -11 with a capture directory set saves the screen as
 * a BMP file.
 */
package Centurion.fm;

import Centurion.lib.ImageUtil;
import Centurion.lib.TextRenderer;
import Centurion.wc.Converto;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class StatusBarThread extends Thread {
   public static StatusBarThread instance;
   /**
    * Set by the constructor from Settings.disableStatusBar; run skips drawing while it is false
    * but keeps looping.
    */
   public static boolean statusBarEnabled;
   /**
    * Gates the extra marker icon that drawStatusBar places over the slot row.
    */
   public static boolean highlightActive;
   /**
    * Loop condition of run; staticSuperCleaningRoutine sets it false, and the loop ends after its
    * current pass.
    */
   public static boolean running;
   /**
    * icons, iconLabels, activeSlots and slotInverted are parallel arrays of four slots, and only
    * slots with activeSlots set are drawn.
    */
   public static Image[] icons;
   public static String[] iconLabels;
   public static boolean[] activeSlots;
   public static boolean[] slotInverted;
   /**
    * Width computed by the last drawSlots call; drawStatusBar reuses it to place the marker icon.
    */
   public static int slotWidth;

   static {
      MultiME.classLoaded("Centurion.fm.k");
      highlightActive = true;
      running = true;
      icons = new Image[4];
      iconLabels = new String[4];
      activeSlots = new boolean[4];
      slotInverted = new boolean[4];
   }

   /**
    * Reads the setting once, so a later change to Settings.disableStatusBar has no effect until
    * another instance is built.
    */
   public StatusBarThread() {
      if (Settings.disableStatusBar) {
         statusBarEnabled = false;
      } else {
         statusBarEnabled = true;
      }
   }

   public final void run() {
      while(running) {
         if (statusBarEnabled) {
            Screen.statusState = 1;
            drawStatusBar(currentTimeText());
            Screen.statusState = 2;
         }

         sleepFor(Settings.delay * 8);
         // Checked once per pass after the pause, so a capture happens only if Screen.keyCode
         // still holds the key at that moment. The non-short-circuit | and & evaluate every
         // operand.
         if ((Screen.keyCode == -10 | Screen.keyCode == -11) & Settings.captureDir.length() != 0) {
            captureScreen();
         }
      }

   }

   /**
    * Hours below 10 are padded with two spaces and minutes below 10 with a zero, so 7:05 gives "
    * 7:05" and 14:30 gives "14:30". Fields 11 and 12 are Calendar.HOUR_OF_DAY and Calendar.MINUTE.
    */
   public static final String currentTimeText() {
      int hour;
      String text;
      if ((hour = getCalendarField(11)) < 10) {
         text = new String(new StringBuffer().append("  ").append(hour).append(":").toString());
      } else {
         text = new String(new StringBuffer().append(hour).append(":").toString());
      }

      int minute;
      if ((minute = getCalendarField(12)) < 10) {
         text = new String(new StringBuffer().append(text).append("0").append(minute).toString());
      } else {
         text = new String(new StringBuffer().append(text).append(minute).toString());
      }

      return text;
   }

   /**
    * Rounds the current time down to whole seconds and reads the field from a Calendar in the
    * default time zone; synchronized serialises concurrent callers.
    */
   public static final synchronized int getCalendarField(int field) {
      int seconds = (int)(System.currentTimeMillis() / 1000L);
      Calendar calendar;
      (calendar = Calendar.getInstance()).setTime(new Date(seconds * 1000L));
      return calendar.get(field);
   }

   /**
    * Paints into an off-screen image of screen width and lineHeight + 5 pixels, then copies it to
    * the bottom of the screen in one drawImage. The fields are laid out from the right: clock,
    * then the marked number when present, then the input-mode label. The slots start at x = 4.
    */
   public static final void drawStatusBar(String time) {
      Image image = Image.createImage(Screen.width, Screen.lineHeight + 5);
      Graphics graphics = image.getGraphics();
      int width = image.getWidth();
      int height = image.getHeight();
      // Widths are measured on sample text, so the layout does not shift as the digits change.
      int timeWidth = TextRenderer.stringWidth(Screen.disabledFont, "00:00", 1);
      int numberWidth = 0;
      if (Settings.markedIndex > -1) {
         numberWidth = TextRenderer.stringWidth(Screen.disabledFont, "00 ", 0);
      }

      int languageWidth = TextRenderer.stringWidth(Screen.disabledFont, "EN", 1);
      graphics.setColor(Settings.colors[2][0], Settings.colors[2][1], Settings.colors[2][2]);
      // The colour 3 fill is offset by one pixel over the colour 2 fill, leaving a one-pixel
      // colour 2 edge along the top and left.
      graphics.fillRect(0, 0, width, Screen.lineHeight + 5);
      graphics.setColor(Settings.colors[3][0], Settings.colors[3][1], Settings.colors[3][2]);
      graphics.fillRect(1, 1, width, Screen.lineHeight + 5);
      TextRenderer.drawString(graphics, Screen.darkFont, time, width - (timeWidth + 2), 4, 0, width - 1);
      graphics.setColor(Settings.colors[4][0], Settings.colors[4][1], Settings.colors[4][2]);
      // Frames the clock and number area with colour 4 on the top and left and colour 2 on the
      // bottom and right.
      graphics.drawLine(width - 5, height - (Screen.lineHeight + 2), width - (numberWidth + timeWidth + 5), height - (Screen.lineHeight + 2));
      graphics.drawLine(width - (numberWidth + timeWidth + 5), height - (Screen.lineHeight + 2), width - (numberWidth + timeWidth + 5), image.getHeight() - 2);
      graphics.setColor(Settings.colors[2][0], Settings.colors[2][1], Settings.colors[2][2]);
      graphics.drawLine(width - (numberWidth + timeWidth + 5), height - 2, width - 6, height - 2);
      graphics.drawLine(width - 5, height - 2, width - 5, height - (Screen.lineHeight + 2));
      if (Settings.markedIndex > -1) {
         graphics.setColor(Settings.colors[12][0], Settings.colors[12][1], Settings.colors[12][2]);
         graphics.fillRect(width - (numberWidth + timeWidth + 3), height - Screen.lineHeight, numberWidth - 1, Screen.lineHeight - 3);
         // markedIndex is zero-based and shown one-based with two digits: 0 gives "01" and 9 gives
         // "10".
         if (Settings.markedIndex < 9) {
            TextRenderer.drawString(graphics, Screen.disabledFont, new StringBuffer().append("0").append(Settings.markedIndex + 1).toString(), width - (numberWidth + timeWidth + 2), height - (Screen.lineHeight + 1), 0, width - 1);
         } else {
            TextRenderer.drawString(graphics, Screen.disabledFont, new StringBuffer().append("").append(Settings.markedIndex + 1).toString(), width - (numberWidth + timeWidth + 2), height - (Screen.lineHeight + 1), 0, width - 1);
         }
      }

      graphics.setColor(Settings.colors[10][0], Settings.colors[10][1], Settings.colors[10][2]);
      graphics.fillRect(width - (numberWidth + timeWidth + languageWidth + 8), height - Screen.lineHeight, languageWidth, Screen.lineHeight - 2);
      String language = "";
      // Modes 0 to 4 each select a label; any other value leaves the label empty.
      if (Settings.inputMode == 0) {
         language = "EN";
      }

      if (Settings.inputMode == 1) {
         language = "en";
      }

      if (Settings.inputMode == 2) {
         language = "12";
      }

      if (Settings.inputMode == 3) {
         language = "RU";
      }

      if (Settings.inputMode == 4) {
         language = "ru";
      }

      TextRenderer.drawString(graphics, Screen.disabledFont, language, width - (numberWidth + timeWidth + languageWidth + 8), height - (Screen.lineHeight + 1), 0, width - 1);
      int slotCount;
      if ((slotCount = countActiveSlots()) > 0) {
         Graphics slotGraphics = drawSlots(graphics, width, height, slotCount);
         // The marker is drawn when slotOffset is above 4, the active slot count equals the
         // minimized count and highlighting is on. It sits a third of a slot left of the slot's
         // end: slotOffset 6 with slotWidth 60 puts it at x = 4 + 120 - 20 = 104.
         if (Settings.slotOffset > 4 & slotCount == countMinimized() & highlightActive) {
            slotGraphics.drawImage(Settings.icons[5], 4 + slotWidth * (Settings.slotOffset - 4) - slotWidth / 3, height - (Screen.lineHeight + 1), 20);
         }
      }

      // Anchor 20 is Graphics.TOP | Graphics.LEFT.
      Screen.graphics.drawImage(image, 0, Screen.height - (Screen.lineHeight + 5), 20);
   }

   public static final synchronized int countActiveSlots() {
      int count = 0;

      for(int slot = 0; slot < activeSlots.length; ++slot) {
         if (activeSlots[slot]) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Counts the true entries of Settings.minimized; drawStatusBar compares this count with
    * countActiveSlots before drawing the marker.
    */
   public static final int countMinimized() {
      int count = 0;

      for(int item = 0; item < Settings.minimized.length; ++item) {
         if (Settings.minimized[item]) {
            ++count;
         }
      }

      return count;
   }

   // Shares the space left of the language and clock fields among the active slots, at most 80 pixels each.
   public static final Graphics drawSlots(Graphics graphics, int width, int height, int slotCount) {
      if (slotCount > 0) {
         if (Settings.markedIndex == -1) {
            // Reserves the width of sample text covering the language label and clock, plus the
            // number when an item is marked; the rest is shared among the slots.
            slotWidth = TextRenderer.stringWidth(Screen.darkFont, " EN 00:00  ", 1);
         } else {
            slotWidth = TextRenderer.stringWidth(Screen.darkFont, " EN 00 00:00  ", 1);
         }

         slotWidth = width - slotWidth;
         // Width 240 with a 70-pixel reserve and two slots gives 170 / 2 - 4 = 81, which the cap
         // below turns into 80.
         slotWidth = slotWidth / slotCount - 4;
         if (slotWidth > 80) {
            slotWidth = 80;
         }

         int x = 4;
         int y = height - (Screen.lineHeight + 1);

         for(int slot = 0; slot < activeSlots.length; ++slot) {
            if (activeSlots[slot]) {
               drawSlot(graphics, slot, x, y, slotWidth);
               // Slots are packed left to right with a 4-pixel gap, and inactive indexes take no
               // space.
               x = x + slotWidth + 4;
            }
         }
      }

      return graphics;
   }

   /**
    * Fills the slot and draws a one-pixel frame just outside it; slotInverted swaps the colours of
    * the top-left and bottom-right edges. The icon is scaled to a lineHeight square before its
    * label is drawn to its right.
    */
   public static final Graphics drawSlot(Graphics graphics, int index, int x, int y, int width) {
      int height = Screen.lineHeight - 2;
      graphics.setColor(Settings.colors[3][0], Settings.colors[3][1], Settings.colors[3][2]);
      graphics.fillRect(x, y, width, height);
      if (!slotInverted[index]) {
         graphics.setColor(Settings.colors[4][0], Settings.colors[4][1], Settings.colors[4][2]);
      } else {
         graphics.setColor(Settings.colors[2][0], Settings.colors[2][1], Settings.colors[2][2]);
      }

      graphics.drawLine(x - 1, y - 1, x - 1, height + y + 1);
      graphics.drawLine(x - 1, y - 1, width + x + 1, y - 1);
      if (!slotInverted[index]) {
         graphics.setColor(Settings.colors[2][0], Settings.colors[2][1], Settings.colors[2][2]);
      } else {
         graphics.setColor(Settings.colors[4][0], Settings.colors[4][1], Settings.colors[4][2]);
      }

      graphics.drawLine(width + x + 1, y - 1, width + x + 1, height + y + 1);
      graphics.drawLine(width + x + 1, height + y + 1, x - 1, height + y + 1);
      Image icon = ImageUtil.scale(icons[index], Screen.lineHeight, Screen.lineHeight);
      graphics.drawImage(icon, x + 2, y, 20);
      // slot 3 shows the converter's progress in percent while its state is 0
      if (index == 3 & slotInverted[3]) {
         // When slot 3 is inverted and no converter object exists, no text is drawn beside the
         // icon.
         if (Converto.converter != null) {
            if (Converto.converter.state == 0) {
               int percent;
               try {
                  // Integer percent: 37 done of 200 gives 3700 / 200 = 18. A zero progressTotal
                  // throws ArithmeticException and is shown as 0%.
                  percent = 100 * Converto.converter.progressDone / Converto.converter.progressTotal;
               } catch (Exception e) {
                  percent = 0;
               }

               TextRenderer.drawString(graphics, Screen.darkFont, new StringBuffer().append(" ").append(percent).append("%").toString(), x + icon.getWidth() + 4, y, 0, x + width - Screen.lineHeight / 2);
            } else {
               TextRenderer.drawString(graphics, Screen.darkFont, iconLabels[index], x + icon.getWidth() + 4, y, 0, x + width - Screen.lineHeight / 2);
            }
         }
      } else {
         TextRenderer.drawString(graphics, Screen.darkFont, iconLabels[index], x + icon.getWidth() + 4, y, 0, x + width - Screen.lineHeight / 2);
      }

      return graphics;
   }

   /**
    * Writes Screen.screenImage as Centurion_display_capture.bmp in Settings.captureDir, through
    * Jsr75FileUtil when storageMode is 1 and through the other file utility otherwise. Failures,
    * including running out of memory, are dropped.
    */
   private static final void captureScreen() {
      try {
         String fileName = "Centurion_display_capture.bmp";
         if (Settings.storageMode == 1) {
            Jsr75FileUtil.writeBytes(imageToBmp(Screen.screenImage), new StringBuffer().append(Settings.captureDir).append(fileName).toString());
            return;
         }

         SiemensFileUtil.writeBytes(imageToBmp(Screen.screenImage), new StringBuffer().append(Settings.captureDir).append(fileName).toString());
         return;
      } catch (Exception e) {
         return;
      } catch (OutOfMemoryError e) {
         return;
      }
   }

   // Encodes the image as an uncompressed 24-bit BMP, bottom row first, rows padded to 4 bytes.
   public static final byte[] imageToBmp(Image image) throws Exception {
      // Each row is padded to a multiple of 4 bytes: width 10 gives 30 bytes, rounded up to 32.
      int rowSize = (image.getWidth() * 3 + 3) / 4 * 4;
      // 54 header bytes precede the pixels, so a 10 x 2 image takes 54 + 64 = 118 bytes.
      int size = 54 + rowSize * image.getHeight();
      ByteArrayOutputStream stream;
      (stream = new ByteArrayOutputStream()).write(new byte[]{66, 77});
      stream.write(new byte[]{(byte)(255 & size >> 0), (byte)(255 & size >> 8), (byte)(255 & size >> 16), (byte)(255 & size >> 24)});
      stream.write(new byte[]{0, 0, 0, 0, 54, 0, 0, 0, 40, 0, 0, 0});
      stream.write(new byte[]{(byte)(255 & image.getWidth() >> 0), (byte)(255 & image.getWidth() >> 8), (byte)(255 & image.getWidth() >> 16), (byte)(255 & image.getWidth() >> 24)});
      stream.write(new byte[]{(byte)(255 & image.getHeight() >> 0), (byte)(255 & image.getHeight() >> 8), (byte)(255 & image.getHeight() >> 16), (byte)(255 & image.getHeight() >> 24)});
      stream.write(new byte[]{1, 0, 24, 0, 0, 0, 0, 0});
      // The image-size field counts only the pixel bytes, without the 54 header bytes.
      size -= 54;
      stream.write(new byte[]{(byte)(255 & size >> 0), (byte)(255 & size >> 8), (byte)(255 & size >> 16), (byte)(255 & size >> 24)});
      stream.write(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
      int[] row = new int[image.getWidth()];

      for(int y = image.getHeight() - 1; y >= 0; --y) {
         image.getRGB(row, 0, image.getWidth(), 0, y, image.getWidth(), 1);

         for(int x = 0; x < row.length; ++x) {
            // Each pixel is written as blue, green, red from the low bytes of its ARGB value, and
            // alpha is dropped.
            stream.write(new byte[]{(byte)(255 & row[x]), (byte)(255 & row[x] >> 8), (byte)(255 & row[x] >> 16)});
         }

         // Zero padding per row, 32 - 30 = 2 bytes in the 10-wide example.
         stream.write(new byte[rowSize - image.getWidth() * 3]);
      }

      return stream.toByteArray();
   }

   /**
    * An interrupted sleep is ignored, and the loop simply continues.
    */
   private static final void sleepFor(int millis) {
      try {
         sleep(millis);
      } catch (Exception e) {
      }

   }

   /**
    * Repeats the static initializer's assignments so the shared state returns to its starting
    * values.
    */
   public static void staticClinitSuperClone() {
      MultiME.classLoaded("Centurion.fm.k");
      highlightActive = true;
      running = true;
      icons = new Image[4];
      iconLabels = new String[4];
      activeSlots = new boolean[4];
      slotInverted = new boolean[4];
   }

   /**
    * Resets every field to its default. Clearing running ends run's loop at its next check, and
    * the arrays become null until staticClinitSuperClone runs.
    */
   public static void staticSuperCleaningRoutine() {
      instance = null;
      statusBarEnabled = false;
      highlightActive = false;
      running = false;
      icons = null;
      iconLabels = null;
      activeSlots = null;
      slotInverted = null;
      slotWidth = 0;
   }
}
