/*
 * Checks the wire format of outgoing Packet factories, the length check on incoming frames, the
 * field layout and bounds that ParsedMessage.validate enforces, the Md5 digests against the JDK's,
 * and Codec's big-endian reads. The helpers frame and message build raw incoming bytes by hand, so
 * each test controls every byte it parses. The login method runs before every test, because
 * packets that carry identity append the strings it sets.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules of Packet, ParsedMessage, Codec and Md5.
 */
public class PacketRulesTest {

	/**
	 * These three statics are appended to identity-carrying packets in the order uid, sid, s,
	 * which is what idAndStringsSendLowByteThenStr2BeforeStr reads back as u1, s2, k3.
	 */
	@Before
	public void login() {
		LoginTask.uid = "u1";
		LoginTask.sid = "s2";
		LoginTask.s = "k3";
	}

	/** An incoming packet: 4-byte length (plus delta), 6 header bytes, then the body. */
	static byte[] frame(byte[] body, int delta) {
		// The 10 extra bytes are the 4-byte length plus 6 header bytes, so a 20-byte body gives a
		// 30-byte frame.
		byte[] raw = new byte[10 + body.length];
		// The length field counts the whole frame, including itself. With delta 0, a 20-byte body
		// writes 0,0,0,30, and a delta of 1 or -1 makes the prefix disagree with the real size.
		int n = raw.length + delta;
		raw[0] = (byte) (n >>> 24);
		raw[1] = (byte) (n >>> 16);
		raw[2] = (byte) (n >>> 8);
		raw[3] = (byte) n;
		for (int i = 4; i < 10; i++) {
			raw[i] = 0x55;
		}
		System.arraycopy(body, 0, raw, 10, body.length);
		return raw;
	}

	/**
	 * A well-formed 30-byte message body. Offsets: type 0, titleLen 1-2, title 3-6, extraLen 7-10,
	 * extra 11-13, senderLen 14, sender 15-17, 4 skipped, targetLen 22, target 23-25, ip 26-29.
	 */
	static byte[] message() throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bo);
		out.writeByte(7);
		// The second character takes 3 bytes in UTF-8, so titleLen is 4 (the byte count), not 2.
		byte[] title = "h\u4f60".getBytes("UTF-8");
		out.writeShort(title.length);
		out.write(title);
		out.writeInt(3);
		out.write(new byte[] { 1, 2, 3 });
		out.writeByte(3);
		out.writeBytes("bob");
		// These four zero bytes are the skipped field at offsets 18-21, between the sender and
		// targetLen.
		out.writeInt(0);
		out.writeByte(3);
		out.writeBytes("amy");
		out.write(new byte[] { 127, 0, 0, 1 });
		return bo.toByteArray();
	}

	static boolean accepts(byte[] body) {
		// The frame is always built with a matching length, so a refusal here comes from the body
		// alone.
		return new ParsedMessage(frame(body, 0)).validate();
	}

	static byte[] patched(int at, int value) throws IOException {
		// A fresh body is built on each call, so the patches never leak between cases.
		byte[] b = message();
		b[at] = (byte) value;
		return b;
	}

	@Test
	public void factoriesWriteOneFrameThatAgreesWithTheType() {
		// The withType(70000) case is there because 70000 does not fit in 16 bits. The header then
		// holds 70000 & 0xFFFF = 4464, so the check below passes only if getType reports that same
		// truncated value.
		Packet[] packets = { Packet.empty(0), Packet.withStrings("ab", "c"), Packet.withByteFlag(1, (byte) 0),
				Packet.withInts(1, 2), Packet.withLevel(true), Packet.withCodeFlag(3, 4), Packet.withSizeShort(5, 6),
				Packet.withType(70000), Packet.withSize(5, 6) };
		for (Packet p : packets) {
			byte[] b = p.toBytes();
			String what = "packet of type " + p.getType();
			// Every frame opens with 174 and closes with 175, with the signed 16-bit type at
			// offsets 1-2.
			assertEquals(what, (byte) 174, b[0]);
			assertEquals(what + ": header type", p.getType(), Codec.readShort(b, 1));
			assertEquals(what, (byte) 175, b[b.length - 1]);
		}
		// A packet with no payload is just the marker, the two type bytes and the end marker.
		assertEquals(4, Packet.empty(0).toBytes().length);
	}

	@Test
	public void byteFlagIsInvertedOnTheWire() {
		byte[] set = Packet.withByteFlag(9, (byte) 3).toBytes();
		assertEquals(9, set[3]);
		// The flag is inverted on the wire: a nonzero flag (3) is sent as 0, and a zero flag as 1,
		// both at offset 4.
		assertEquals(0, set[4]);
		assertEquals(1, Packet.withByteFlag(9, (byte) 0).toBytes()[4]);
	}

	@Test
	public void idAndStringsSendLowByteThenStr2BeforeStr() throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(
				Packet.withIdAndStrings(300, "first", "second").toBytes()));
		// The skip covers the 174 marker and the 2-byte type.
		in.skipBytes(3);
		// Only the low byte of the id is sent: 300 & 0xFF = 44.
		assertEquals(44, in.readUnsignedByte());
		// The strings use DataOutput's UTF format with a 2-byte length, and the second argument is
		// written before the first.
		assertEquals("second", in.readUTF());
		assertEquals("first", in.readUTF());
		assertEquals("u1", in.readUTF());
		assertEquals("s2", in.readUTF());
		assertEquals("k3", in.readUTF());
		assertEquals(175, in.readUnsignedByte());
		// Nothing may follow the 175 end marker.
		assertEquals(-1, in.read());
	}

	@Test
	public void nullStringGivesNoPacket() {
		assertNull(Packet.withStringPair(null, "x"));
		assertNull(Packet.withStringPair("x", null));
	}

	@Test
	public void incomingPacketKeepsTheBodyOnlyWhenTheLengthMatches() {
		byte[] body = new byte[20];
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) (i + 1);
		}
		assertArrayEquals(body, new Packet(frame(body, 0)).data);
		// A length prefix that is off by one either way leaves data null rather than holding a
		// partial body.
		assertNull(new Packet(frame(body, 1)).data);
		assertNull(new Packet(frame(body, -1)).data);
	}

	@Test
	public void wellFormedMessageIsReadFromTheBody() throws IOException {
		ParsedMessage m = new ParsedMessage(frame(message(), 0));
		assertEquals(7, m.type);
		assertEquals("h\u4f60", m.text);
		assertArrayEquals(new byte[] { 1, 2, 3 }, m.extra);
		assertEquals("bob", m.senderName);
		assertEquals("amy", m.targetName);
		assertTrue(m.validate());
	}

	@Test
	public void validateRefusesShortOrBadMessages() throws IOException {
		// A frame whose length does not match gives null data, and validate must refuse that
		// rather than fail.
		ParsedMessage unframed = new ParsedMessage(frame(message(), 1));
		assertNull(unframed.data);
		assertFalse("data null", unframed.validate());
		// Two bytes hold the type and only half of the 2-byte titleLen.
		assertFalse("under 3 bytes", accepts(new byte[] { 7, 0 }));
		// A titleLen of 24 ends the title at offset 27, which leaves 3 bytes where the 4-byte
		// extraLen is needed in a 30-byte body.
		assertFalse("titleLen too big", accepts(patched(2, 24)));
		byte[] negative = patched(1, 0xFF);
		// 0xFFFF is read as a signed short, so titleLen becomes -1.
		negative[2] = (byte) 0xFF;
		assertFalse("titleLen negative", accepts(negative));
		// An extraLen of 19 runs the extra bytes through offset 29, so the senderLen byte at
		// offset 30 lies past the end.
		assertFalse("extraLen too big", accepts(patched(10, 19)));
		assertFalse("senderNameLen too big", accepts(patched(14, 11)));
		// A targetLen of 4 ends the target at 27, which leaves 3 of the 4 ip bytes.
		assertFalse("targetNameLen too big", accepts(patched(22, 4)));
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			// Masking with 0xFF keeps negative bytes from being sign-extended, so 0xFE prints as
			// fe and not ffffffe.
			sb.append(String.format("%02x", x & 0xFF));
		}
		return sb.toString();
	}

	@Test
	public void md5MatchesKnownDigests() throws Exception {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", hex(Md5.digestOf("")));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(Md5.digestOf("abc")));
		StringBuilder sb = new StringBuilder();
		// Appending the numbers "0 1 2 ..." until there are at least 123 characters gives
		// ASCII-only text, so ISO-8859-1 bytes match the characters one for one.
		for (int i = 0; sb.length() < 123; i++) {
			sb.append(i).append(' ');
		}
		// 123 bytes: one full block, and 59 left over, so the padding runs into a third block.
		String text = sb.substring(0, 123);
		assertArrayEquals(MessageDigest.getInstance("MD5").digest(text.getBytes("ISO-8859-1")), Md5.digestOf(text));
	}

	@Test
	public void codecIsBigEndianAndSigned() throws IOException {
		byte[] b = { 1, 2, 3, 4, (byte) 0xFF, (byte) 0xFE };
		assertEquals(0x01020304, Codec.readInt(b, 0));
		// Reading 4 bytes from offset 2 takes 03 04 FF FE; the high byte is 03, so the result
		// stays positive.
		assertEquals(0x0304FFFE, Codec.readInt(b, 2));
		assertEquals(-2, Codec.readInt(new byte[] { -1, -1, -1, -2 }, 0));
		assertEquals(0x0304, Codec.readShort(b, 2));
		// The bytes 0xFF 0xFE read as a signed short give -2, not 65534.
		assertEquals(-2, Codec.readShort(b, 4));
		// The start offset and length count bytes, not characters: in x(1 byte), 3-byte character,
		// y(1 byte), offset 1 and length 3 select just the middle character.
		assertEquals("\u4f60", Codec.readString("x\u4f60y".getBytes("UTF-8"), 1, 3));
		byte[] dest = new byte[2];
		// The arguments are source, source offset, destination and count, so two bytes are copied
		// from offset 3: 4 and 0xFF.
		Codec.copyBytes(b, 3, dest, 2);
		assertArrayEquals(new byte[] { 4, -1 }, dest);
		// Each character keeps only its low byte: U+00E9 gives 0xE9 and U+4E2D gives 0x2D.
		assertArrayEquals(new byte[] { 0x41, (byte) 0xE9, 0x2D }, Codec.toBytes("A\u00e9\u4e2d"));
	}
}
