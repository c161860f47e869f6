/**
 * 版本检查：从辅助的服务器读取 “版本|下载地址”，交给 AppMidlet.checkUpdate。
 */
public final class Updater {

	public static void check() {
		// The URL is the configured host plus /auxiliary/version and the extension; a null reply
		// means no update check runs.
		byte[] text = Http.send(new StringBuffer("http://").append(AppMidlet.host).append("/auxiliary/version")
				.append(AppMidlet.extension).toString(), null, false);
		if (text != null) {
			AppMidlet.getInstance().checkUpdate(Codec.readString(text, 0, text.length));
		}
	}
}
