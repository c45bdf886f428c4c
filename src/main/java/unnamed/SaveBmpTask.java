/*
 * Runnable that writes the canvas's current screen as BMP to the midlet's save path and passes the
 * result of ImageProperty.saveBmp to the midlet's alertError.
 */
package unnamed;

import multime.MultiME;

final class SaveBmpTask implements Runnable {
   PhotoCanvas canvas;

   static {
      MultiME.classLoaded("PhotoCanvas$2");
   }

   public void run() {
      this.canvas.midlet.alertError(ImageProperty.saveBmp(this.canvas.thisScreen(), this.canvas.midlet.patch_save));
   }

   SaveBmpTask(PhotoCanvas canvas) {
      this.canvas = canvas;
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("PhotoCanvas$2");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
