/**
 * 登录请求的渠道与加密。
 */
public final class Util {

	public static String channel = "j2me/";

	private static final byte[] KEY = { 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Returns what a new Decryptor's decrypt gives for the bytes under the 16-byte KEY.
	 */
	public static byte[] encrypt(byte[] b) {
		return new Decryptor().decrypt(b, KEY);
	}
}
