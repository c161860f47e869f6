/*
 * Sends a login request over HTTP and returns the reply as a list of strings. An optional payload
 * is encrypted and prefixed with its 2-byte length; the URL joins the server address, key, client
 * version, channel and encoded parameter; the reply is a 2-byte length and ciphertext, decrypted
 * with the given secret into UTF strings. A missing reply, an out-of-range length or an
 * IOException yields a list holding one message text rather than an exception.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 连接服务器
 */
public final class Net {

	/**
	 * 向服务器发送登录请求，返回服务器回应的字符串列表
	 */
	public static Vector request(String url, String key, String param, String data, boolean post, byte[] secret) {

		final Vector content = new Vector();
		final ByteArrayOutputStream ostream = new ByteArrayOutputStream();
		final DataOutputStream dos = new DataOutputStream(ostream);

		String str;
		try {
			// Without data nothing is written and null is sent as the body; the streams are closed
			// before toByteArray, which still returns what was written.
			if (data != null) {
				byte[] b = data.getBytes("UTF-8");
				byte[] bin = Util.encrypt(b);
				dos.writeShort(bin.length);
				dos.write(bin);
				dos.close();
				ostream.close();
			}

			byte[] bs = Http.send(new StringBuffer(String.valueOf(url))
					.append("/auxiliary/login/").append(key).append("-v")
					.append(AppMidlet.version).append('/').append(Util.channel)
					.append(AppMidlet.encodeUrl(param)).toString(), data != null ? ostream
					.toByteArray() : null, post);
			if (bs == null) {
				content.addElement("网络不稳定，请重试");
				return content;
			}
			final DataInputStream dis = new DataInputStream(
					new ByteArrayInputStream(bs));
			// The reply starts with a signed 2-byte ciphertext length; a negative one or anything
			// over 2500 is reported rather than read.
			final short size = dis.readShort();
			if (size < 0 || size > 2500) {
				content.addElement("系统错误，buffer error：" + size);
				return content;
			}
			byte[] buf = new byte[size];
			dis.readFully(buf);
			byte[] plain = new Decryptor().decrypt(buf, secret);
			final DataInputStream stream = new DataInputStream(
					new ByteArrayInputStream(plain));
			// Reads strings until the decrypted bytes run out; a string that fails to read ends
			// the loop but keeps those read before it.
			while (stream.available() > 0) {
				try {
					str = stream.readUTF();
					content.addElement(str);
				}
				catch (Exception e) {
					break;
				}
			}
			stream.close();

		}
		catch (IOException e) {
			e.printStackTrace();
			final Vector failure = new Vector();
			failure.addElement("网络不稳定，请重试");
			return failure;
		}

		return content;
	}

}
