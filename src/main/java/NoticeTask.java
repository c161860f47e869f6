/**
 * 公告：显示登录信息带来的公告。
 */
public final class NoticeTask extends Task {

	/**
	 * Adds itself to the app's task list when constructed. Running it shows the notice, or 暂无公告
	 * when the notice is empty.
	 */
	public NoticeTask(AuxiliaryBase app) {
		super("公告");
		app.addTask(this);
	}

	public boolean run() {
		AuxiliaryBase.getUi().getMessenger().show(AuxiliaryBase.notice.length() > 0 ? AuxiliaryBase.notice : "暂无公告");
		return true;
	}
}
