/*
 * Runnable that writes the canvas's current screen as PNG to the midlet's save path and passes the
 * result of ImageProperty.savePng to the midlet's alertError.
 */
package unnamed;

import multime.MultiME;

final class SavePngTask implements Runnable {
   PhotoCanvas canvas;

   static {
      MultiME.classLoaded("PhotoCanvas$3");
   }

   public void run() {
      this.canvas.midlet.alertError(ImageProperty.savePng(this.canvas.thisScreen(), this.canvas.midlet.patch_save));
   }

   SavePngTask(PhotoCanvas canvas) {
      this.canvas = canvas;
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("PhotoCanvas$3");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
