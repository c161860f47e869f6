import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import com.sun.net.httpserver.HttpServer;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The login form signs in, gets the login info and connects to the game server; its error paths.
 */
public class LoginTest {

	static XYOL app;

	@BeforeClass
	public static void start() throws Exception {
		Emulator.startStandIn();
		app = Emulator.startMidlet();
	}

	/** Fills the login form that the menu's 登录 opens and presses OK. */
	static void login(String account, String password) throws Exception {
		// Entry 0 opens the login form. Its fields 0 and 1 take the account and password, and OK
		// goes to LoginTask.
		Panel.activeScreen.select(0);
		Panel.activeScreen.keyPressed(javax.microedition.lcdui.Canvas.FIRE);
		Form form = (Form) Emulator.awaitCurrent(app, Form.class);
		((TextField) form.get(0)).setString(account);
		((TextField) form.get(1)).setString(password);
		((LoginTask) app.tasks.elementAt(0)).commandAction(new Command("确定", Command.OK, 1), form);
	}

	@Test
	public void loginReachesTheGameServerAndReloginSwitchesAccount() throws Exception {
		login("alice", "secret1");
		Emulator.await("http verify account=alice server=1 -> OK uid=u903040", 20);
		Emulator.await("http login server=1 account=alice -> role", 20);
		Emulator.await("game connect 1", 20);
		Emulator.await("game recv type=4630 size=4 heartbeat", 20);
		assertTrue(AppMidlet.isReady());
		assertEquals("侠客alice", Task.playerName);
		assertEquals(1, Role.serverId);
		assertEquals("欢迎使用辅助，alice", AuxiliaryBase.notice);

		// choose 2区, then the menu's 重新登录 resets the tasks and opens the login again
		((Task) app.tasks.elementAt(4)).running = true;
		((Task) app.tasks.elementAt(1)).run();
		// Running task 1 directly shows the server list; index 1 is stored as serverId "2".
		List servers = (List) Emulator.awaitCurrent(app, List.class);
		servers.setSelectedIndex(1, true);
		((ServerTask) app.tasks.elementAt(1)).commandAction(List.SELECT_COMMAND, servers);
		assertEquals("2", AuxiliaryBase.serverId);
		// Entry 7 stops the running tasks, checked here on task 4, and reopens the login form.
		Panel.activeScreen.select(7);
		Panel.activeScreen.keyPressed(javax.microedition.lcdui.Canvas.FIRE);
		assertTrue(!((Task) app.tasks.elementAt(4)).running);
		Form form = (Form) Emulator.awaitCurrent(app, Form.class);
		((TextField) form.get(0)).setString("bob");
		((TextField) form.get(1)).setString("secret2");
		((LoginTask) app.tasks.elementAt(0)).commandAction(new Command("确定", Command.OK, 1), form);
		Emulator.await("http login server=2 account=bob -> role", 20);
		Emulator.await("game connect 2", 20);
		Emulator.await("game recv type=4630", 20);
		assertEquals("侠客bob", Task.playerName);
		assertEquals(2, Role.serverId);
		// the closed first connection's heartbeat wakes within one interval and must stay silent
		Emulator.await("game recv type=4630", 20);
		assertTrue(app.getMainCanvas().message, !app.getMainCanvas().message.contains("服务器关闭了远程连接"));
	}

	@Test
	public void failuresShowOnTheCanvasAndLeaveTheUserAtTheLogin() throws Exception {
		login("alice", "wrong");
		Emulator.awaitMessage(app, "账号或密码错误", 20);
		// A rejected login leaves state at -2 and the main canvas current.
		assertEquals(-2, AppMidlet.state);
		assertSame(app.getMainCanvas(), Emulator.awaitCurrent(app, MainCanvas.class));

		String gate = AppMidlet.host;
		Emulator.Server down = new Emulator.Server("--maintenance");
		AppMidlet.host = "127.0.0.1:" + down.http;
		login("alice", "secret1");
		Emulator.awaitMessage(app, "服务器维护中", 20);
		assertEquals(-2, AppMidlet.state);

		// Nothing listens on port 1, so verification fails and Net.request returns the
		// unstable-network text.
		AppMidlet.host = "127.0.0.1:1";
		login("alice", "secret1");
		Emulator.awaitMessage(app, "验证失败", 20);
		assertEquals("网络不稳定，请重试", Net.request("http://127.0.0.1:1", "xyol", "1", "s=a", true, new byte[16]).elementAt(0));
		// a reply whose length reads negative is reported like an oversized one
		HttpServer corrupt = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Declares two bytes and sends FF FE, which the client reports as a buffer error of -2.
		corrupt.createContext("/", x -> {
			x.sendResponseHeaders(200, 2);
			x.getResponseBody().write(new byte[] { -1, -2 });
			x.close();
		});
		corrupt.start();
		assertEquals("系统错误，buffer error：-2", Net.request("http://127.0.0.1:" + corrupt.getAddress().getPort(), "xyol", "1", "s=a", true, new byte[16]).elementAt(0));
		corrupt.stop(0);
		AppMidlet.host = gate;
	}

	@Test
	public void aClosedGameSocketIsReconnected() throws Exception {
		String gate = AppMidlet.host;
		Emulator.Server dropping = new Emulator.Server("--drop-after", "1000");
		AppMidlet.host = "127.0.0.1:" + dropping.http;
		login("alice", "secret1");
		dropping.await("game drop 1", 20);
		// paused, the stand-in sends no welcome chat over the message until it is seen
		String pid = String.valueOf(dropping.process.pid());
		// Relies on the kill command's STOP and CONT signals. After CONT, the client must connect
		// again and send a heartbeat.
		new ProcessBuilder("kill", "-STOP", pid).start().waitFor();
		Emulator.awaitMessage(app, "服务器关闭了远程连接", 20);
		new ProcessBuilder("kill", "-CONT", pid).start().waitFor();
		dropping.await("game connect 2", 30);
		dropping.await("game recv type=4630", 20);
		assertTrue(AppMidlet.isReady());
		AppMidlet.host = gate;
	}
}
