/**
 * 以点分隔的版本号，如 1.2.0；不是数字的部分在构造时抛出异常。
 */
public final class Version {

	private final String text;

	private final int[] parts;

	public Version(String text) {
		// The trimmed text is kept for toString, so " 1.0.0 " prints as 1.0.0.
		this.text = text.trim();
		String[] s = AppMidlet.split(this.text, ".");
		parts = new int[s.length];
		for (int i = 0; i < s.length; i++) {
			// Integer.parseInt throws NumberFormatException for a part that is not a number, e.g.
			// the x in 1.x.
			parts[i] = Integer.parseInt(s[i]);
		}
	}

	/**
	 * 逐段比较，缺少的段按 0 算。
	 */
	public boolean isNewerThan(Version other) {
		// Equal versions fall through to false. For example, 1.2 against 1.2.0 compares 1,2,0 with
		// 1,2,0.
		for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
			int a = i < parts.length ? parts[i] : 0;
			int b = i < other.parts.length ? other.parts[i] : 0;
			if (a != b) {
				return a > b;
			}
		}
		return false;
	}

	public String toString() {
		return text;
	}
}
