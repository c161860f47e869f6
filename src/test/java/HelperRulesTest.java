/*
 * Checks static helpers and small value classes against fixed inputs and expected outputs. The
 * MIDlet is started once for the class so that Image and the XYOL instance exist. The AutoTask
 * check drives one task through its states in order, because its intervals and AppMidlet.state are
 * static and shared.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of AppMidlet's helpers, Entity, ResourceList, XYOL's emoji codes, Version
 * and AutoTask.update(). The emulator is needed for Image and the XYOL instance.
 */
public class HelperRulesTest {

	@BeforeClass
	public static void startEmulator() throws Exception {
		Emulator.httpPort = 1;
		Emulator.startMidlet();
	}

	@Test
	public void splitKeepsEmptyParts() {
		// Adjacent or trailing separators give empty strings, and an empty input gives one empty
		// part.
		assertArrayEquals(new String[] { "a", "", "b", "" }, AppMidlet.split("a,,b,", ","));
		assertArrayEquals(new String[] { "", "x" }, AppMidlet.split("::x", "::"));
		assertArrayEquals(new String[] { "" }, AppMidlet.split("", ","));
	}

	@Test
	public void encodeUrlRules() {
		String plain = "aZ09-_.*";
		// Text with only unreserved characters comes back as the same String object.
		assertSame(plain, AppMidlet.encodeUrl(plain));
		assertEquals("a+b", AppMidlet.encodeUrl("a b"));
		// A space becomes +, and other characters become %XX of their UTF-8 bytes. For example, é
		// gives C3 A9, and a surrogate pair gives one four-byte sequence.
		assertEquals("x%2F%7E+%C3%A9%E4%B8%AD", AppMidlet.encodeUrl("x/~ \u00e9\u4e2d"));
		assertEquals("%F0%9F%98%80", AppMidlet.encodeUrl("\ud83d\ude00"));
	}

	@Test
	public void ratingBandsHaveExclusiveUpperEdges() {
		// Each band's upper edge belongs to the next band: 499 is 很好 but 500 is 好. Values of 0 or
		// below give 不明.
		long[] ratings = { -1, 0, 1, 499, 500, 1499, 1500, 2499, 2500, 3499, 3500, 4499, 4500 };
		String[] texts = { "不明", "不明", "很好", "很好", "好", "好", "一般", "一般", "不好", "不好", "差", "差", "很差" };
		for (int i = 0; i < ratings.length; i++) {
			assertEquals("rating " + ratings[i], texts[i], AppMidlet.ratingText(ratings[i]));
		}
	}

	@Test
	public void toHexIsUpperCaseUnsigned() {
		assertEquals("0xFF", AppMidlet.toHex(255));
		// -2 prints as its unsigned 32-bit form.
		assertEquals("0xFFFFFFFE", AppMidlet.toHex(-2));
	}

	/**
	 * Reads the pixels row by row and masks off alpha, so only RGB is compared.
	 */
	static void assertPixels(int[] expected, int width, int height, Image image) {
		assertEquals(width, image.getWidth());
		assertEquals(height, image.getHeight());
		int[] rgb = new int[width * height];
		image.getRGB(rgb, 0, width, 0, 0, width, height);
		for (int i = 0; i < rgb.length; i++) {
			rgb[i] &= 0xFFFFFF;
		}
		assertArrayEquals(expected, rgb);
	}

	@Test
	public void rotatePlacesPixelsAndSwapsSize() {
		// 3 wide, 2 high:  1 2 3 / 4 5 6
		int[] src = new int[6];
		for (int i = 0; i < src.length; i++) {
			src[i] = 0xFF000000 | (i + 1);
		}
		Image image = Image.createRGBImage(src, 3, 2, true);
		// Rotates clockwise: 90 degrees puts the bottom-left 4 at the top-left of a 2-wide, 3-high
		// image, and 270 turns the other way.
		assertPixels(new int[] { 4, 1, 5, 2, 6, 3 }, 2, 3, AppMidlet.rotate(image, 90));
		assertPixels(new int[] { 6, 5, 4, 3, 2, 1 }, 3, 2, AppMidlet.rotate(image, 180));
		assertPixels(new int[] { 3, 6, 2, 5, 1, 4 }, 2, 3, AppMidlet.rotate(image, 270));
		// 0 degrees returns the same Image object, while 45 degrees throws IOException.
		assertSame(image, AppMidlet.rotate(image, 0));
		try {
			AppMidlet.rotate(image, 45);
			fail("45 degrees accepted");
		} catch (Exception e) {
			assertTrue(e instanceof IOException);
		}
	}

	static String base64(byte[] b) {
		return new String(AppMidlet.encodeBase64(b));
	}

	@Test
	public void base64PadsToWholeQuads() {
		// Pads with = to a whole group of four: 1 byte leaves two =, 2 bytes one, 3 bytes none. FF
		// FE FD gives //79, so bytes are read as unsigned.
		assertEquals("", base64(new byte[0]));
		assertEquals("Zg==", base64("f".getBytes()));
		assertEquals("Zm8=", base64("fo".getBytes()));
		assertEquals("Zm9v", base64("foo".getBytes()));
		assertEquals("Zm9vYg==", base64("foob".getBytes()));
		assertEquals("//79", base64(new byte[] { -1, -2, -3 }));
	}

	@Test
	public void decodeBytesCopiesEveryChunk() {
		// The 300 values wrap past 127 into negative bytes and must come back unchanged. An empty
		// input gives an empty array.
		byte[] b = new byte[300];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) i;
		}
		assertArrayEquals(b, AppMidlet.decodeBytes(b));
		assertEquals(0, AppMidlet.decodeBytes(new byte[0]).length);
	}

	@Test(timeout = 10000)
	public void readFullyCollectsSmallChunksAndStopsAtTheEnd() {
		final byte[] src = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
		// Hands out at most three bytes per read, so readFully has to loop until all ten are
		// filled.
		InputStream slow = new InputStream() {
			int pos;

			public int read() {
				return pos < src.length ? src[pos++] & 0xFF : -1;
			}

			public int read(byte[] b, int off, int len) {
				int n = Math.min(3, Math.min(len, src.length - pos));
				System.arraycopy(src, pos, b, off, n);
				pos += n;
				return n;
			}
		};
		byte[] data = new byte[10];
		AppMidlet.readFully(slow, data);
		assertArrayEquals(src, data);
		// a stream that ends early ends the read; the game connection's reader stops with it
		try {
			// Ten bytes offered to an eleven-byte buffer throw EOFException instead of returning
			// short.
			AppMidlet.readFully(new java.io.ByteArrayInputStream(src), new byte[11]);
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof java.io.EOFException);
		}
	}

	static Entity entity(long id, String name, String tag) {
		Entity e = new Entity();
		e.id = id;
		e.name = name;
		e.tag = tag;
		return e;
	}

	@Test
	public void entityEqualityUsesOnlyIdNameAndTag() {
		// kind, x, blood, energy and extra differ between the two, yet equals and hashCode still
		// match.
		Entity a = entity(7, "wolf", "t");
		Entity b = entity(7, "wolf", "t");
		b.kind = 2;
		b.x = 9;
		b.bloodHave = 1;
		b.energyAll = 5;
		b.extra = new Object();
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		// An id that differs only above bit 31 still counts as different.
		assertNotEquals(a, entity(7 + (1L << 32), "wolf", "t"));
		assertNotEquals(a, entity(7, "fox", "t"));
		assertNotEquals(a, entity(7, "wolf", "u"));
		// A null field against a value is unequal either way round, while two nulls match.
		assertNotEquals(a, entity(7, "wolf", null));
		assertNotEquals(entity(7, null, "t"), a);
		assertEquals(entity(7, null, null), entity(7, null, null));
	}

	@Test
	public void entityToStringShowsLow32BitsOfIdInHex() {
		// The id 0x1000000FF prints as 0xFF, because only its low 32 bits are shown.
		Entity e = entity(0x1000000FFL, "wolf", "t");
		e.x = 1;
		e.y = 2;
		e.bloodHave = 3;
		e.bloodAll = 4;
		e.energyHave = 5;
		e.energyAll = 6;
		assertEquals("[0xFF]wolf, x=1, y=2, bloodHave=3, bloodAll=4, energyHave=5, energyAll=6", e.toString());
	}

	@Test
	public void resourceNamesAndFallback() {
		// Index 20 holds a name but 21 and -1 give no_face, and an unknown name gives -1.
		assertEquals(":-)", ResourceList.nameAt(0));
		assertEquals(1, ResourceList.indexOf(":-D"));
		assertEquals("[N]", ResourceList.nameAt(20));
		assertEquals("no_face", ResourceList.nameAt(21));
		assertEquals("no_face", ResourceList.nameAt(-1));
		assertEquals(-1, ResourceList.indexOf("nope"));
	}

	@Test
	public void emojiCodesConvertBothWays() {
		XYOL app = (XYOL) AppMidlet.getInstance();
		// <n> turns into {name} for a listed index. <13>, <ab> and unclosed brackets stay as
		// written.
		assertEquals("hi {:-)}!", app.convertEmoji("hi <0>!"));
		assertEquals("<13>", app.convertEmoji("<13>"));
		assertEquals("<ab>{:-D}", app.convertEmoji("<ab><2>"));
		assertEquals("a<b <", app.convertEmoji("a<b <"));
		// A listed name becomes <index>, and an unlisted one becomes {name}.
		assertEquals("<1>", app.toCode(":-D"));
		assertEquals("{zz}", app.toCode("zz"));
		// every listed face has a code that converts back to its name
		for (int i = 0; !"no_face".equals(ResourceList.nameAt(i)); i++) {
			String name = ResourceList.nameAt(i);
			assertEquals("{" + name + "}", app.convertEmoji(app.toCode(name)));
		}
	}

	static Version v(String text) {
		return new Version(text);
	}

	@Test
	public void versionsCompareNumericallyWithMissingPartsAsZero() {
		// Parts compare as numbers, so 1.10 is newer than 1.9. Trailing zeros and surrounding
		// spaces make no difference.
		assertTrue(v("1.2.1").isNewerThan(v("1.2")));
		assertFalse(v("1.2").isNewerThan(v("1.2.1")));
		assertTrue(v("1.10").isNewerThan(v("1.9")));
		assertFalse(v(" 1.0.0 ").isNewerThan(v("1.0.0")));
		assertFalse(v("1.2").isNewerThan(v("1.2.0")));
		assertFalse(v("1.2.0").isNewerThan(v("1.2")));
		try {
			v("1.x");
			fail("malformed version accepted");
		} catch (NumberFormatException e) {
		}
	}

	/**
	 * Counts attack and skill calls and sends one packet per call, so the test can see which
	 * branch update took.
	 */
	static final class CountingTask extends AutoTask {
		int attacks;
		int skills;

		CountingTask(Bot bot) {
			super(bot, new Vector());
		}

		public boolean run() {
			return false;
		}

		protected int attack(int desPerson) {
			attacks++;
			bot.send(Packet.withInt(desPerson));
			return 0;
		}

		protected int useSkill(int desPerson) {
			skills++;
			bot.send(Packet.withCode(desPerson));
			return 0;
		}
	}

	/** One sequence, because the run times are static and shared by every AutoTask. */
	@Test
	public void autoTaskUpdateBranches() throws InterruptedException {
		final List<Packet> sent = new ArrayList<Packet>();
		Task.playerName = "hero";
		AppMidlet.state = 1;
		// intervals[3] is the wait that, once passed, sets pending; 60000 keeps it from passing
		// during the early steps.
		AutoTask.intervals[3] = 60000;
		AutoTask.intervals[4] = -1; // firing ends at the first update that sees it
		CountingTask t = new CountingTask(new Bot() {
			public void send(Packet packet) {
				sent.add(packet);
			}
		});

		// Before onAttach, update returns true but neither attacks nor leaves the task running.
		t.start();
		assertTrue(t.update());
		assertEquals("not attached yet: no attack", 0, t.attacks);
		assertFalse("not attached yet: stopped", t.isRunning());

		t.onAttach();
		assertTrue(t.update());
		assertEquals("attached and ready: attacks", 1, t.attacks);

		// With state 0, update returns false and does not attack.
		AppMidlet.state = 0;
		assertFalse(t.update());
		assertEquals("not ready: no attack", 1, t.attacks);
		AppMidlet.state = 1;

		// With firing set, update returns true without attacking.
		t.firing = true;
		assertTrue(t.update());
		assertEquals("firing: no attack", 1, t.attacks);

		// Restarting resets the timing. After 60 ms the 20 ms wait has passed, so this update only
		// sets pending.
		t.start();
		AutoTask.intervals[3] = 20;
		Thread.sleep(60);
		t.firing = true;
		assertTrue(t.update());
		assertTrue("idle time elapsed: pending", t.pending);
		assertEquals(0, t.skills);
		// Setting intervals[3] back to 60000 lets the next update use the skill and clear pending
		// without setting it again.
		AutoTask.intervals[3] = 60000;
		assertTrue(t.update());
		assertEquals("pending: skill used", 1, t.skills);
		assertFalse(t.pending);
		assertEquals(1, t.attacks);
		// The attack's packet of type 4108 comes first, then the skill's 4105.
		assertEquals(2, sent.size());
		assertEquals(4108, sent.get(0).getType());
		assertEquals(4105, sent.get(1).getType());
	}
}
