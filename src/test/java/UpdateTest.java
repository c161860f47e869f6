/*
 * Checks that the start-up version check shows the update notice and records the download URL only
 * for a version newer than 1.0.0. It then points AppMidlet.host at fresh servers that report an
 * equal version, an older one and a malformed one, and calls Updater.check directly for each.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * At start a newer version on the helper's server shows the notice; an equal or malformed one shows nothing.
 */
public class UpdateTest {

	@Test
	public void onlyANewerVersionShowsTheNotice() throws Exception {
		Emulator.startStandIn("--version", "1.2.0|http://127.0.0.1/xyol.jad");
		XYOL app = Emulator.startMidlet();
		Emulator.await("http version -> 1.2.0", 20);
		Emulator.awaitMessage(app, "辅助吧有最新版本1.2.0，当前版本1.0.0已经过期", 10);
		assertEquals("http://127.0.0.1/xyol.jad", UpdateInfo.downloadUrl);
		assertEquals("1.2.0", AppMidlet.updatePath);

		String[] others = { "1.0.0", "0.9.9|http://127.0.0.1/old.jad", "1.x" };
		for (int i = 0; i < others.length; i++) {
			// The update path and the message are reset on each pass, so the assertions below see
			// only this check's effect.
			AppMidlet.updatePath = null;
			app.getMainCanvas().showMessage("");
			Emulator.Server server = new Emulator.Server("--version", others[i]);
			AppMidlet.host = "127.0.0.1:" + server.http;
			Updater.check();
			// Waiting for the server's log line makes sure the request was answered before the
			// canvas message is read.
			server.await("http version -> " + others[i], 10);
			assertEquals("", app.getMainCanvas().message);
			assertNull(AppMidlet.updatePath);
		}
	}
}
