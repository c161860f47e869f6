/*
 * Shows a form prefilled with the last account and password. s and p keep the entered values. uid,
 * sid, position and last-target fields are static, so they outlive the form and are shared
 * app-wide.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * 登录：账号与密码表单，确定后在新线程中登录。每个数据包都带着这里的登录身份。
 */
public final class LoginTask extends Task implements CommandListener {

	public static String s = "";

	public static String p = "";

	public static String uid = "";

	public static String sid = "";

	public static short posX;

	public static short posY;

	public static int lastTarget;

	public static int lastIndex;

	private TextField account;

	private TextField password;

	public LoginTask() {
		super("登录");
	}

	public boolean run() {
		Form form = new Form("登录");
		account = new TextField("账号", s, 32, TextField.ANY);
		password = new TextField("密码", p, 32, TextField.PASSWORD);
		form.append(account);
		form.append(password);
		form.addCommand(new Command("确定", Command.OK, 1));
		form.addCommand(new Command("返回", Command.BACK, 2));
		form.setCommandListener(this);
		AppMidlet.getInstance().display.setCurrent(form);
		return true;
	}

	public void commandAction(Command c, Displayable d) {
		if (c.getCommandType() == Command.OK) {
			// The account is trimmed, but the password is kept exactly as typed.
			s = account.getString().trim();
			p = password.getString();
			// Login runs on a new thread with the app instance as its Runnable, so the UI returns
			// to the menu at once.
			new Thread(AppMidlet.getInstance()).start();
		}
		// Both OK and back return to the main menu.
		AuxiliaryBase.getUi().showMainMenu();
	}
}
