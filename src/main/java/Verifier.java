/*
 * Sends the account and the Base64 MD5 of the password to the helper server's verify endpoint and
 * splits the UTF-8 reply at |. A reply that starts with OK and has at least three parts stores
 * parts[2] as the session that session() returns, and yields parts[1]. Any other reply shows
 * parts[1], or a default text, through the UI's messenger and yields null. No reply at all throws
 * IOException.
 */
import java.io.IOException;

/**
 * 游戏账号验证：把账号和密码的摘要交给登录验证服务，得到 uid 与 sid；被拒绝时显示原因并返回 null。
 */
public final class Verifier {

	private static String sid = null;

	public static String verify(int server, String password, int type, int version) throws IOException {
		// Cleared first, so a rejected or failing call leaves session() returning null.
		sid = null;
		String hash = new String(AppMidlet.encodeBase64(Md5.digestOf(password)));
		byte[] answer = Http.send(new StringBuffer("http://").append(AppMidlet.host).append("/auxiliary/verify")
				.append(AppMidlet.extension).append("?server=").append(server).append("&s=")
				.append(AppMidlet.encodeUrl(LoginTask.s)).append("&p=").append(AppMidlet.encodeUrl(hash))
				.append("&type=").append(type).append("&ver=").append(version).toString(), null, false);
		if (answer == null) {
			throw new IOException("no answer");
		}
		// 回应为 OK|uid|sid 或 NO|原因
		String[] parts = AppMidlet.split(new String(answer, "UTF-8"), "|");
		if (parts.length < 3 || !"OK".equals(parts[0])) {
			AuxiliaryBase.getUi().getMessenger().show(parts.length > 1 ? parts[1] : "验证失败");
			return null;
		}
		sid = parts[2];
		return parts[1];
	}

	public static String session() {
		return sid;
	}
}
