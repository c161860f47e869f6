/**
 * 新版本的下载地址。
 */
public final class UpdateInfo {

	/**
	 * Static and shared by all callers; it is null until something assigns it.
	 */
	public static String downloadUrl = null;

}
