/**
 * 数据包基类
 */
public abstract class Packet {

	/** 数据包的长度 */
	private int length;

	/** 数据包的主体 */
	protected byte[] body;

	private byte[] raw;

	public byte type;

	public String text;

	public byte[] data;

	public abstract boolean validate();

	public Packet(byte[] msg) {
		raw = msg;

		// The first four bytes hold the total packet length, counting themselves.
		this.length = Codec.readInt(raw, 0);

		// 长度与实际数据一致时才解析主体
		if (this.length == raw.length) {
			// 主体从第 10 字节开始
			int i = this.length - 4 - 1 - 4 - 1;
			// The body is everything after the 10-byte header: a 30-byte packet gives a 20-byte
			// body.
			body = new byte[i];
			Codec.copyBytes(raw, 10, body, i);

			// Runs inside this constructor, before subclass field initializers; when the length
			// does not match, body stays null and this is not called.
			this.validate();
		}

	}

}
