/*
 * Connects the game connection to the tasks. start opens a Connection for the role, marks the app
 * logged in, attaches every task and starts a ticker thread that calls update on running tasks.
 * handle runs on the connection's reader thread and routes each message by its type. send and
 * verify push packets through the same connection.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * 登录后的工作者：连接角色所在的游戏服务器，驱动用户启动的任务，处理服务器发来的消息。
 */
public final class LoginWorker extends Worker implements Bot, VerifyCallback, Runnable {

	public static final byte CHAT = 1;

	public static final byte MAP = 2;

	public static final byte CAPTCHA = 3;

	public static final byte ANSWERS = 4;

	private final XYOL app;

	private Connection connection = null;

	private Thread ticker = null;

	public LoginWorker(XYOL app) {
		this.app = app;
	}

	public void start(Role role) {
		if (connection != null) {
			// Closing the old connection first leaves one connection and one reader per login.
			connection.close();
		}
		try {
			connection = new Connection(role.host, role.port, this);
		} catch (IOException e) {
			// A failed connect stops here: Session.finish sets state to -2 and brings the menu
			// back to login.
			show("网络不稳定，请重试");
			Session.finish(app);
			return;
		}
		AppMidlet.state = 1;
		Task.playerName = role.name;
		for (int i = 0; i < app.tasks.size(); i++) {
			((Task) app.tasks.elementAt(i)).onAttach();
		}
		show("登录成功");
		ticker = new Thread(this);
		ticker.start();
	}

	/**
	 * 连接期间每半秒驱动一次用户启动的任务。
	 */
	public void run() {
		Thread current = Thread.currentThread();
		// A later start replaces ticker, so this loop ends once a newer ticker exists or the app
		// stops being ready.
		while (current == ticker && AppMidlet.isReady()) {
			for (int i = 0; i < app.tasks.size(); i++) {
				Task task = (Task) app.tasks.elementAt(i);
				if (task.running) {
					task.update();
				}
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public void send(Packet packet) {
		// Null packets are dropped silently, and so are packets when the connection is closed or
		// missing.
		if (packet == null || Connection.isClosed(connection)) {
			return;
		}
		try {
			connection.send(packet);
		} catch (IOException e) {
			// showError says nothing if the connection was closed on purpose.
			connection.showError("服务器关闭了远程连接");
		}
	}

	/**
	 * 验证码：超时时 code 为 null。
	 */
	public void verify(String code) {
		if (code == null) {
			show("验证码超时");
			return;
		}
		send(Packet.withStringPair(Task.playerName, code));
	}

	void handle(ParsedMessage message) {
		try {
			// A chat message reaches every task's onMessage before it is shown with its emoji
			// converted.
			if (message.type == CHAT) {
				for (int i = 0; i < app.tasks.size(); i++) {
					((Task) app.tasks.elementAt(i)).onMessage(message.senderName, message.text);
				}
				show(message.senderName + ": " + app.convertEmoji(message.text));
			} else if (message.type == MAP) {
				BattleSettings.readMap(message.extra);
			} else if (message.type == CAPTCHA) {
				Display display = app.display;
				Image image = Image.createImage(message.extra, 0, message.extra.length);
				new VerificationForm(display, display.getCurrent(), image, this).show();
			} else if (message.type == ANSWERS) {
				Role.submitter.submit(LoginTask.uid, AppMidlet.split(message.text, "|"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
