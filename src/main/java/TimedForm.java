/*
 * Base for forms that build their content each time they are shown and then start a timer. The
 * constructor adds an OK command and makes the form its own listener, so any command reaches
 * onSubmit. show() runs buildContent, then onOpen, then makes the form current, then calls
 * startTimer, which does nothing unless a subclass overrides it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * 带计时的表单：显示时构造内容并启动计时器，确定时提交。
 */
public abstract class TimedForm extends Form implements CommandListener {

	protected final Display display;

	protected final Displayable previous;

	public TimedForm(String title, Display display, Displayable previous) {
		super(title);
		this.display = display;
		this.previous = previous;
		addCommand(new Command("确定", Command.OK, 1));
		setCommandListener(this);
	}

	public final void show() {
		buildContent();
		onOpen();
		display.setCurrent(this);
		startTimer();
	}

	public void startTimer() {
	}

	protected abstract void onOpen();

	protected abstract void buildContent();

	protected abstract void onSubmit();

	public void commandAction(Command c, Displayable d) {
		onSubmit();
	}
}
