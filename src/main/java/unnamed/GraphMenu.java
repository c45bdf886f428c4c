package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/** A menu the canvas draws itself: the labels of the added commands, in order, between the top and bottom bars. */
public class GraphMenu {
	int width, height;
	Vector commands = new Vector();
	CommandListener listener;
	int index = 0;
	int first = 0;

	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * The top and bottom bars are taken to be as tall as a bold small line.
	 */
	int bar = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL).getHeight();
	int lineH = font.getHeight() + 2;

	static {
		MultiME.classLoaded("GraphMenu");
	}

	public GraphMenu(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void addCommand(Command c) {
		commands.addElement(c);
	}

	public void setCommandListener(CommandListener l) {
		listener = l;
	}

	public void select() {
		if (listener != null && index < commands.size()) {
			// No Displayable goes with the command, so the listener gets null for it.
			listener.commandAction((Command) commands.elementAt(index), null);
		}
	}

	public void moveUp() {
		if (index > 0) index--;
	}

	public void moveDown() {
		if (index < commands.size() - 1) index++;
	}

	int visibleRows() {
		// Rows that fit between the two bars, less 4 px of border, capped at the command count and
		// never below 1. With height 320, bar 16 and lineH 16: (320 - 32 - 4) / 16 = 17.
		int v = (height - bar * 2 - 4) / lineH;
		if (v > commands.size()) v = commands.size();
		return v < 1 ? 1 : v;
	}

	public void drawMenu(Graphics g, boolean show) {
		// Nothing is drawn when hidden or empty, and first is then left as it was.
		if (!show || commands.size() == 0) return;
		int v = visibleRows();
		// Scrolls the window of v rows just enough to keep index inside it.
		if (index < first) first = index;
		if (index >= first + v) first = index - v + 1;
		int w = 0;
		for (int i = 0; i < commands.size(); i++) {
			w = Math.max(w, font.stringWidth(((Command) commands.elementAt(i)).getLabel()));
		}
		// The widest label plus 16 px, but never wider than the screen less 4.
		w = Math.min(w + 16, width - 4);
		int h = v * lineH + 4;
		int x = 2;
		// The box's bottom edge rests on the bottom bar.
		int y = height - bar - h;
		g.setClip(0, 0, width, height);
		g.setColor(0x222426);
		g.fillRect(x, y, w, h);
		g.setColor(0x656565);
		g.drawRect(x, y, w - 1, h - 1);
		g.setFont(font);
		for (int i = first; i < first + v; i++) {
			int ly = y + 2 + (i - first) * lineH;
			if (i == index) {
				g.setColor(0x7199CE);
				g.fillRect(x + 2, ly, w - 4, lineH);
			}
			g.setColor(0xEEEEEE);
			g.drawString(((Command) commands.elementAt(i)).getLabel(), x + 6, ly + 1, Graphics.TOP | Graphics.LEFT);
		}
		// scroll marks when not all items fit
		g.setColor(0xCECECE);
		if (first > 0) g.fillTriangle(x + w - 9, y + 6, x + w - 3, y + 6, x + w - 6, y + 2);
		if (first + v < commands.size()) g.fillTriangle(x + w - 9, y + h - 6, x + w - 3, y + h - 6, x + w - 6, y + h - 2);
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("GraphMenu");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
