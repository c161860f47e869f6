/**
 * 战斗数据包中的一段等级范围。
 */
public final class Range {

	/**
	 * Plain holder of a kind byte, a value and a low and high byte bound.
	 */
	public byte kind;

	public int value;

	public byte low;

	public byte high;

	public Range(byte kind, int value, byte low, byte high) {
		this.kind = kind;
		this.value = value;
		this.low = low;
		this.high = high;
	}
}
