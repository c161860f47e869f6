import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/**
 * The game server's captcha opens the form, the code goes back, an empty code keeps the form, a timeout closes it.
 */
public class CaptchaTest {

	@Test
	public void theCodeGoesBackAnEmptyOneKeepsTheFormAndTheTimeoutClosesIt() throws Exception {
		Emulator.startStandIn("--captcha");
		XYOL app = Emulator.startMidlet();
		LoginTask.s = "alice";
		LoginTask.p = "secret1";
		new Thread(app).start();
		String code = Emulator.await("game captcha code=", 20).substring("game captcha code=".length());
		VerificationForm form = (VerificationForm) Emulator.awaitCurrent(app, VerificationForm.class);
		Command ok = new Command("确定", Command.OK, 1);

		form.commandAction(ok, form);
		// After the empty answer, the form stays current and its timer thread is still set.
		assertSame(form, app.display.getCurrent());
		assertNotNull(VerificationForm.getTimerThread(form));

		((TextField) form.get(0)).setString(code);
		form.commandAction(ok, form);
		assertTrue(Emulator.await("game recv type=4098", 20).endsWith("code a=侠客alice b=" + code + " match=true"));
		Emulator.awaitCurrent(app, MainCanvas.class);

		// This form is built directly with a blank 8x8 image, so the timeout is tested without a
		// second server captcha.
		new VerificationForm(app.display, app.getMainCanvas(), Image.createImage(8, 8), (LoginWorker) app.messenger).show();
		Emulator.awaitCurrent(app, VerificationForm.class);
		// The test sleeps just over a minute, then expects the main canvas back with the timeout
		// message.
		Thread.sleep(60500);
		Emulator.awaitCurrent(app, MainCanvas.class);
		Emulator.awaitMessage(app, "验证码超时", 5);
	}
}
