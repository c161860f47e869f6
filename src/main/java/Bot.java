/**
 * 任务通过它向游戏服务器发送数据包。
 */
public interface Bot {

	/**
	 * The single call tasks use to hand a packet to the game server.
	 */
	void send(Packet packet);

}
