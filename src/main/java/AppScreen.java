/*
 * Base for screens drawn into the middle area of MainCanvas. paint receives the top offset and the
 * available size, and keyPressed receives a game action. A screen is visible from the start until
 * hide() is called.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 主画布上显示的一屏内容。
 */
public abstract class AppScreen extends CacheEntry {

	private boolean visible = true;

	public boolean isVisible() {
		return visible;
	}

	public void hide() {
		visible = false;
	}

	public void dispose() {
	}

	public abstract void paint(Graphics g, int top, int width, int height);

	public abstract void keyPressed(int action);
}
