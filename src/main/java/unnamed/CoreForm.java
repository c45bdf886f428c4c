package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import multime.MultiME;

/** The form for a custom convolution kernel: "cols rows divisor offset" and the weights row by row. */
public class CoreForm extends Form implements CommandListener {
    /**
     * Row 0 holds the set, row 1 the weights; one bad token in either field rejects both.
     */
    PhotoEditorMIDlet midlet;
    PhotoCanvas canvas;
    TextField tf_set, tf_matrix;
    Command saveCommand;
    Command backCommand;

    static {
        // Reports the class to MultiME once it is loaded; the name passed must stay "CoreForm".
        MultiME.classLoaded("CoreForm");
    }

    public void commandAction(Command c, Displayable d) {
		// MultiME sees the command first, and when it returns true the form does nothing more.
		if (MultiME.previewCommandAction(this, c, d)) return;
		if (c == saveCommand) {
			int[][] core;
			try {
				core = new int[][] {numbers(tf_set.getString()), numbers(tf_matrix.getString())};
			} catch (NumberFormatException e) {
				refuse("Not a number: " + e.getMessage());
				return;
			}
			// The set must hold exactly four numbers, so core[0][0] to core[0][3] exist in the
			// checks below.
			if (core[0].length != 4) {
				refuse("Set: cols rows divisor offset");
			} else if (core[0][2] == 0) {
				refuse("Divisor is 0");
			} else if (core[1].length != core[0][0] * core[0][1]) {
				refuse("Matrix needs " + core[0][0] * core[0][1] + " weights");
			} else {
				// Reached only when every check passed; a refused kernel leaves the canvas
				// unchanged and the form open.
				canvas.setCore(core);
				midlet.display.setCurrent(canvas);
			}
		}
		if (c == backCommand) {
			midlet.display.setCurrent(canvas);
		}
	}

    void refuse(String message) {
        // After the alert is dismissed, MIDP shows the form again, so the user can correct the
        // input.
        midlet.display.setCurrent(new Alert(midlet.lng.getString(Language.TXT_TITLE_CORE_FORM), message, null, AlertType.ERROR));
    }

    // the whole numbers of the text, separated by spaces, commas or new lines
    static int[] numbers(String text) {
        // Each number takes at least one character and needs a separator before the next, so n
        // characters hold at most n/2+1 numbers: "1 2 3" has 5 characters and gets 3 slots.
        int[] found = new int[text.length() / 2 + 1];
        int count = 0;
        int start = -1;
        // Runs one step past the end, reading a space there, so a number at the very end is still
        // stored.
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : ' ';
            if (c == ' ' || c == ',' || c == '\n' || c == '\r' || c == '\t') {
                // Integer.parseInt throws NumberFormatException on tokens such as "x" or "1.5";
                // empty or blank text gives an empty array.
                if (start >= 0) found[count++] = Integer.parseInt(text.substring(start, i));
                start = -1;
            } else if (start < 0) {
                start = i;
            }
        }
        int[] numbers = new int[count];
        System.arraycopy(found, 0, numbers, 0, count);
        return numbers;
    }

    /**
     * Writes the numbers space-separated, the format numbers() reads back.
     */
    static String text(int[] numbers) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < numbers.length; i++) {
            if (i > 0) sb.append(' ');
            sb.append(numbers[i]);
        }
        return sb.toString();
    }

	public CoreForm(PhotoEditorMIDlet midlet, PhotoCanvas canvas) {
		super(midlet.lng.getString(Language.TXT_TITLE_CORE_FORM));
		this.midlet = midlet;
		this.canvas = canvas;
		saveCommand = new Command(midlet.lng.getString(Language.TXT_CORE_SAVE), Command.SCREEN, 1);
		backCommand = new Command(midlet.lng.getString(Language.TXT_CORE_BACK), Command.SCREEN, 1);
		// Both fields start with the soften kernel; the set field takes up to 32 characters, the
		// matrix 512.
		tf_set = new TextField(midlet.lng.getString(Language.TXT_CORE_SET), text(ImageEffects.CORE_SOFTEN[0]), 32, TextField.ANY);
		tf_matrix = new TextField(midlet.lng.getString(Language.TXT_CORE_MATRIX), text(ImageEffects.CORE_SOFTEN[1]), 512, TextField.ANY);
		this.addCommand(saveCommand);
		this.addCommand(backCommand);
		this.setCommandListener(this);
		this.append(tf_set);
		this.append(tf_matrix);
	}

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("CoreForm");
    }

    public static void staticSuperCleaningRoutine() {}
}
