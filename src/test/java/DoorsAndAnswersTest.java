import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The doors resource loads at start; a finished quiz's answers are posted to the helper's server.
 */
public class DoorsAndAnswersTest {

	@Test
	public void doorsLoadAndQuizAnswersArePosted() throws Exception {
		Emulator.startStandIn("--quiz", "A3|B1");
		XYOL app = Emulator.startMidlet();
		assertEquals(3, Role.doors.size());
		assertArrayEquals(new String[] { "南天门" }, (String[]) Role.doors.get(new Short((short) 2)));

		LoginTask.s = "alice";
		LoginTask.p = "secret1";
		new Thread(app).start();
		Emulator.await("http answers game=xyol user=u903040 count=2 answers=A3|B1", 20);
		// with the server gone, once the connection has given up, a failed post is reported
		Emulator.standIn.process.destroy();
		Emulator.awaitMessage(app, "网络不稳定，请重试", 30);
		Role.submitter.submit("u903040", new String[] { "A3" });
		Emulator.awaitMessage(app, "提交答案失败", 10);

		// a malformed resource shows the error and the rest of the start goes on
		File doors = new File(AppMidlet.class.getResource("/doors").toURI());
		byte[] good = Files.readAllBytes(doors.toPath());
		try {
			Files.write(doors.toPath(), new byte[] { 0, 0, 0, 5, 0 });
			app.loadDoors();
			Emulator.awaitMessage(app, "加载门名出错", 5);
		} finally {
			Files.write(doors.toPath(), good);
		}
	}
}
