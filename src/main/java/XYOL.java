/*
 * Drives verification, login and chat-text conversion for one game helper built on AuxiliaryBase.
 * run verifies against the server, stores the resulting uid and sid in LoginTask, posts them with
 * s and p through Net.request, and passes the first response to a new Role that the LoginWorker
 * starts. Each failure sets state to -2 and calls Session.finish before returning. loadDoors fills
 * Role.doors from a bundled resource, then registers the tasks and an answer submitter.
 * convertEmoji turns numeric tags such as <1> into brace tokens, and toCode maps a token back to
 * one tag.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class XYOL extends AuxiliaryBase implements Runnable {
	
	public XYOL() {
		super("xyol", "西游辅助");
	}
	
	/**
	 * The four getters read static fields of Role, so they report whichever role data was loaded
	 * last.
	 */
	public final int getRoleId() {
		return Role.roleId;
	}
	
	public final int getServerId() {
		return Role.serverId;
	}
	
	public final int getMapId() {
		return Role.mapId;
	}
	
	public final int getVipLevel() {
		return Role.vipLevel;
	}
	
	private static final byte[] KEY = { 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0 };

	protected final Worker createWorker() {
		// The worker created here is what run later casts messenger to, so the two must stay the
		// same type.
		return new LoginWorker(this);
	}

	public void run() {
		Session.reset();
		state = 0;
		{
			// serverId is parsed as a decimal int; a non-numeric value throws
			// NumberFormatException, which the IOException catch below does not handle.
			int server = Integer.parseInt(AuxiliaryBase.serverId);
			try {
				String uid = Verifier.verify(server, 
						LoginTask.p, 101, 1);
				String sid = Verifier.session();
				// A null or empty uid or sid ends the login with state -2 without showing a
				// message.
				if (uid == null || sid == null
						|| sid.length() <= 0 || uid.length() <= 0) {
					state = -2;
					Session.finish(this);
					return;
				}
				LoginTask.uid = uid;
				LoginTask.sid = sid;
			} catch (IOException e) {
				messenger.show("验证失败");
				state = -2;
				Session.finish(this);
				return;
			}
		}
		StringBuffer message = new StringBuffer();
		// Builds the form "s=..&uid=..&sid=..&p=..", with no escaping of the values.
		message.append("s=").append(LoginTask.s).append('&');
		message.append("uid=").append(LoginTask.uid).append('&');
		message.append("sid=").append(LoginTask.sid).append('&');
		message.append("p=").append(LoginTask.p);
		{
			Vector responses = Net.request("http://" + host, AuxiliaryBase.appId, AuxiliaryBase.serverId,
					message.toString(), AuxiliaryBase.flag, KEY);
			// An empty response list means no login data came back.
			if (responses.size() <= 0) {
				messenger.show("获取登录信息失败");
				state = -2;
				Session.finish(this);
				return;
			}
			// A single response is treated as a server message to show rather than role data.
			if (responses.size() < 2) {
				String data = (String) responses.elementAt(0);
				messenger.show(data);
				state = -2;
				Session.finish(this);
				return;
			}
			if (responses.size() > 1) {
				setNotice((String) responses.elementAt(1));
			}
			String data = (String) responses.elementAt(0);
			// The first response carries the serialized role, and the second, when present, is the
			// notice.
			role = new Role(data);
			((LoginWorker) messenger).start(role);
		}
	}
	
	protected final void loadDoors() {
		byte[] buf = AuxiliaryBase.readResource("/doors");
		if (buf != null) {
			ByteArrayInputStream ai = null;
			BoundedInputStream bi = null;
			DataInputStream in = null;
			try {
				ai = new ByteArrayInputStream(buf);
				bi = new BoundedInputStream(ai, buf.length);
				in = new DataInputStream(bi);
				// Resource layout: an int door count, then for each door a short id, one unsigned
				// byte giving the name count, and that many UTF strings.
				int total = in.readInt();
				for (int i = 0; i < total; i++) {
					Short doorId = new Short(in.readShort());
					int size = in.read();
					String[] doorNames = new String[size];
					for (int n = 0; n < size; n++) {
						doorNames[n] = in.readUTF();
					}
					// A repeated door id replaces the names stored for it earlier.
					Role.doors.put(doorId, doorNames);
				}
			} catch (IOException e) {
				e.printStackTrace();
				messenger.show("加载门名出错");
			} finally {
				AuxiliaryBase.closeQuietly(ai);
				AuxiliaryBase.closeQuietly(bi);
				AuxiliaryBase.closeQuietly(in);
			}
		}
		// These steps run whether or not the door resource loaded.
		addTask(new LoginTask());
		addTask(new ServerTask(this));
		new NoticeTask(this);
		// Passing null as the bank name leaves this submitter's question table empty.
		Role.submitter = new AnswerSubmitter(AuxiliaryBase.appId, null, AuxiliaryBase.flag);
	}
	
	public final String convertEmoji(String para) {
		StringBuffer buffer = new StringBuffer();
		
		// Each pass consumes para up to and including a tag or lone '<', appending the converted
		// or copied text to buffer, and the remainder is appended after the loop.
		int start = -1;
		while ((start = para.indexOf('<')) != -1) {
			// Searching from start + 2 means "<>" is never a tag; its '>' is skipped and the next
			// '>' is used instead.
			int end = para.indexOf('>', start + 2);
			if (end == -1) {
				// Without a closing '>', text through the '<' is copied and the search continues
				// after it.
				buffer.append(para.substring(0, start + 1));
				para = para.substring(start + 1);
				continue;
			}
			
			boolean bEmoji = true;
			for (int i = start + 1; i < end; i++) {
				char c = para.charAt(i);
				if (c < '0' || c > '9') {
					bEmoji = false;
					break;
				}
			}
			// Requiring at least one digit and end - start < 11 limits a tag to nine digits, so
			// parseInt cannot overflow.
			if (bEmoji && start + 1 < end && end - start < 11) {
				// Leading zeros are dropped: "<007>" gives code 7 and becomes "{):(}", while
				// "a<1>b" becomes "a{:-D}b".
				int code = Integer.parseInt(para.substring(start + 1, end));
				buffer.append(para.substring(0, start));
				
				switch (code) {
				case 0:
					buffer.append("{:-)}");
					break;
				case 1:
				case 2:
					buffer.append("{:-D}");
					break;
				case 3:
				case 9:
					buffer.append("{:%}");
					break;
				case 4:
					buffer.append("{Z-)}");
					break;
				case 5:
				case 6:
				case 15:
					buffer.append("{8-|}");
					break;
				case 7:
					buffer.append("{):(}");
					break;
				case 8:
				case 16:
				case 25:
					buffer.append("{X-|}");
					break;
				case 11:
					buffer.append("{:-(}");
					break;
				case 12:
					buffer.append("{:`(}");
					break;
				case 14:
				case 21:
					buffer.append("{8-D}");
					break;
				case 22:
					buffer.append("{|-)}");
					break;
				case 27:
					buffer.append("{[S]}");
					break;
				case 28:
					buffer.append("{pic}");
					break;
				case 31:
					buffer.append("{[H]}");
					break;
				case 32:
					buffer.append("{[X]}");
					break;
				case 33:
					buffer.append("{nb}");
					break;
				case 34:
					buffer.append("{:-O}");
					break;
				case 35:
					buffer.append("{[R]}");
					break;
				case 37:
					buffer.append("{b}");
					break;
				case 39:
				case 40:
					buffer.append("{[Y]}");
					break;
				case 41:
					buffer.append("{[N]}");
					break;
				default:
					// Unlisted codes are re-emitted in normalized form, so "<010>" becomes "<10>".
					buffer.append('<').append(code).append('>');
					break;
				}
				para = para.substring(end + 1);
			} else {
				// A tag with non-digit content is copied unchanged through its '>'.
				buffer.append(para.substring(0, end + 1));
				para = para.substring(end + 1);
			}
		}
		buffer.append(para);
		
		return buffer.toString();
	}
	
	/**
	 * Where convertEmoji maps several codes to one token, this returns just one of them: "8-|"
	 * gives <5>, though 6 and 15 also produce that token.
	 */
	public final String toCode(String emoji) {
		if (":-)".equals(emoji)) {
			return new StringBuffer().append('<').append(0).append('>').toString();
		}
		if (":-D".equals(emoji)) {
			return new StringBuffer().append('<').append(1).append('>').toString();
		}
		if (":%".equals(emoji)) {
			return new StringBuffer().append('<').append(3).append('>').toString();
		}
		if ("Z-)".equals(emoji)) {
			return new StringBuffer().append('<').append(4).append('>').toString();
		}
		if ("):(".equals(emoji)) {
			return new StringBuffer().append('<').append(7).append('>').toString();
		}
		if (":-(".equals(emoji)) {
			return new StringBuffer().append('<').append(11).append('>').toString();
		}
		if (":`(".equals(emoji)) {
			return new StringBuffer().append('<').append(12).append('>').toString();
		}
		if ("8-|".equals(emoji)) {
			return new StringBuffer().append('<').append(5).append('>').toString();
		}
		if ("8-D".equals(emoji)) {
			return new StringBuffer().append('<').append(14).append('>').toString();
		}
		if ("|-)".equals(emoji)) {
			return new StringBuffer().append('<').append(22).append('>').toString();
		}
		if ("X-|".equals(emoji)) {
			return new StringBuffer().append('<').append(8).append('>').toString();
		}
		if ("[S]".equals(emoji)) {
			return new StringBuffer().append('<').append(27).append('>').toString();
		}
		if ("pic".equals(emoji)) {
			return new StringBuffer().append('<').append(28).append('>').toString();
		}
		if ("[H]".equals(emoji)) {
			return new StringBuffer().append('<').append(31).append('>').toString();
		}
		if ("[X]".equals(emoji)) {
			return new StringBuffer().append('<').append(32).append('>').toString();
		}
		if ("nb".equals(emoji)) {
			return new StringBuffer().append('<').append(33).append('>').toString();
		}
		if (":-O".equals(emoji)) {
			return new StringBuffer().append('<').append(34).append('>').toString();
		}
		if ("[N]".equals(emoji)) {
			return new StringBuffer().append('<').append(41).append('>').toString();
		}
		if ("[Y]".equals(emoji)) {
			return new StringBuffer().append('<').append(39).append('>').toString();
		}
		if ("b".equals(emoji)) {
			return new StringBuffer().append('<').append(37).append('>').toString();
		}
		if ("[R]".equals(emoji)) {
			return new StringBuffer().append('<').append(35).append('>').toString();
		}
		// Tokens not listed here are resolved by the base class.
		return super.toCode(emoji);
	}
}
