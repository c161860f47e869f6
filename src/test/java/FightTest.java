import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/**
 * After login, 打怪升级 and 击杀NPC started from the menu send their battle packets.
 */
public class FightTest {

	/**
	 * Pressing a running task's entry stops it, as the assertion after the second press on entry 4
	 * shows.
	 */
	static void toggle(XYOL app, int entry) throws Exception {
		Panel.activeScreen.select(entry);
		Panel.activeScreen.keyPressed(Canvas.FIRE);
	}

	/**
	 * Opens the entry's form and sends OK to the task itself, which starts it.
	 */
	static void start(XYOL app, int entry) throws Exception {
		toggle(app, entry);
		Form form = (Form) Emulator.awaitCurrent(app, Form.class);
		((TaskBase) app.tasks.elementAt(entry)).commandAction(new Command("确定", Command.OK, 1), form);
	}

	@Test
	public void startedTasksSendTheirPacketsAndStoppedOnesDoNot() throws Exception {
		Emulator.startStandIn();
		XYOL app = Emulator.startMidlet();
		BattleParams.battleIntervalMs = 1;
		LoginTask.s = "alice";
		LoginTask.p = "secret1";
		new Thread(app).start();
		Emulator.await("game send kind=2", 20);

		start(app, 4);
		Emulator.await("game recv type=4180 size=65 battle level=10 min=10 max=12 uid=u903040", 20);
		TaskBase.selectedMonsters.addElement("树精");
		Emulator.await("game recv type=4180 size=65 battle level=20 min=20 max=22", 20);
		toggle(app, 4);
		assertFalse(((Task) app.tasks.elementAt(4)).running);

		start(app, 5);
		Emulator.await("game recv type=4113 size=53 kill name=强盗头子 kind=2", 20);
	}
}
