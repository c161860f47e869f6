/**
 * 登录会话：登录前清除身份，登录失败时回到登录。
 */
public final class Session {

	/**
	 * reset clears the login identity in uid and sid. finish sets the state to -2 and shows the
	 * menu at its login entry.
	 */
	public static void reset() {
		LoginTask.uid = "";
		LoginTask.sid = "";
	}

	public static void finish(AuxiliaryBase app) {
		AppMidlet.state = -2;
		AuxiliaryBase.getUi().showLogin();
	}
}
