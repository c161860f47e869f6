/*
 * Redraws the whole main screen on each repaint. It shows the title, then a role line when ready,
 * then the current AppScreen in the middle. At the bottom come two lines for the latest message
 * and one line for the notice. Keys go to the current screen as game actions, followed by a
 * repaint. The Screen methods show this canvas, set the message or close the app.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 主画布：显示标题、登录后的角色、当前一屏（主菜单）、最近的消息和公告。
 */
public final class MainCanvas extends Canvas implements Screen {

	private final AuxiliaryBase app;

	String message = "";

	public MainCanvas(AuxiliaryBase app) {
		this.app = app;
	}

	protected void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		int fh = g.getFont().getHeight();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, w, h);
		g.setColor(0);
		g.drawString(AppMidlet.appTitle, w / 2, 0, Graphics.TOP | Graphics.HCENTER);
		// Content starts two pixels below the title line.
		int top = fh + 2;
		if (AppMidlet.isReady()) {
			g.drawString(new StringBuffer("角色").append(Task.playerName).append(" 服").append(Role.serverId)
					.append(" 图").append(Role.mapId).append(" VIP").append(Role.vipLevel).toString(),
					2, top, Graphics.TOP | Graphics.LEFT);
			top += fh;
		}
		// Three font lines are reserved at the bottom. With height 320 and font height 16, bottom
		// is 272, the message lines sit at 272 and 288, and the notice sits at 304.
		int bottom = h - 3 * fh;
		AppScreen screen = app.getCurrentScreen();
		if (screen != null) {
			screen.paint(g, top, w, bottom - top);
		}
		g.setColor(0x993300);
		drawWrapped(g, message, bottom, 2, w);
		g.setColor(0x006600);
		drawWrapped(g, AuxiliaryBase.notice, h - fh, 1, w);
	}

	// 按屏幕宽度折行，最多画 lines 行
	private static void drawWrapped(Graphics g, String text, int y, int lines, int width) {
		Font font = g.getFont();
		int start = 0;
		// Each line takes at least one character, then grows while the next character still fits
		// within width minus 4. start therefore always advances, and any text past the given
		// number of lines is not drawn.
		for (int line = 0; line < lines && start < text.length(); line++) {
			int end = start + 1;
			while (end < text.length() && font.substringWidth(text, start, end + 1 - start) < width - 4) {
				end++;
			}
			g.drawSubstring(text, start, end - start, 2, y + line * font.getHeight(), Graphics.TOP | Graphics.LEFT);
			start = end;
		}
	}

	protected void keyPressed(int keyCode) {
		AppScreen screen = app.getCurrentScreen();
		if (screen != null) {
			// Screens receive the game action for the key, which is 0 for a key that has none.
			screen.keyPressed(getGameAction(keyCode));
		}
		repaint();
	}

	public void showMessage(String message) {
		// null becomes an empty string, so drawWrapped can measure it.
		this.message = message == null ? "" : message;
		repaint();
	}

	public void start() {
		repaint();
	}

	public Worker getMessenger() {
		return app.messenger;
	}

	public boolean isConnected() {
		return AppMidlet.isReady();
	}

	public void showMainMenu() {
		app.display.setCurrent(this);
		repaint();
	}

	public void showLogin() {
		// Moves the cursor to the first menu entry before the menu is shown.
		Panel.activeScreen.select(0);
		showMainMenu();
	}

	public void showError() {
		showMessage("网络不稳定，请重试");
	}

	public void setCurrent(Display display, Displayable displayable) {
		display.setCurrent(displayable);
	}

	public void refresh() {
		repaint();
	}

	public void close() {
		// destroyApp runs before notifyDestroyed, so cleanup happens before the platform ends the
		// MIDlet.
		app.destroyApp(true);
		app.notifyDestroyed();
	}

	public void showMessage(Object code, String message) {
		showMessage(message);
	}
}
