/*
 * Computes an MD5 digest of a string in one call. digestOf turns the string into bytes and feeds
 * them to update, which keeps a partial 64-byte block in buffer and runs transform on each full
 * block. It then feeds padding and the 8-byte bit count so the final block completes, and encode
 * writes the state out as 16 bytes. Each call builds a new instance, so calls share no state.
 * Values are held in longs, but only their low 32 bits affect the output.
 */
import java.io.UnsupportedEncodingException;

/**
 * MD5 摘要计算
 */
public final class Md5 {
	/**
	 * Four chaining words, set by reset and added to after each block.
	 */
	private long[] state;
	/**
	 * Message length in bits, low word first; (count[0] >>> 3) & 63 is the next free slot in
	 * buffer.
	 */
	private long[] count;
	private byte[] buffer;
	private byte[] digest;
	/**
	 * 64 bytes, the first with only its top bit set and the rest zero; digestOf feeds a prefix of
	 * it.
	 */
	private static byte[] padding;

	static {
		byte[] bs = new byte[64];
		bs[0] = -128;
		padding = bs;
	}

	public Md5() {
		this.state = new long[4];
		this.count = new long[2];
		this.buffer = new byte[64];
		this.digest = new byte[16];
		this.reset();
	}
	private void reset() {
		this.count[0] = 0L;
		this.count[1] = 0L;
		this.state[0] = 0x67452301L;
		this.state[1] = 0xefcdab89L;
		this.state[2] = 0x98badcfeL;
		this.state[3] = 0x10325476L;
	}
	/**
	 * Adds the mixing function of b, c and d, plus x and t, to a, rotates the low 32 bits left by
	 * s and adds b; the four round helpers differ only in that function.
	 */
	private static long roundF(long a, long b, long c, long d, long x, long s, long t) {
		return (long)((int)(a += (b & c | ~b & d) + x + t) << (int)s | (int)a >>> (int)(32L - s)) + b;
	}
	private static long roundG(long a, long b, long c, long d, long x, long s, long t) {
		return (long)((int)(a += (b & d | c & ~d) + x + t) << (int)s | (int)a >>> (int)(32L - s)) + b;
	}
	private static long roundH(long a, long b, long c, long d, long x, long s, long t) {
		return (long)((int)(a += (b ^ c ^ d) + x + t) << (int)s | (int)a >>> (int)(32L - s)) + b;
	}
	private static long roundI(long a, long b, long c, long d, long x, long s, long t) {
		return (long)((int)(a += (c ^ (b | ~d)) + x + t) << (int)s | (int)a >>> (int)(32L - s)) + b;
	}
	private void update(final byte[] input, final int inputLen) {
		final byte[] block = new byte[64];
		int i = 0;
		// Bytes already buffered: after 100 earlier bytes (800 bits) this is 100 & 63 = 36, so
		// partLen is 28.
		int index = (int) (this.count[0] >>> 3) & 0x3F;
		this.count[0] += inputLen << 3;
		// If the addition overflowed, the sum is smaller than the amount added, and one is carried
		// into count[1].
		if (this.count[0] < inputLen << 3) {
			++this.count[1];
		}
		// count[1] also takes the bits of inputLen that the shift by 3 pushes out of a 32-bit
		// word.
		this.count[1] += inputLen >>> 29;
		final int partLen = 64 - index;
		// Continuing the example with 100 new bytes: 28 fill the buffer, which is transformed,
		// bytes 28 to 91 form a second block, and the 8 left over go to buffer[0..7].
		if (inputLen >= partLen) {
			copy(this.buffer, input, index, 0, partLen);
			transform(this.buffer);
			i = partLen;
			while (i + 63 < inputLen) {
				copy(block, input, 0, i, 64);
				transform(block);
				i += 64;
			}
			index = 0;
		}
		else {
			i = 0;
		}
		copy(this.buffer, input, index, i, inputLen - i);
	}
	private static void copy(final byte[] des, final byte[] src, final int desStart, final int srcStart, final int len) {
		for (int i = 0; i < len; ++i) {
			des[desStart + i] = src[srcStart + i];
		}
	}
	private void transform(final byte[] block) {
		long a = this.state[0];
		long b = this.state[1];
		long c = this.state[2];
		long d = this.state[3];
		final long[] x = new long[16];
		int i = 0;
		int j = 0;
		while (j < 64) {
			// Builds each word little-endian: bytes 1, 2, 3, 4 give 0x04030201.
			x[i] = (unsigned(block[j]) | unsigned(block[j + 1]) << 8 | unsigned(block[j + 2]) << 16 | unsigned(block[j + 3]) << 24);
			++i;
			j += 4;
		}
		// Four rounds of 16 steps; each step updates one of a, b, c, d in turn, and every word of
		// x is used once per round.
		a = roundF(a, b, c, d, x[0], 7L, 3614090360L);
		d = roundF(d, a, b, c, x[1], 12L, 3905402710L);
		c = roundF(c, d, a, b, x[2], 17L, 606105819L);
		b = roundF(b, c, d, a, x[3], 22L, 3250441966L);
		a = roundF(a, b, c, d, x[4], 7L, 4118548399L);
		d = roundF(d, a, b, c, x[5], 12L, 1200080426L);
		c = roundF(c, d, a, b, x[6], 17L, 2821735955L);
		b = roundF(b, c, d, a, x[7], 22L, 4249261313L);
		a = roundF(a, b, c, d, x[8], 7L, 1770035416L);
		d = roundF(d, a, b, c, x[9], 12L, 2336552879L);
		c = roundF(c, d, a, b, x[10], 17L, 4294925233L);
		b = roundF(b, c, d, a, x[11], 22L, 2304563134L);
		a = roundF(a, b, c, d, x[12], 7L, 1804603682L);
		d = roundF(d, a, b, c, x[13], 12L, 4254626195L);
		c = roundF(c, d, a, b, x[14], 17L, 2792965006L);
		b = roundF(b, c, d, a, x[15], 22L, 1236535329L);
		a = roundG(a, b, c, d, x[1], 5L, 4129170786L);
		d = roundG(d, a, b, c, x[6], 9L, 3225465664L);
		c = roundG(c, d, a, b, x[11], 14L, 643717713L);
		b = roundG(b, c, d, a, x[0], 20L, 3921069994L);
		a = roundG(a, b, c, d, x[5], 5L, 3593408605L);
		d = roundG(d, a, b, c, x[10], 9L, 38016083L);
		c = roundG(c, d, a, b, x[15], 14L, 3634488961L);
		b = roundG(b, c, d, a, x[4], 20L, 3889429448L);
		a = roundG(a, b, c, d, x[9], 5L, 568446438L);
		d = roundG(d, a, b, c, x[14], 9L, 3275163606L);
		c = roundG(c, d, a, b, x[3], 14L, 4107603335L);
		b = roundG(b, c, d, a, x[8], 20L, 1163531501L);
		a = roundG(a, b, c, d, x[13], 5L, 2850285829L);
		d = roundG(d, a, b, c, x[2], 9L, 4243563512L);
		c = roundG(c, d, a, b, x[7], 14L, 1735328473L);
		b = roundG(b, c, d, a, x[12], 20L, 2368359562L);
		a = roundH(a, b, c, d, x[5], 4L, 4294588738L);
		d = roundH(d, a, b, c, x[8], 11L, 2272392833L);
		c = roundH(c, d, a, b, x[11], 16L, 1839030562L);
		b = roundH(b, c, d, a, x[14], 23L, 4259657740L);
		a = roundH(a, b, c, d, x[1], 4L, 2763975236L);
		d = roundH(d, a, b, c, x[4], 11L, 1272893353L);
		c = roundH(c, d, a, b, x[7], 16L, 4139469664L);
		b = roundH(b, c, d, a, x[10], 23L, 3200236656L);
		a = roundH(a, b, c, d, x[13], 4L, 681279174L);
		d = roundH(d, a, b, c, x[0], 11L, 3936430074L);
		c = roundH(c, d, a, b, x[3], 16L, 3572445317L);
		b = roundH(b, c, d, a, x[6], 23L, 76029189L);
		a = roundH(a, b, c, d, x[9], 4L, 3654602809L);
		d = roundH(d, a, b, c, x[12], 11L, 3873151461L);
		c = roundH(c, d, a, b, x[15], 16L, 530742520L);
		b = roundH(b, c, d, a, x[2], 23L, 3299628645L);
		a = roundI(a, b, c, d, x[0], 6L, 4096336452L);
		d = roundI(d, a, b, c, x[7], 10L, 1126891415L);
		c = roundI(c, d, a, b, x[14], 15L, 2878612391L);
		b = roundI(b, c, d, a, x[5], 21L, 4237533241L);
		a = roundI(a, b, c, d, x[12], 6L, 1700485571L);
		d = roundI(d, a, b, c, x[3], 10L, 2399980690L);
		c = roundI(c, d, a, b, x[10], 15L, 4293915773L);
		b = roundI(b, c, d, a, x[1], 21L, 2240044497L);
		a = roundI(a, b, c, d, x[8], 6L, 1873313359L);
		d = roundI(d, a, b, c, x[15], 10L, 4264355552L);
		c = roundI(c, d, a, b, x[6], 15L, 2734768916L);
		b = roundI(b, c, d, a, x[13], 21L, 1309151649L);
		a = roundI(a, b, c, d, x[4], 6L, 4149444226L);
		d = roundI(d, a, b, c, x[11], 10L, 3174756917L);
		c = roundI(c, d, a, b, x[2], 15L, 718787259L);
		b = roundI(b, c, d, a, x[9], 21L, 3951481745L);
		// The block's results are added to the state from before the block.
		this.state[0] += a;
		this.state[1] += b;
		this.state[2] += c;
		this.state[3] += d;
	}
	/**
	 * Writes each value as 4 little-endian bytes, so length is a multiple of 4: 8 writes two
	 * values, 16 writes four.
	 */
	private static void encode(final byte[] output, final long[] input, final int length) {
		int i = 0;
		int j = 0;
		while (j < length) {
			output[j] = (byte)(input[i] & 0xFFL);
			output[j + 1] = (byte)(input[i] >>> 8 & 0xFFL);
			output[j + 2] = (byte)(input[i] >>> 16 & 0xFFL);
			output[j + 3] = (byte)(input[i] >>> 24 & 0xFFL);
			++i;
			j += 4;
		}
	}
	/**
	 * Maps a signed byte to 0..255: -1 becomes 255.
	 */
	private static long unsigned(final byte n) {
		return ((n >= 0) ? n : (256 + n));
	}
	/**
	 * 计算字符串的 MD5 值
	 */
	public static byte[] digestOf(final String str) {
		byte[] content;
		try {
			// ISO8859_1 gives one byte per character; Codec.toBytes is used only when the platform
			// lacks that encoding.
			content = str.getBytes("ISO8859_1");
		}
		catch (UnsupportedEncodingException e) {
			content = Codec.toBytes(str);
		}
		final Md5 md5 = new Md5();
		md5.reset();
		md5.update(content, content.length);
		// The bit count is captured before padding, because the padding updates below change
		// count.
		final byte[] bits = new byte[8];
		encode(bits, md5.count, 8);
		final int index = (int) (md5.count[0] >>> 3) & 0x3F;
		// Pads to 56 bytes mod 64 so the 8 count bytes end the last block: a 3-byte message needs
		// 53, while index 60 needs 120 - 60 = 60 and spills into a second block.
		final int padLen = (index < 56) ? (56 - index) : (120 - index);
		md5.update(padding, padLen);
		md5.update(bits, 8);
		encode(md5.digest, md5.state, 16);
		// The returned array belongs to this call's new instance.
		return md5.digest;
	}
}
