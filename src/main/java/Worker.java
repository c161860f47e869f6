/**
 * 工作者：把消息显示在主画布上。
 */
public class Worker {

	public void show(String message) {
		// Reaches the main canvas through the running MIDlet from AppMidlet.getInstance().
		AppMidlet.getInstance().getMainCanvas().showMessage(message);
	}
}
