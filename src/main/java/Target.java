/**
 * 可以击杀的 NPC。
 */
public final class Target {

	/**
	 * One NPC from a map message; alive is true when its current blood was above zero.
	 */
	public boolean alive;

	public int targetId;

	public byte targetType;

	public String targetName;

	public Target(boolean alive, int targetId, byte targetType, String targetName) {
		this.alive = alive;
		this.targetId = targetId;
		this.targetType = targetType;
		this.targetName = targetName;
	}
}
