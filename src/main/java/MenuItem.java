/**
 * 菜单项，toString() 是它在菜单上的名字。
 */
public class MenuItem extends CacheEntry {

	/**
	 * A named menu entry. toString supplies the label Panel draws, and validate runs when FIRE is
	 * pressed.
	 */
	private final String name;

	public MenuItem(String name) {
		this.name = name;
	}

	public boolean validate() {
		return true;
	}

	public String toString() {
		return name;
	}
}
