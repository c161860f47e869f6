/*
 * Shares the menu's task list with a listener, which is the main menu Panel in AuxiliaryBase. Its
 * static accessors take the Manager explicitly. setName and setTime store a task name and a time.
 */
import java.util.Vector;

/**
 * 任务管理：保存任务的状态、选中的任务名和计时，变化时通知主菜单。
 */
public final class Manager {

	interface Listener {
		void onChanged(Object data);
	}

	private final Vector tasks;

	private final Listener listener;

	private String name = null;

	private long time = -1L;

	public Manager(Vector tasks, Listener listener) {
		this.tasks = tasks;
		this.listener = listener;
	}

	/**
	 * 停下所有任务。
	 */
	static void reset(Manager m) {
		// This only clears running. From its next pass, the worker's ticker stops calling update
		// on these tasks.
		for (int i = 0; i < m.tasks.size(); i++) {
			((Task) m.tasks.elementAt(i)).running = false;
		}
	}

	static void setName(Manager m, String name) {
		m.name = name;
	}

	static void setTime(Manager m, long time) {
		m.time = time;
	}

	static Listener getListener(Manager m) {
		return m.listener;
	}

	static Object getData(Manager m) {
		return m.tasks;
	}
}
