/*
 * Timer task that, on each run, steps held keys and requests a repaint of a PhotoCanvas, skipping
 * the tick while the canvas reports that it is still painting.
 */
package unnamed;

import java.util.TimerTask;

import multime.MultiME;

class PhotoRepaint extends TimerTask {
   PhotoCanvas canvas;

   static {
      MultiME.classLoaded("PhotoRepaint");
   }

   public final void run() {
      if(!this.canvas.inPaint) {
         this.canvas.processKeyState();
         this.canvas.repaint();
      }

   }

   public PhotoRepaint(PhotoCanvas canvas) {
      this.canvas = canvas;
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("PhotoRepaint");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
