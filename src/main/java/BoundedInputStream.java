/*
 * Wraps a stream and stops returning data after a fixed number of bytes. close also closes the
 * wrapped stream.
 */
import java.io.IOException;
import java.io.InputStream;

/**
 * 最多读出 length 个字节的输入流。
 */
public final class BoundedInputStream extends InputStream {

	private final InputStream in;

	private int remaining;

	public BoundedInputStream(InputStream in, int length) {
		this.in = in;
		this.remaining = length;
	}

	public int read() throws IOException {
		if (remaining <= 0) {
			return -1;
		}
		int b = in.read();
		if (b != -1) {
			remaining--;
		}
		return b;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (remaining <= 0) {
			return -1;
		}
		// Asks for at most the remaining count. With remaining 10 and len 256 it requests 10
		// bytes, and every read after that returns -1.
		int n = in.read(b, off, Math.min(len, remaining));
		if (n > 0) {
			remaining -= n;
		}
		return n;
	}

	public void close() throws IOException {
		in.close();
	}
}
