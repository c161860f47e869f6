/*
 * Sets up the app at start. initApp creates the worker, loads the doors and adds the built-in
 * tasks, each passed through restoreEntry to recover its stored state. It then builds the main
 * menu from the task list and makes that menu the current screen. serverId, flag and notice are
 * static, so the whole app shares them, and setNotice stores a new notice and repaints the canvas.
 */
import java.util.Vector;

/**
 * 辅助程序的基类：启动时创建工作者和任务，从存储中恢复它们，建立主菜单并检查新版本。
 */
public abstract class AuxiliaryBase extends AppMidlet {

	/**
	 * 用户选择的服务器编号。
	 */
	public static String serverId = "1";

	/**
	 * 登录信息与答案用 POST 发送。
	 */
	public static boolean flag = true;

	public static String notice = "";

	public Worker messenger = null;

	public Role role = null;

	/**
	 * 菜单上的任务，按菜单的顺序。
	 */
	public final Vector tasks = new Vector();

	public AuxiliaryBase(String appId, String appTitle) {
		super(appId, appTitle);
	}

	protected abstract Worker createWorker();

	protected abstract void loadDoors();

	protected MainCanvas createMainCanvas() {
		return new MainCanvas(this);
	}

	/**
	 * The worker must exist before the tasks, because it is cast to Bot and handed to them.
	 * createWorker must return a Worker that also implements Bot, or the cast throws.
	 */
	protected void initApp() {
		messenger = createWorker();
		loadDoors();

		Bot bot = (Bot) messenger;
		addTask(new Task("战斗配置") {
			public boolean run() {
				display.setCurrent(new BattleConfigForm(display, mainCanvas));
				return true;
			}
		});
		addTask(new UpgradeCheck(bot));
		addTask(new KillNpcTask(bot));
		addTask(new BroadcastTask(bot));
		// Battle params are restored only for their effect on static fields and are never put on
		// the menu.
		restoreEntry(new BattleParams());

		Panel menu = new Panel();
		// Re-login wraps whatever task is first in the list at this point, so it must come after
		// the tasks added above.
		addTask(new ActionTask(new Manager(tasks, menu), "重新登录", (Task) tasks.elementAt(0)));
		addTask(new Task("退出") {
			public boolean run() {
				getUi().close();
				return true;
			}
		});
		// The menu is built once from the tasks added so far, so a task added after this loop
		// never appears on it.
		for (int i = 0; i < tasks.size(); i++) {
			MenuItem item = (MenuItem) tasks.elementAt(i);
			menu.add(new MenuAction(menu, item.toString(), item));
		}
		Panel.activeScreen = (Panel) setCurrentScreen(menu);

		// Runs on its own thread, so initApp returns without waiting for the update check.
		new Thread() {
			public void run() {
				Updater.check();
			}
		}.start();
	}

	public final void addTask(Task task) {
		tasks.addElement(restoreEntry(task));
	}

	public final void setNotice(String notice) {
		AuxiliaryBase.notice = notice;
		mainCanvas.repaint();
	}

	public static Screen getUi() {
		return getInstance().getMainCanvas();
	}

	/**
	 * 不认识的表情名保持原样，写作 {名字}。
	 */
	public String toCode(String emoji) {
		return wrap(emoji);
	}

	/**
	 * 把文字中的每个 {名字} 换成它的表情代码。
	 */
	public String filter(String text) {
		StringBuffer sb = new StringBuffer();
		int start;
		int end;
		// Example: "hi{smile}!" becomes "hi" + toCode("smile") + "!". A '{' with no later '}' ends
		// the loop and stays in the text literally.
		while ((start = text.indexOf('{')) != -1 && (end = text.indexOf('}', start + 1)) != -1) {
			sb.append(text.substring(0, start)).append(toCode(text.substring(start + 1, end)));
			text = text.substring(end + 1);
		}
		return sb.append(text).toString();
	}
}
