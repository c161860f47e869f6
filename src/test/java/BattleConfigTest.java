import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/**
 * The 战斗配置 form opens from the menu, saves its values, and they come back from the store.
 */
public class BattleConfigTest {

	/**
	 * Selects menu entry 3 and presses FIRE, then waits until the form is the current screen.
	 */
	static BattleConfigForm open(XYOL app) throws Exception {
		Panel.activeScreen.select(3);
		Panel.activeScreen.keyPressed(Canvas.FIRE);
		return (BattleConfigForm) Emulator.awaitCurrent(app, BattleConfigForm.class);
	}

	@Test
	public void valuesAreSavedAndRestoredAndTheMapFillsTheForm() throws Exception {
		Emulator.startStandIn();
		XYOL app = Emulator.startMidlet();

		BattleConfigForm form = open(app);
		assertEquals("地图没怪", ((ChoiceGroup) form.get(10)).getString(0));
		assertEquals("普通攻击", ((ChoiceGroup) form.get(2)).getString(0));
		((TextField) form.get(0)).setString("0");
		((TextField) form.get(1)).setString("250");
		((ChoiceGroup) form.get(4)).setSelectedIndex(2, true);
		((ChoiceGroup) form.get(9)).setSelectedIndex(1, true);
		form.commandAction(new Command("确定", Command.OK, 1), form);
		Emulator.awaitCurrent(app, MainCanvas.class);
		// Field 0 was given 0, yet the interval reads back as 1.
		assertEquals(1, BattleParams.battleIntervalMs);

		// a restart reads the store anew
		BattleParams.battleIntervalMs = 3000;
		BattleParams.roundIntervalMs = 0;
		BattleParams.healAfterWin = 0;
		BattleParams.attackCountMode = false;
		// The statics were overwritten just above, so the values asserted below can only have come
		// from the stored battleParams record.
		new RecordStorage("xyol-player").load(new BattleParams(), "battleParams");
		assertEquals(1, BattleParams.battleIntervalMs);
		assertEquals(250, BattleParams.roundIntervalMs);
		assertEquals(2, BattleParams.healAfterWin);
		assertTrue(BattleParams.attackCountMode);

		// after login the form offers the monsters and skills the game server sent
		LoginTask.s = "alice";
		LoginTask.p = "secret1";
		new Thread(app).start();
		Emulator.await("game send kind=2", 20);
		// Gives the client time to handle what the game server sent after the logged send.
		Thread.sleep(500);
		// Field 0 is emptied after the interval is set to 700. After submit the interval is still
		// 700, so an empty field keeps the current value.
		BattleParams.battleIntervalMs = 700;
		form = open(app);
		((TextField) form.get(0)).setString("");
		ChoiceGroup monsters = (ChoiceGroup) form.get(10);
		assertEquals(2, monsters.size());
		assertEquals("树精", monsters.getString(1));
		monsters.setSelectedIndex(1, true);
		((ChoiceGroup) form.get(2)).setSelectedIndex(1, true);
		form.commandAction(new Command("确定", Command.OK, 1), form);
		assertEquals("[树精]", TaskBase.selectedMonsters.toString());
		assertEquals(2, BattleSettings.selectedAttackSkill);
		assertEquals(700, BattleParams.battleIntervalMs);

		// Both choices are cleared here, so the asserts after restoreEntry prove they were
		// reloaded from the store.
		TaskBase.selectedMonsters.removeAllElements();
		BattleSettings.selectedAttackSkill = 0;
		app.restoreEntry(new BattleParams());
		assertEquals("[树精]", TaskBase.selectedMonsters.toString());
		assertEquals(2, BattleSettings.selectedAttackSkill);
	}
}
