/*
 * Tests how UpgradeCheck chooses a monster group from BattleSettings.monsterGroups, and how
 * KillNpcTask chooses an NPC from BattleSettings.attackTargets. It also tests the attack interval
 * and the login-state gate. The Bot here records packets instead of sending them, so each test
 * reads the chosen target back out of the packet's bytes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules by which 打怪升级 picks a monster group and 击杀NPC picks an NPC.
 */
public class TargetRulesTest {

	final Vector sent = new Vector();

	/**
	 * Overriding send captures each packet in sent, so no connection is needed.
	 */
	final Bot bot = new Bot() {
		public void send(Packet packet) {
			sent.addElement(packet);
		}
	};

	static Candidate group(String tag, String[] names, int[] levels) {
		// A group's own level is its first member's level, so groups 1, 2 and 3 report 10, 20 and
		// 15.
		Candidate g = new Candidate(tag, levels[0], new Vector());
		for (int i = 0; i < names.length; i++) {
			g.members.addElement(new Candidate(names[i], levels[i], null));
		}
		return g;
	}

	@Before
	public void map() {
		// State 1 lets attacks send, and a 1 ms interval keeps them from being blocked by the
		// interval. The last test overrides both.
		AppMidlet.state = 1;
		BattleParams.battleIntervalMs = 1;
		TaskBase.selectedMonsters.removeAllElements();
		BattleSettings.monsterGroups.removeAllElements();
		BattleSettings.monsterGroups.addElement(group("1", new String[] { "狼妖", "狼妖" }, new int[] { 10, 12 }));
		BattleSettings.monsterGroups.addElement(group("2", new String[] { "树精", "树精", "树精" }, new int[] { 20, 21, 22 }));
		// Group 3 mixes both names, so a choice of either name alone also matches it, yet the
		// earlier pure group is expected to win.
		BattleSettings.monsterGroups.addElement(group("3", new String[] { "狼妖", "树精" }, new int[] { 15, 18 }));
	}

	/** The group level of the battle packet an attack sends, or -1 when it sends none. */
	int attack(boolean byCount, String[] chosen) {
		UpgradeCheck task = new UpgradeCheck(bot);
		BattleParams.attackCountMode = byCount;
		TaskBase.selectedMonsters.removeAllElements();
		for (int i = 0; i < chosen.length; i++) {
			TaskBase.selectedMonsters.addElement(chosen[i]);
		}
		sent.removeAllElements();
		task.attack(0);
		// The group level sits at offset 11 of the battle packet's bytes.
		return sent.isEmpty() ? -1 : Codec.readInt(((Packet) sent.elementAt(0)).toBytes(), 11);
	}

	@Test
	public void upgradePicksTheGroupTheSettingsChoose() {
		assertEquals(10, attack(false, new String[0]));
		// Groups 2 and 3 both contain the chosen name, and the earlier group 2 is expected.
		assertEquals(20, attack(false, new String[] { "树精" }));
		assertEquals(10, attack(false, new String[] { "狼妖", "树精" }));
		// When counting, the three-member group 2 is expected over the two-member groups that come
		// before it.
		assertEquals(20, attack(true, new String[] { "狼妖", "树精" }));
		// A name found in no group sends nothing.
		assertEquals(-1, attack(false, new String[] { "山精" }));
	}

	@Test
	public void upgradeHonoursTheIntervalAndSendsNothingBeforeLogin() {
		UpgradeCheck task = new UpgradeCheck(bot);
		BattleParams.battleIntervalMs = 60000;
		task.attack(0);
		// The second call falls inside the 60000 ms interval, so only one packet goes out.
		task.attack(0);
		assertEquals(1, sent.size());
		AppMidlet.state = -2;
		// Setting lastAttackTime to 0 clears the interval, so the state of -2 is the only thing
		// left to block the third attack.
		task.lastAttackTime = 0;
		task.attack(0);
		assertEquals(1, sent.size());
	}

	@Test
	public void killPicksTheFirstAliveNpc() {
		KillNpcTask task = new KillNpcTask(bot);
		BattleSettings.attackTargets.removeAllElements();
		BattleSettings.attackTargets.addElement(new Target(false, 2001, (byte) 2, "山贼"));
		// The only target is constructed with false as its first argument, so no kill packet is
		// sent.
		task.attack(0);
		assertTrue(sent.isEmpty());
		BattleSettings.attackTargets.addElement(new Target(true, 2002, (byte) 2, "强盗头子"));
		task.attack(0);
		// The packet is compared by length with a withNameByte packet built from the same name and
		// kind byte.
		assertEquals(Packet.withNameByte("强盗头子", (byte) 2).toBytes().length, ((Packet) sent.elementAt(0)).toBytes().length);
		assertEquals(2002, BattleSettings.currentTargetId);
		assertTrue(task.firing);
	}
}
