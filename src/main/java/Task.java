/**
 * 菜单上的任务。running 为真时（用户已启动），登录后工作者驱动它的 update()。
 */
public abstract class Task extends MenuItem {

	/**
	 * 登录的角色名。
	 */
	public static String playerName = null;

	/**
	 * Base for menu tasks. validate calls run, and while running is true the worker calls update
	 * every half second. Subclasses override only the hooks they need.
	 */
	protected Bot bot = null;

	public boolean running = false;

	public Task(String name) {
		super(name);
	}

	public Task(Bot bot) {
		super(null);
		this.bot = bot;
	}

	/**
	 * 从菜单执行。
	 */
	public abstract boolean run();

	public boolean validate() {
		return run();
	}

	public boolean update() {
		return false;
	}

	public void onAttach() {
	}

	public void onMessage(String typeKey, String message) {
	}

	public final boolean isReady() {
		return AppMidlet.isReady();
	}

	public String getName() {
		return null;
	}

	/**
	 * getName returns null by default, so a task has no key and is not saved unless a subclass
	 * overrides getName.
	 */
	public String getKey() {
		return getName();
	}
}
