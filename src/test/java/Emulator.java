import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.microemu.app.Headless;

/**
 * Test helpers: the stand-in (stubs/StandIn.java) as a process, and XYOL started in MicroEmulator
 * with a JAD that points its gate at that stand-in.
 */
final class Emulator {

	static int httpPort;
	static Server standIn;

	/** One stand-in process and the lines it logs. */
	static final class Server {
		final Process process;
		final int http;
		final int game;
		private final BlockingQueue<String> log = new LinkedBlockingQueue<String>();

		Server(String... options) throws Exception {
			List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
					"stubs/StandIn.java", "--http", "0", "--game", "0"));
			cmd.addAll(Arrays.asList(options));
			process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			final BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
			Thread reader = new Thread() {
				public void run() {
					try {
						for (String line; (line = in.readLine()) != null;) {
							log.add(line);
						}
					} catch (Exception e) {
					}
				}
			};
			reader.setDaemon(true);
			reader.start();
			String[] ready = await("ready ", 60).split("[ =]");
			http = Integer.parseInt(ready[2]);
			game = Integer.parseInt(ready[4]);
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					process.destroy();
				}
			});
		}

		/** The next logged line that starts with prefix, waiting up to seconds. */
		String await(String prefix, int seconds) throws InterruptedException {
			long end = System.currentTimeMillis() + seconds * 1000L;
			for (String line; (line = log.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null;) {
				if (line.startsWith(prefix)) {
					return line;
				}
			}
			throw new AssertionError("stand-in did not log: " + prefix);
		}
	}

	/** Starts the stand-in on free loopback ports (options as in the README); the MIDlet's gate points at it. */
	static Server startStandIn(String... options) throws Exception {
		standIn = new Server(options);
		httpPort = standIn.http;
		return standIn;
	}

	static String await(String prefix, int seconds) throws InterruptedException {
		return standIn.await(prefix, seconds);
	}

	/** Starts XYOL in the emulator with the project's JAD, its gate pointed at the stand-in. */
	static XYOL startMidlet() throws Exception {
		StringBuilder jad = new StringBuilder();
		for (String line : java.nio.file.Files.readAllLines(new File("XYOL.jad").toPath(), StandardCharsets.UTF_8)) {
			jad.append(line.startsWith("gate:") ? "gate: 127.0.0.1:" + httpPort : line).append('\n');
		}
		File file = File.createTempFile("xyol", ".jad");
		file.deleteOnExit();
		FileWriter w = new FileWriter(file);
		w.write(jad.toString());
		w.close();
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--propertiesjad", file.getPath(), "XYOL" });
		for (int i = 0; i < 100; i++) {
			XYOL app = (XYOL) AppMidlet.getInstance();
			if (app != null && Panel.activeScreen != null) {
				return app;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("XYOL did not start");
	}

	/** Waits until the main canvas shows text containing the given part. */
	static void awaitMessage(XYOL app, String part, int seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 10; i++) {
			if (app.getMainCanvas().message.contains(part)) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("canvas shows \"" + app.getMainCanvas().message + "\", not \"" + part + "\"");
	}

	/** Waits until the display shows a screen of the given class, and returns it. */
	static Object awaitCurrent(XYOL app, Class<?> type) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			if (type.isInstance(app.display.getCurrent())) {
				return app.display.getCurrent();
			}
			Thread.sleep(100);
		}
		throw new AssertionError("the display shows " + app.display.getCurrent() + ", not a " + type.getSimpleName());
	}
}
