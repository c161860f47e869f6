/*
 * Base for forms that get OK and back commands. OK calls onSubmit and back returns to the previous
 * displayable. next saves an entry and shows the main menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * 带确定、返回命令的表单。
 */
public abstract class FormBase extends Form implements CommandListener {

	/**
	 * 加血加蓝的档位，索引即档位。
	 */
	public static String[] healLevels = { "不加", "低于30%", "低于50%", "低于70%", "低于90%" };

	protected Display display;

	protected Displayable previous;

	public FormBase(String title, Display display, Displayable prev) {
		super(title);
		this.display = display;
		this.previous = prev;
		// Subclasses fill the form during construction, before the commands are added, so their
		// fields must not rely on subclass field initializers.
		buildForm();
		addCommand(new Command("确定", Command.OK, 1));
		addCommand(new Command("返回", Command.BACK, 2));
		setCommandListener(this);
	}

	protected abstract void buildForm();

	protected abstract void onSubmit();

	public void commandAction(Command c, Displayable d) {
		// Every command that is not OK, including back, returns to the previous screen.
		if (c.getCommandType() == Command.OK) {
			onSubmit();
		} else {
			display.setCurrent(previous);
		}
	}

	/**
	 * 保存条目并回到主菜单。
	 */
	public static void next(CacheEntry entry) {
		AppMidlet.getInstance().saveEntry(entry);
		AuxiliaryBase.getUi().showMainMenu();
	}
}
