/*
 * Holds battle state in static fields that the whole app shares. On each call, readMap rebuilds
 * the monster groups, enemy names and NPC targets from one map message. It replaces the attack or
 * pet skill table only when the message carries skills of that kind. The remaining fields hold the
 * user's selections and the current target.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 战斗设置：技能、地图上的怪和 NPC、当前目标。
 */
public final class BattleSettings {

	public static final int MONSTER = 1;

	public static final int NPC = 2;

	public static final int SKILL = 3;

	public static final int PET_SKILL = 4;

	/**
	 * 每项为 { Integer 技能编号, String 技能名 }。
	 */
	public static Object[][] attackSkills = { { new Integer(0), "普通攻击" } };

	public static Object[][] petSkills = null;

	public static int selectedAttackSkill = 0;

	public static int selectedPetSkill = 0;

	public static final Vector enemyNames = new Vector();

	public static final Vector speakTargets = new Vector();

	public static final Vector attackTargets = new Vector();

	public static final Vector monsterGroups = new Vector();

	public static int currentTargetId = 0;

	public static byte currentTargetType = 0;

	public static int minLevel = 0;

	public static int maxLevel = 0;

	public static boolean isAttackEnabled() {
		// Attacks count as enabled only while AppMidlet reports ready.
		return AppMidlet.isReady();
	}

	/**
	 * 读入地图上的实体：个数，每个实体为 种类、编号、名字、标签、x、y、血量、血量上限、等级。
	 * 怪按标签分组，NPC 成为击杀目标，技能替换已知的技能。
	 */
	static void readMap(byte[] extra) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(extra));
		// groups is local, so grouping by tag covers only one message.
		Hashtable groups = new Hashtable();
		Vector skills = new Vector();
		Vector pets = new Vector();
		enemyNames.removeAllElements();
		monsterGroups.removeAllElements();
		attackTargets.removeAllElements();
		for (int n = in.readShort(); n > 0; n--) {
			Entity e = new Entity();
			e.kind = in.readByte();
			e.id = in.readLong();
			e.name = in.readUTF();
			e.tag = in.readUTF();
			e.x = in.readShort();
			e.y = in.readShort();
			e.bloodHave = in.readInt();
			e.bloodAll = in.readInt();
			int level = in.readInt();
			// Monsters with the same tag share one group. For example, two monsters tagged A at
			// levels 5 and 9 give one group with two members, minLevel 5 and maxLevel 9.
			if (e.kind == MONSTER) {
				Candidate group = (Candidate) groups.get(e.tag);
				if (group == null) {
					group = new Candidate(e.tag, level, new Vector());
					groups.put(e.tag, group);
					monsterGroups.addElement(group);
				}
				group.members.addElement(new Candidate(e.name, level, null));
				group.minLevel = Math.min(group.minLevel, level);
				group.maxLevel = Math.max(group.maxLevel, level);
				// enemyNames keeps each name once, even when several monsters share it.
				if (!enemyNames.contains(e.name)) {
					enemyNames.addElement(e.name);
				}
			} else if (e.kind == NPC) {
				// An NPC is alive when its current blood is above zero. Its long id is narrowed to
				// int.
				attackTargets.addElement(new Target(e.bloodHave > 0, (int) e.id, (byte) e.kind, e.name));
			} else if (e.kind == SKILL || e.kind == PET_SKILL) {
				(e.kind == SKILL ? skills : pets).addElement(new Object[] { new Integer((int) e.id), e.name });
			}
		}
		// If the message has no skills, the old table stays in place. That is either the default
		// 普通攻击 entry or the skills from an earlier message.
		if (!skills.isEmpty()) {
			attackSkills = new Object[skills.size()][];
			skills.copyInto(attackSkills);
		}
		if (!pets.isEmpty()) {
			petSkills = new Object[pets.size()][];
			pets.copyInto(petSkills);
		}
	}
}
