/*
 * A scrolling text menu drawn inside MainCanvas. activeScreen holds the menu in use. Pressing FIRE
 * runs the selected item through validate, and change notifications only refresh the canvas.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 菜单：列出菜单项，上下键移动，确认键执行选中的一项。
 */
public final class Panel extends AppScreen implements Manager.Listener {

	public static Panel activeScreen = null;

	private final Vector items = new Vector();

	private int selected = 0;

	public void add(MenuItem item) {
		items.addElement(item);
	}

	public void select(int index) {
		selected = index;
	}

	/**
	 * 菜单项执行前，它所属的菜单成为当前菜单。
	 */
	static void dispatch(Panel owner, Panel screen) {
		// activeScreen changes only when the item belongs to a different menu.
		if (owner != screen) {
			activeScreen = owner;
		}
		AuxiliaryBase.getUi().refresh();
	}

	public void onChanged(Object data) {
		AuxiliaryBase.getUi().refresh();
	}

	public void keyPressed(int action) {
		if (action == Canvas.UP) {
			// Moves wrap around: with 4 items, UP from 0 gives (0+4-1)%4 = 3, and DOWN from 3
			// gives 0.
			selected = (selected + items.size() - 1) % items.size();
		} else if (action == Canvas.DOWN) {
			selected = (selected + 1) % items.size();
		} else if (action == Canvas.FIRE) {
			((MenuItem) items.elementAt(selected)).validate();
		}
	}

	public void paint(Graphics g, int top, int width, int height) {
		int fh = g.getFont().getHeight();
		int rows = Math.max(1, height / fh);
		// Scrolls so the selection stays on the last visible row. With 5 rows and selected 7,
		// items 3 to 7 are shown.
		int first = selected < rows ? 0 : selected - rows + 1;
		for (int i = first; i < items.size() && i < first + rows; i++) {
			int y = top + (i - first) * fh;
			if (i == selected) {
				g.setColor(0x3366CC);
				g.fillRect(0, y, width, fh);
				g.setColor(0xFFFFFF);
			} else {
				g.setColor(0);
			}
			g.drawString(items.elementAt(i).toString(), 4, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
