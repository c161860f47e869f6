/*
 * Static helpers that read big-endian numbers and text from a byte array at an offset.
 */
import java.io.UnsupportedEncodingException;

/**
 * 字节数组的读取与转换，数字按大端序。
 */
public final class Codec {

	public static int readInt(byte[] b, int off) {
		return (b[off] & 0xFF) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | (b[off + 3] & 0xFF);
	}

	public static short readShort(byte[] b, int off) {
		// The cast keeps the sign, so the bytes FF FE give -2.
		return (short) ((b[off] & 0xFF) << 8 | (b[off + 1] & 0xFF));
	}

	public static String readString(byte[] b, int off, int len) {
		try {
			return new String(b, off, len, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform's default encoding when UTF-8 is unsupported.
			return new String(b, off, len);
		}
	}

	public static void copyBytes(byte[] src, int off, byte[] dest, int len) {
		System.arraycopy(src, off, dest, 0, len);
	}

	/**
	 * 每个字符取低 8 位。
	 */
	public static byte[] toBytes(String s) {
		// Example: the char 0x4E2D becomes the byte 0x2D, so only characters below 256 survive
		// intact.
		byte[] b = new byte[s.length()];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) s.charAt(i);
		}
		return b;
	}
}
