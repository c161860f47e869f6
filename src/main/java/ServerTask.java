import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * 选择服务器。
 */
public final class ServerTask extends Task implements CommandListener {

	/**
	 * Lets the user pick one of three servers from an implicit list and stores the choice in
	 * AuxiliaryBase.serverId.
	 */
	private static final String[] SERVERS = { "1区", "2区", "3区" };

	private final AuxiliaryBase app;

	private List list;

	public ServerTask(AuxiliaryBase app) {
		super("选择服务器");
		this.app = app;
	}

	public boolean run() {
		list = new List("选择服务器", List.IMPLICIT, SERVERS, null);
		// serverId is 1-based text while the list is 0-based, so "2" selects index 1.
		list.setSelectedIndex(Integer.parseInt(AuxiliaryBase.serverId) - 1, true);
		list.setCommandListener(this);
		app.display.setCurrent(list);
		return true;
	}

	public void commandAction(Command c, Displayable d) {
		// Any command, including picking an item, stores the index plus one and returns to the
		// menu.
		AuxiliaryBase.serverId = String.valueOf(list.getSelectedIndex() + 1);
		AuxiliaryBase.getUi().showMainMenu();
		app.messenger.show("已选择" + SERVERS[list.getSelectedIndex()]);
	}
}
