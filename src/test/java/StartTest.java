import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * XYOL starts in the emulator with the project's JAD and shows its main menu.
 */
public class StartTest {

	@Test
	public void startShowsTheMainMenuMovedByKeys() throws Exception {
		Emulator.startStandIn();
		XYOL app = Emulator.startMidlet();
		assertEquals("127.0.0.1:" + Emulator.httpPort, AppMidlet.host);
		assertEquals("player", AppMidlet.username);
		assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("xyol-player"));

		MainCanvas canvas = app.getMainCanvas();
		Thread.sleep(500);
		assertSame(canvas, app.display.getCurrent());
		assertSame(Panel.activeScreen, app.getCurrentScreen());
		assertEquals("[登录, 选择服务器, 公告, 战斗配置, 打怪升级, 击杀NPC, 自动喊话, 重新登录, 退出]", app.tasks.toString());
		canvas.paint(Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics());

		// down once and fire opens the server choice; up from the first entry wraps to 退出
		canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
		canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
		Thread.sleep(500);
		assertTrue(app.display.getCurrent() instanceof List);
		canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
		canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
		canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
		assertTrue(app.destroyed);
	}
}
