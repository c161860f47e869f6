/*
 * Logs in and waits for the welcome chat, whose face codes appear as {name} faces on the canvas.
 * It then opens menu entry 6, types text and adds a face through the keypad canvas that the task's
 * faceCommand opens. On OK, the game server must receive the face as code <1> while the literal
 * {zz} stays as typed. The record store must keep the text with its {:-D}.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/**
 * Chat comes in and shows with its faces; the 自动喊话 text, with faces from the keypad, is saved and sent as codes.
 */
public class BroadcastTest {

	@Test
	public void chatShowsAndTheBroadcastTextIsSavedAndSent() throws Exception {
		Emulator.startStandIn();
		XYOL app = Emulator.startMidlet();
		LoginTask.s = "alice";
		LoginTask.p = "secret1";
		new Thread(app).start();
		Emulator.awaitMessage(app, "系统: 欢迎{:-)}来到{:-D}西游世界", 20);

		Panel.activeScreen.select(6);
		Panel.activeScreen.keyPressed(Canvas.FIRE);
		BroadcastTask task = (BroadcastTask) app.tasks.elementAt(6);
		Form form = (Form) Emulator.awaitCurrent(app, Form.class);
		TextField text = (TextField) form.get(0);
		text.setString("你好{zz}");
		task.commandAction(task.faceCommand, form);
		KeyPadCanvas keypad = (KeyPadCanvas) Emulator.awaitCurrent(app, KeyPadCanvas.class);
		// After right, left and key 2, the same form is current again and {:-D} is appended to the
		// field.
		keypad.keyPressed(keypad.getKeyCode(Canvas.RIGHT));
		keypad.keyPressed(keypad.getKeyCode(Canvas.LEFT));
		keypad.keyPressed(Canvas.KEY_NUM2);
		assertSame(form, Emulator.awaitCurrent(app, Form.class));
		assertEquals("你好{zz}{:-D}", text.getString());

		task.commandAction(new Command("确定", Command.OK, 1), form);
		assertTrue(Emulator.await("game recv type=4184", 20).endsWith("chat channel=0 text=你好{zz}<1> uid=u903040"));
		// A Decoder that reads one UTF string pulls the saved text out of the broadcastTask
		// record.
		Object saved = new RecordStorage("xyol-player").load(new Decoder() {
			public Object decode(DataInputStream in) throws java.io.IOException {
				return in.readUTF();
			}
		}, "broadcastTask");
		assertEquals("你好{zz}{:-D}", saved);
	}
}
