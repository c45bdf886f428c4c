/*
 * Runnable that writes the canvas's current screen as JPEG, at the midlet's quality setting, to
 * its save path, passing the result of ImageProperty.saveJpeg to alertError.
 */
package unnamed;

import multime.MultiME;

final class SaveJpegTask implements Runnable {
   PhotoCanvas canvas;

   static {
      MultiME.classLoaded("PhotoCanvas$1");
   }

   public void run() {
      this.canvas.midlet.alertError(ImageProperty.saveJpeg(this.canvas.thisScreen(), this.canvas.midlet.quality, this.canvas.midlet.patch_save));
   }

   SaveJpegTask(PhotoCanvas canvas) {
      this.canvas = canvas;
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("PhotoCanvas$1");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
