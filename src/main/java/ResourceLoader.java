/*
 * Loads bundled resources by name and reads streams to the end.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取程序包中的资源。
 */
public final class ResourceLoader {

	public static InputStream resource(String name) throws IOException {
		InputStream in = ResourceLoader.class.getResourceAsStream(name);
		// A missing resource throws an IOException that names it, instead of returning null.
		if (in == null) {
			throw new IOException(name + " not found");
		}
		return in;
	}

	/**
	 * 读出流中的全部字节并关闭流。
	 */
	public static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[256];
		int n;
		// Reads in 256-byte chunks, and the stream is closed even if a read fails.
		try {
			while ((n = in.read(b)) != -1) {
				out.write(b, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
