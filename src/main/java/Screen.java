/*
 * Declares, on top of View, the calls for switching screens, showing messages and errors, and
 * setting the current Displayable.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * 界面控制接口。
 */
public interface Screen extends View {

	boolean isConnected();

	void showMainMenu();

	void showLogin();

	void showError();

	void setCurrent(Display display, Displayable displayable);

	void refresh();

	void close();

	void showMessage(Object code, String message);

}
