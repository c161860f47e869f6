/**
 * 菜单动作，执行时先派发到当前屏幕，再执行后续的菜单项。
 */
final class MenuAction extends MenuItem {
	private final MenuItem next;
	private Panel owner;

	MenuAction(Panel owner, String name, MenuItem next) {
		super(name);
		this.owner = owner;
		this.next = next;
	}

	/**
	 * Dispatches the owner with the active screen, then runs next; returns true whatever next
	 * returns.
	 */
	public final boolean validate() {
		Panel.dispatch(owner, Panel.activeScreen);
		// 执行后续菜单项
		if (next.validate()) {
			return true;
		}

		return true;
	}

}
