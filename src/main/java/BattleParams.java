/*
 * Stores the battle settings under the key battleParams. load and save mirror each other field by
 * field. They also carry the skills selected in BattleSettings and the monster names in TaskBase,
 * all held in static fields.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 战斗配置表单的数值，连同选中的技能和怪，作为一个条目保存。
 */
public final class BattleParams extends CacheEntry {

	public static int battleIntervalMs = 3000;

	public static int roundIntervalMs = 0;

	public static int healAfterWin = 0;

	public static int healInBattle = 0;

	public static int blueAfterWin = 0;

	public static int petHeal = 0;

	public static int petBlue = 0;

	public static boolean attackCountMode = false;

	public String getKey() {
		return "battleParams";
	}

	/**
	 * Fields are read in exactly the order save writes them. Changing either method alone misreads
	 * every later field.
	 */
	public void load(DataInputStream in) throws IOException {
		battleIntervalMs = in.readInt();
		roundIntervalMs = in.readInt();
		// Each heal and blue level is stored as one signed byte, which is enough for the
		// healLevels indexes 0 to 4.
		healAfterWin = in.readByte();
		healInBattle = in.readByte();
		blueAfterWin = in.readByte();
		petHeal = in.readByte();
		petBlue = in.readByte();
		attackCountMode = in.readBoolean();
		BattleSettings.selectedAttackSkill = in.readInt();
		BattleSettings.selectedPetSkill = in.readInt();
		// The list is cleared first, so loading replaces the current selection instead of
		// appending to it.
		TaskBase.selectedMonsters.removeAllElements();
		for (int n = in.readShort(); n > 0; n--) {
			TaskBase.selectedMonsters.addElement(in.readUTF());
		}
	}

	public void save(DataOutputStream out) throws IOException {
		out.writeInt(battleIntervalMs);
		out.writeInt(roundIntervalMs);
		out.writeByte(healAfterWin);
		out.writeByte(healInBattle);
		out.writeByte(blueAfterWin);
		out.writeByte(petHeal);
		out.writeByte(petBlue);
		out.writeBoolean(attackCountMode);
		out.writeInt(BattleSettings.selectedAttackSkill);
		out.writeInt(BattleSettings.selectedPetSkill);
		// The name count goes out as a short, followed by each name as UTF.
		out.writeShort(TaskBase.selectedMonsters.size());
		for (int i = 0; i < TaskBase.selectedMonsters.size(); i++) {
			out.writeUTF((String) TaskBase.selectedMonsters.elementAt(i));
		}
	}
}
