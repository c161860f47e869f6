/*
 * Runs a background thread, started by the constructor, that keeps sending heartbeat packets over
 * the given connection and stores each send time in the static Connection.lastActive. A failed
 * send shows an error and asks the connection to reconnect.
 */
import java.io.IOException;

/**
 * 心跳线程，持续向服务器发送心跳包。
 */
final class Heartbeat implements Runnable {

    private Connection connection;
    private Thread worker = null;

    Heartbeat(final Connection connection) {
        this.connection = connection;
        // 创建启动工作线程
        worker = new Thread(this);
        worker.start();
    }

    public final void run() {
        // The loop ends once the connection is closed or worker no longer refers to the running
        // thread.
        for (final Thread current = Thread.currentThread(); Connection.isClosed(connection) == false
                && current == worker;) {
            boolean isAlive = true; // 标识连接是否错误
            // 写入心跳请求
            try {
                connection.send(Connection.heartbeat(connection));
                Connection.lastActive = System.currentTimeMillis();
            }
            catch (final IOException e) {
                isAlive = false;
                connection.showError("服务器关闭了远程连接");
            }
            // 重连或者等待
            if (isAlive == false) {
                connection.reconnect();
            }
            else {
                Thread.yield();
            }
        }
    }

}
