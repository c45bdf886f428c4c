/*
 * Timer task that runs inversCur on the PhotoCanvas passed to its constructor, and reports this
 * class's load to MultiME both from its static block and from staticClinitSuperClone.
 */
package unnamed;

import java.util.TimerTask;

import multime.MultiME;

/** Timer task that calls the canvas's inversCur() */

class InversTask extends TimerTask   {
	PhotoCanvas canvas;

	static {
		MultiME.classLoaded("InversTask");
	}

	public final void run() {
		canvas.inversCur();
	}
	
	public InversTask( PhotoCanvas tmpcanvas) {
		canvas = tmpcanvas;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("InversTask");
	}

	public static void staticSuperCleaningRoutine() {}

}
