/*
 * Parses one role record from the login data into static ids and per-instance connection fields.
 */
import java.util.Hashtable;

/**
 * 角色：登录信息中的角色数据，格式为 角色编号,服务器,地图,VIP等级,角色名,游戏服务器地址,端口。
 */
public final class Role {

	public static int roleId;

	public static int serverId;

	public static int mapId;

	public static int vipLevel;

	/**
	 * 门的编号（Short）到门名（String[]）。
	 */
	public static Hashtable doors = new Hashtable();

	public static AnswerSubmitter submitter = null;

	public final String name;

	public final String host;

	public final int port;

	public Role(String data) {
		String[] fields = AppMidlet.split(data, ",");
		// Example: "7,1,20,0,A,h,9000" sets roleId 7, serverId 1, mapId 20 and vipLevel 0, and
		// gives name A, host h and port 9000. The ids are static, so each new Role overwrites them
		// for the whole app.
		roleId = Integer.parseInt(fields[0]);
		serverId = Integer.parseInt(fields[1]);
		mapId = Integer.parseInt(fields[2]);
		vipLevel = Integer.parseInt(fields[3]);
		name = fields[4];
		host = fields[5];
		port = Integer.parseInt(fields[6]);
	}
}
