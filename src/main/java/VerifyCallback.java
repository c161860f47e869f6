/**
 * 验证码输入完成后的回调。
 */
public interface VerifyCallback {

	/**
	 * TimeoutTask calls this with null when the form's timer runs out.
	 */
	void verify(String code);

}
