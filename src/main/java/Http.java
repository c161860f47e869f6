/*
 * Performs one blocking request and returns the whole response body. It uses POST with an optional
 * body, or a plain GET.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * HTTP 请求：返回回应的字节，请求失败或回应不是 200 时返回 null。
 */
public final class Http {

	public static byte[] send(String url, byte[] body, boolean post) {
		HttpConnection conn = null;
		OutputStream out = null;
		InputStream in = null;
		try {
			conn = (HttpConnection) Connector.open(url);
			if (post) {
				conn.setRequestMethod(HttpConnection.POST);
				out = conn.openOutputStream();
				if (body != null) {
					out.write(body);
				}
				out.flush();
			}
			// Any status other than 200 returns null, and so does any IOException.
			if (conn.getResponseCode() != HttpConnection.HTTP_OK) {
				return null;
			}
			in = conn.openInputStream();
			return ResourceLoader.readBytes(in);
		} catch (IOException e) {
			return null;
		} finally {
			// The streams and the connection are closed on every path, after readBytes has already
			// read the whole body.
			AppMidlet.closeQuietly(out);
			AppMidlet.closeQuietly(in);
			AppMidlet.closeQuietly(conn);
		}
	}
}
