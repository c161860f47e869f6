/*
 * Loads a question-to-answer table from a bundled resource and posts a user's answers to a server
 * over HTTP on a background thread. The constructor builds the post URL from the host, game type
 * and extension, then fills the table. submit stores the user id and answers and starts a thread
 * whose run method serializes and sends them. Both loading and sending report their outcome or
 * failure through the UI messenger.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class AnswerSubmitter implements Runnable {
	private static final String HOST = AppMidlet.host;
	private static final String URL_POST_QUESTION_BANK = new StringBuffer().append(
			"http://").append(HOST).append("/auxiliary/stroke").append(
			AppMidlet.extension).toString();
	private String postUrl = null;
	private boolean flag = false;
	/**
	 * Maps each question string to its answer string, as read pairwise from the bank resource.
	 */
	private Hashtable questionBank = new Hashtable();
	private String userId = null;
	private String[] answers = null;

	public AnswerSubmitter(String gameType, String bankName, boolean aFlag) {
		flag = aFlag;
		postUrl = new StringBuffer()
				.append("http://").append(HOST)
				.append("/auxiliary/answer/").append(gameType)
				.append("/post").append( AppMidlet.extension)
				.toString();
		// A null bank name makes loadBank return at once, leaving the table empty.
		loadBank(bankName);
	}
	private void loadBank(String filename) {
		if (filename == null) return;
		try {
			byte[] buf = AuxiliaryBase.readResource(filename);
			if (buf == null) {
				AuxiliaryBase.getUi().getMessenger().show(
						"加载题库失败，题库不存在");
				return;
			}
			DataInputStream in = new DataInputStream(
					new ByteArrayInputStream(buf));
			// The count is a signed short; zero or a negative value skips the loop and leaves any
			// earlier entries, yet the success message is still shown with the current size.
			short count = in.readShort();
			if (count > 0) {
				questionBank.clear();
				for (int i = 0; i < count; i++) {
					String question = in.readUTF();
					String answer = in.readUTF();
					// A question that appears twice keeps the answer read last.
					questionBank.put(question, answer);
				}
			}
			AuxiliaryBase.getUi().getMessenger().show(
					new StringBuffer("加载答题库成功，题目数量：").append(
							questionBank.size()).toString());
		} catch (IOException e) {
			AuxiliaryBase.getUi().getMessenger().show(
					new StringBuffer("加载答题库失败：").append(e.getMessage())
					.toString());
		}
	}
	
	public final void submit(String userId, String[] answers) {
		this.userId = userId;
		this.answers = answers;
		// run reads userId and answers from the fields, so submit must set them before starting
		// the thread.
		Thread t = new Thread(this);
		t.start();
	}
	public final void run() {
		try {
			ByteArrayOutputStream bo = null;
			DataOutputStream os = null;
			try {
				// bytes format:
				// total count
				// user id
				// answers...
				bo = new ByteArrayOutputStream();
				os = new DataOutputStream(bo);
				// write keeps only the low 8 bits, so the count goes out as one byte: 300 answers
				// would be sent as 44.
				os.write(answers.length);
				os.writeUTF(userId);
				for (int i = 0; i < answers.length; i++) {
					os.writeUTF(answers[i]);
				}
				byte[] bytes = bo.toByteArray();
				// A null reply is turned into an IOException so it reaches the same catch that
				// shows the error text.
				if (Http.send(postUrl, bytes, flag) == null) {
					throw new IOException("网络不稳定，请重试");
				}
			} finally {
				AuxiliaryBase.closeQuietly(os);
				AuxiliaryBase.closeQuietly(bo);
			}
		} catch (IOException e) {
			AuxiliaryBase.getUi().getMessenger().show(
					new StringBuffer("提交答案失败：").append(e.getMessage())
					.toString());
		}
	}
}
