/*
 * Base for automated tasks opened from the menu. run stops a running task, or else shows its form.
 * OK saves the task and sets running, so the worker starts calling update. send and accept pass
 * non-null packets to the Bot, and the last*Time fields hold timestamps for subclasses' timing.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * 自动任务的基类：菜单上的表单（确定即启动任务）、发送数据包、攻击的计时。
 */
public abstract class TaskBase extends AutoTask implements Visitor, CommandListener {

	/**
	 * 战斗配置中选中的怪名。
	 */
	public static final Vector selectedMonsters = new Vector();

	protected long lastAttackTime = 0;

	protected long lastSkillTime = 0;

	protected long lastRoundTime = 0;

	protected Form form = null;

	protected Display display = null;

	protected Displayable previous = null;

	public TaskBase(Bot bot, Vector tasks) {
		super(bot, tasks);
	}

	/**
	 * 运行中的任务在菜单上再选一次即停止，否则打开它的表单。
	 */
	public boolean run() {
		AppMidlet app = AppMidlet.getInstance();
		if (running) {
			running = false;
			app.getMainCanvas().showMessage(toString() + "已停止");
		} else {
			show(app.display, app.getMainCanvas());
		}
		return true;
	}

	public void show(Display display, Displayable prev) {
		attach(display, prev);
		if (form == null) {
			// The form is created once and reused on later opens.
			form = createForm();
		}
		display.setCurrent(form);
	}

	protected final void attach(Display display, Displayable prev) {
		this.display = display;
		this.previous = prev;
	}

	protected final Form createForm() {
		Form f = new Form(toString());
		f.addCommand(new Command("确定", Command.OK, 1));
		f.addCommand(new Command("返回", Command.BACK, 2));
		f.setCommandListener(this);
		return f;
	}

	public void commandAction(Command c, Displayable d) {
		if (c.getCommandType() == Command.OK) {
			onSubmit();
		} else {
			display.setCurrent(previous);
		}
	}

	protected void onSubmit() {
		// The task is saved on each confirm, before it starts running.
		AppMidlet.getInstance().saveEntry(this);
		running = true;
		display.setCurrent(previous);
		AppMidlet.getInstance().getMainCanvas().showMessage(toString() + "已开始");
	}

	protected final void send(Packet packet) {
		if (packet != null) {
			bot.send(packet);
		}
	}

	public final void accept(Packet packet) {
		send(packet);
	}

	protected int useSkill(int desPerson) {
		lastSkillTime = System.currentTimeMillis();
		// Records the skill time, then passes the selected skill and the current target to a
		// Dispatcher applied to this task. The result is always 0.
		new Dispatcher(new int[] { BattleSettings.selectedAttackSkill, BattleSettings.currentTargetId }, 0).apply(this);
		return 0;
	}

	public void onMessage(String typeKey, String message) {
		super.onMessage(typeKey, message);
		// The cast calls the Object overload instead of this method again, so subclasses can
		// override either form.
		onMessage((Object) typeKey, message);
	}

	public void onMessage(Object channelId, String content) {
	}
}
