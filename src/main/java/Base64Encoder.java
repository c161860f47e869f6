/*
 * Encodes bytes as standard Base64 and writes each character straight to the given stream, which
 * it does not close.
 */
import java.io.IOException;
import java.io.OutputStream;

/**
 * 标准 Base64 编码，末尾以 = 补齐。
 */
public final class Base64Encoder {

	private static final String TABLE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	public void encode(byte[] data, int off, int len, OutputStream out) throws IOException {
		for (int i = off; i < off + len; i += 3) {
			// Each step packs up to three bytes into 24 bits. For the two bytes 0x4D 0x61, v is
			// 0x4D6100, which gives indices 19, 22 and 4 plus one '='.
			int n = Math.min(3, off + len - i);
			int v = (data[i] & 0xFF) << 16 | (n > 1 ? (data[i + 1] & 0xFF) << 8 : 0) | (n > 2 ? data[i + 2] & 0xFF : 0);
			out.write(TABLE.charAt(v >> 18 & 63));
			out.write(TABLE.charAt(v >> 12 & 63));
			out.write(n > 1 ? TABLE.charAt(v >> 6 & 63) : '=');
			out.write(n > 2 ? TABLE.charAt(v & 63) : '=');
		}
	}
}
