/**
 * 登录信息的对称加密（RC4）：加密与解密是同一运算。
 */
public final class Decryptor {

	/**
	 * Runs RC4. Key scheduling permutes a 256-entry state using the key bytes. Each output byte is
	 * then the input byte XORed with the next keystream byte, so a second call with the same key
	 * restores the input.
	 */
	public byte[] decrypt(byte[] data, byte[] key) {
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + s[i] + (key[i % key.length] & 0xFF)) & 0xFF;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		byte[] out = new byte[data.length];
		for (int k = 0, i = 0, j = 0; k < data.length; k++) {
			i = (i + 1) & 0xFF;
			j = (j + s[i]) & 0xFF;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
			out[k] = (byte) (data[k] ^ s[(s[i] + s[j]) & 0xFF]);
		}
		return out;
	}
}
