/*
 * Exercises RecordStorage's named records: saving, loading, renaming through the three-argument
 * save, refusing a name that another record holds, and deleting. It also checks that a second
 * RecordStorage opened on the same store rebuilds the same name-to-id index.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of RecordStorage's shared store, on the emulator's RMS.
 */
public class StorageRulesTest {

	/**
	 * A record holding one string, written and read back with writeUTF and readUTF so that save
	 * and load mirror each other.
	 */
	static final class Text extends CacheEntry {
		String value;

		Text(String value) {
			this.value = value;
		}

		public void save(DataOutputStream out) throws IOException {
			out.writeUTF(value);
		}

		public void load(DataInputStream in) throws IOException {
			value = in.readUTF();
		}
	}

	@BeforeClass
	public static void startEmulator() throws Exception {
		Emulator.httpPort = 1;
		Emulator.startMidlet();
	}

	static String read(RecordStorage s, String name) throws IOException {
		// The test relies on load filling the entry it is given and returning it, hence the cast
		// back to Text.
		return ((Text) s.load(new Text(null), name)).value;
	}

	/**
	 * A null section means a plain save under name. Otherwise the record under section is saved as
	 * name, and either save must fail with exactly this message.
	 */
	static void assertRefused(RecordStorage s, String name, String section) {
		try {
			if (section == null) {
				s.save(new Text("x"), name);
			} else {
				s.save(new Text("x"), name, section);
			}
			fail("saved under used key " + name);
		} catch (IOException e) {
			assertEquals("key already used", e.getMessage());
		}
	}

	@Test
	public void saveRenameAndUsedKeys() throws IOException {
		RecordStorage s = new RecordStorage("rules-rename");
		s.save(new Text("one"), "a");
		s.save(new Text("two"), "b");
		assertEquals("one", read(s, "a"));

		int id = s.indexOf("a");
		// Renaming a to c keeps the record id, so indexOf("c") must equal the old id of a.
		s.save(new Text("uno"), "c", "a");
		assertEquals(-1, s.indexOf("a"));
		assertEquals(id, s.indexOf("c"));
		assertEquals("uno", read(s, "c"));

		// keeping the same name just replaces the data
		s.save(new Text("dos"), "b", "b");
		assertEquals("dos", read(s, "b"));

		assertRefused(s, "c", null);
		// Renaming b onto c, which is held by another record, is refused, and both records keep
		// their data.
		assertRefused(s, "b", "c");
		assertEquals("uno", read(s, "c"));
		assertEquals("dos", read(s, "b"));
	}

	@Test
	public void deleteAndTheIndexAfterReopening() throws IOException {
		RecordStorage s = new RecordStorage("rules-reopen");
		s.save(new Text("keep"), "k");
		s.save(new Text("moved"), "m");
		s.save(new Text("gone"), "g");
		// Renaming m to n leaves m unknown. After reopening, n must still point at the original
		// record id.
		s.save(new Text("moved"), "n", "m");
		int k = s.indexOf("k");
		int n = s.indexOf("n");
		s.delete("g");
		assertEquals(-1, s.indexOf("g"));
		try {
			read(s, "g");
			fail("deleted record still loads");
		} catch (IOException e) {
		}

		// The new instance has no in-memory state from s, so these indexes come only from what the
		// store holds.
		RecordStorage again = new RecordStorage("rules-reopen");
		assertEquals(k, again.indexOf("k"));
		assertEquals(n, again.indexOf("n"));
		assertEquals(-1, again.indexOf("m"));
		assertEquals(-1, again.indexOf("g"));
		assertEquals("keep", read(again, "k"));
		assertEquals("moved", read(again, "n"));
	}
}
