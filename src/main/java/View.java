/**
 * 界面：提供显示消息的对象。
 */
public interface View {

	/**
	 * Verifier shows its rejection reasons through the Worker returned here.
	 */
	Worker getMessenger();

}
