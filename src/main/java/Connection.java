/*
 * Owns one socket to the game server. open starts a reader thread that turns each length-prefixed
 * message into a ParsedMessage and hands the valid ones to the worker. send is synchronized, so
 * packets from different threads are not interleaved. reconnect swaps in a new socket, and close
 * marks the connection closed, which stops both error messages and reconnects.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * 游戏服务器的连接：发送数据包，读取服务器发来的消息交给工作者，由心跳线程保持。
 */
public final class Connection implements Runnable {

	/**
	 * 心跳的间隔。
	 */
	private static final long HEARTBEAT_INTERVAL = 5000L;

	/**
	 * 最近一次成功发送心跳的时间。
	 */
	public static long lastActive = 0;

	private final String address;

	private final LoginWorker worker;

	private SocketConnection socket;

	private InputStream in;

	private OutputStream out;

	private boolean closed = false;

	public Connection(String host, int port, LoginWorker worker) throws IOException {
		this.address = "socket://" + host + ":" + port;
		this.worker = worker;
		// The socket is opened before the heartbeat is created.
		open();
		new Heartbeat(this);
	}

	private void open() throws IOException {
		socket = (SocketConnection) Connector.open(address);
		in = socket.openInputStream();
		out = socket.openOutputStream();
		new Thread(this).start();
	}

	public synchronized void send(Packet packet) throws IOException {
		out.write(packet.toBytes());
		out.flush();
	}

	/**
	 * 读取这一个套接字上的消息：4 字节总长度，再读出其余部分。
	 */
	public void run() {
		InputStream input = in;
		try {
			// Once reconnect replaces in, this thread sees input != in and exits, which leaves the
			// new thread as the only reader.
			while (!closed && input == in) {
				byte[] head = new byte[4];
				AppMidlet.readFully(input, head);
				// The length includes its own four bytes, so a length of 30 means 26 more bytes
				// follow.
				int length = Codec.readInt(head, 0);
				// A length under 10 ends this reader thread but leaves the socket open.
				if (length < 10) {
					return;
				}
				byte[] message = new byte[length];
				byte[] rest = new byte[length - 4];
				AppMidlet.readFully(input, rest);
				System.arraycopy(head, 0, message, 0, 4);
				System.arraycopy(rest, 0, message, 4, rest.length);
				ParsedMessage parsed = new ParsedMessage(message);
				if (parsed.validate()) {
					worker.handle(parsed);
				}
			}
		} catch (Exception e) {
			// 套接字已关闭：这个读取线程结束
		}
	}

	static boolean isClosed(Connection c) {
		return c == null || c.closed;
	}

	/**
	 * 心跳数据包；距上次心跳不足间隔时先等待，心跳线程因此不会连续发送。
	 */
	static Packet heartbeat(Connection c) {
		// Example: with lastActive 1000 and a current time of 3000, it waits 3000 ms before
		// returning the packet.
		long wait = lastActive + HEARTBEAT_INTERVAL - System.currentTimeMillis();
		if (wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
			}
		}
		return Packet.empty(0);
	}

	/**
	 * 程序自己关闭的连接不再显示错误。
	 */
	void showError(String message) {
		if (!closed) {
			worker.show(message);
		}
	}

	/**
	 * 关闭旧的套接字再连接一次；连接不上时这个连接结束，回到未登录状态。
	 */
	void reconnect() {
		if (closed) {
			return;
		}
		// The old streams are closed first, and the old reader thread ends through the exception
		// this causes.
		closeStreams();
		try {
			open();
		} catch (IOException e) {
			// A failed reconnect is final, because closed blocks any further reconnect and error
			// message from this connection.
			closed = true;
			AppMidlet.state = -2;
			worker.show("网络不稳定，请重试");
		}
	}

	public void close() {
		closed = true;
		closeStreams();
	}

	private void closeStreams() {
		AppMidlet.closeQuietly(in);
		AppMidlet.closeQuietly(out);
		AppMidlet.closeQuietly(socket);
	}
}
