/*
 * Holds one protocol message, either parsed from a received frame or built for sending. The
 * byte-array constructor checks the frame's leading 4-byte length against the array size and
 * copies the body after a 10-byte header. Each static factory writes an opening marker, a 2-byte
 * type, a type-specific payload, most often the three LoginTask strings, and a closing marker, and
 * keeps the same type in the type field. Any exception while writing, such as a null or over-long
 * string given to writeUTF, makes a factory return null. Some factories also record a sent value
 * in LoginTask.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * 数据包基类
 */
public class Packet implements Packable {

	/** 数据包的长度 */
	private int length;

	/** 数据包的主体 */
	protected byte[] body;

	/**
	 * The received frame as passed to the byte-array constructor; it stays null for packets built
	 * by the factories.
	 */
	private byte[] raw;

	/**
	 * For factory packets this equals the 2-byte type written after the opening marker; the
	 * byte-array constructor leaves it 0.
	 */
	public short type;

	public String text;

	/**
	 * Bytes to send for factory packets, or the parsed body for received ones.
	 */
	public byte[] data;

	public boolean validate() {
		return true;
	}

	public Packet(byte[] msg) {
		raw = msg;

		// Reads the length the frame claims for itself, header included; when it differs from the
		// array size, body and data stay null.
		this.length = Codec.readInt(raw, 0);

		// 长度与实际数据一致时才解析主体
		if (this.length == raw.length) {
			// 主体从第 10 字节开始
			int bodyLength = this.length - 4 - 1 - 4 - 1;
			// A 26-byte frame whose header says 26 gives a 16-byte body, the 4 + 1 + 4 + 1 header
			// bytes being skipped.
			body = new byte[bodyLength];
			Codec.copyBytes(raw, 10, body, bodyLength);
			// data and body share one array, so a change through either shows in both.
			data = body;

			// A subclass override of validate runs here, before that subclass's own constructor
			// body; the result is not used.
			this.validate();
		}

	}

  /**
   * Outgoing packet; the encoded bytes are framed by the marker bytes 174 and 175.
   */
  public Vector items;
  
  /**
   * Type 8192 with data left null.
   */
  public Packet()
  {
    this((short) 8192, null);
  }
  
  /**
   * Builds a 4-byte frame: opening marker, type 4630 and closing marker, with no payload and no
   * LoginTask strings.
   */
  public static Packet empty(int i) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream daos = new DataOutputStream(baos);
	try {
	  daos.writeByte(174);
	  daos.writeShort(4630);
	  daos.writeByte(175);
	} catch (Exception e) {
	  return null;
	}
    return new Packet((short) 4630, baos.toByteArray());
  }
  
  /**
   * Creates a new packet with the specified type and data.
   * @param type The packet type.
   * @param data The encoded packet bytes.
   */
  public Packet(short type, byte[] data)
  {
	// Stores the array itself; body, raw and length keep their defaults.
	this.type = type;
	this.data = data;
  }
  
  public final short getType() {
	return type;
  }
  
  /**
   * Returns the array held in data itself, so a caller that changes it changes the packet; null
   * when nothing was built or parsed.
   */
  public final byte[] toBytes() {
	return data;
  }
  
  /**
   * Type 5376, then a fixed short 551 and the two strings in argument order, without the LoginTask
   * strings.
   */
  public static Packet withStrings(String str, String str2) {
    Packet packet = new Packet((short) 5376, null);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream daos = new DataOutputStream(baos);
	try {
      daos.writeByte(174);
	  daos.writeShort(5376);
	  daos.writeShort(551);
	  daos.writeUTF(str);
	  daos.writeUTF(str2);
      daos.writeByte(175);
	} catch (Exception e) {
      return null;
	}
    packet.data = baos.toByteArray();
	return packet;
  }
  
  /**
   * Same bytes as withStrings but with type 4196; the Packet is built after writing, which gives
   * the same result.
   */
  public static Packet ofStrings(String str, String str2) {
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream daos = new DataOutputStream(baos);
	try {
      daos.writeByte(174);
	  daos.writeShort(4196);
	  daos.writeShort(551);
	  daos.writeUTF(str);
	  daos.writeUTF(str2);
      daos.writeByte(175);
	} catch (Exception e) {
	  return null;
	}
	return new Packet((short) 4196, baos.toByteArray());
  }
  
  /**
   * The second byte inverts b: any nonzero b writes 0 and b == 0 writes 1. Only the low 8 bits of
   * i are written, so 257 goes out as 1.
   */
  public static Packet withByteFlag(int i, byte b) {
    Packet packet = new Packet((short) 4610, null);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream daos = new DataOutputStream(baos);
	try {
      daos.writeByte(174);
	  daos.writeShort(4610);
	  daos.writeByte(i);
	  daos.writeByte(b != 0 ? 0 : 1);
      // The payload is followed by the three strings from LoginTask, read at the time of the
      // call, in this fixed order. The same trailer ends most of the other factories.
      daos.writeUTF(LoginTask.uid);
	  daos.writeUTF(LoginTask.sid);
	  daos.writeUTF(LoginTask.s);
      daos.writeByte(175);
	} catch (Exception e) {
	  return null;
	}
    packet.data = baos.toByteArray();
	return packet;
  }
  
  /**
   * The frame is the marker, type, two 4-byte ints, the three strings and the closing marker.
   */
  public static Packet withInts(int i, int i2) {
    Packet packet = new Packet((short) 4107, null);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream daos = new DataOutputStream(baos);
	try {
      daos.writeByte(174);
	  daos.writeShort(4107);
	  daos.writeInt(i);
	  daos.writeInt(i2);
      daos.writeUTF(LoginTask.uid);
	  daos.writeUTF(LoginTask.sid);
	  daos.writeUTF(LoginTask.s);
      daos.writeByte(175);
	} catch (Exception e) {
	  return null;
	}
	// Stored only after every write succeeded, so a failed build leaves lastTarget unchanged.
	LoginTask.lastTarget = i2;
    packet.data = baos.toByteArray();
	return packet;
  }
  
  /**
   * Type 4108 with one int before the shared strings.
   */
  public static Packet withInt(int i) {
    Packet packet = new Packet((short) 4108, null);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream daos = new DataOutputStream(baos);
	try {
      daos.writeByte(174);
	  daos.writeShort(4108);
	  daos.writeInt(i);
      daos.writeUTF(LoginTask.uid);
	  daos.writeUTF(LoginTask.sid);
	  daos.writeUTF(LoginTask.s);
      daos.writeByte(175);
	} catch (Exception e) {
	  return null;
	}
    packet.data = baos.toByteArray();
	return packet;
  }
  
  /**
   * Type 4236 with no payload: with uid "ab", sid "cd" and s "ef" the frame is 1 + 2 + 4 + 4 + 4 +
   * 1 = 16 bytes, each string costing 2 length bytes plus its UTF-8 bytes.
   */
  public static Packet standard() {
    Packet packet = new Packet((short) 4236, null);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream daos = new DataOutputStream(baos);
	try {
      daos.writeByte(174);
	  daos.writeShort(4236);
      daos.writeUTF(LoginTask.uid);
	  daos.writeUTF(LoginTask.sid);
	  daos.writeUTF(LoginTask.s);
      daos.writeByte(175);
	} catch (Exception e) {
	  return null;
	}
    packet.data = baos.toByteArray();
	return packet;
  }
  
  /**
   * Same bytes as withInts apart from type 4109, and LoginTask.lastTarget is left alone.
   */
  public static Packet withTwoInts(int i, int i2) {
    Packet packet = new Packet((short) 4109, null);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream daos = new DataOutputStream(baos);
	try {
      daos.writeByte(174);
	  daos.writeShort(4109);
	  daos.writeInt(i);
	  daos.writeInt(i2);
      daos.writeUTF(LoginTask.uid);
	  daos.writeUTF(LoginTask.sid);
	  daos.writeUTF(LoginTask.s);
      daos.writeByte(175);
	} catch (Exception e) {
	  return null;
	}
    packet.data = baos.toByteArray();
	return packet;
  }
  
  /**
   * writeBoolean sends one byte, 1 for true and 0 for false; withFlagAlt and withFlagOther repeat
   * this layout with types 4608 and 4611.
   */
  public static Packet withFlag(boolean flag) {
    Packet packet = new Packet((short) 4609, null);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream daos = new DataOutputStream(baos);
	try {
      daos.writeByte(174);
	  daos.writeShort(4609);
	  daos.writeBoolean(flag);
      daos.writeUTF(LoginTask.uid);
	  daos.writeUTF(LoginTask.sid);
	  daos.writeUTF(LoginTask.s);
      daos.writeByte(175);
	} catch (Exception e) {
	  return null;
	}
    packet.data = baos.toByteArray();
	return packet;
  }
  
  public static Packet withFlagAlt(boolean flag) {
    Packet packet = new Packet((short) 4608, null);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream daos = new DataOutputStream(baos);
	try {
      daos.writeByte(174);
	  daos.writeShort(4608);
	  daos.writeBoolean(flag);
      daos.writeUTF(LoginTask.uid);
	  daos.writeUTF(LoginTask.sid);
	  daos.writeUTF(LoginTask.s);
      daos.writeByte(175);
	} catch (Exception e) {
	  return null;
	}
    packet.data = baos.toByteArray();
	return packet;
  }
  
  public static Packet withFlagOther(boolean flag) {
    Packet packet = new Packet((short) 4611, null);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream daos = new DataOutputStream(baos);
	try {
      daos.writeByte(174);
	  daos.writeShort(4611);
	  daos.writeBoolean(flag);
      daos.writeUTF(LoginTask.uid);
	  daos.writeUTF(LoginTask.sid);
	  daos.writeUTF(LoginTask.s);
      daos.writeByte(175);
	} catch (Exception e) {
	  return null;
	}
    packet.data = baos.toByteArray();
	return packet;
  }
  
  /**
   * Type 4098 with the two strings only; unlike withStrings there is no 551 short and no LoginTask
   * strings.
   */
  public static Packet withStringPair(String s, String s2) {
    Packet packet = new Packet((short) 4098, null);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream daos = new DataOutputStream(baos);
	try {
      daos.writeByte(174);
	  daos.writeShort(4098);
      daos.writeUTF(s);
	  daos.writeUTF(s2);
      daos.writeByte(175);
	} catch (Exception e) {
	  return null;
	}
    packet.data = baos.toByteArray();
	return packet;
  }
  
  /**
   * Same layout as standard, with type 4641.
   */
  public static Packet defaults() {
    Packet packet = new Packet((short) 4641, null);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream daos = new DataOutputStream(baos);
	try {
      daos.writeByte(174);
	  daos.writeShort(4641);
      daos.writeUTF(LoginTask.uid);
	  daos.writeUTF(LoginTask.sid);
	  daos.writeUTF(LoginTask.s);
      daos.writeByte(175);
	} catch (Exception e) {
	  return null;
	}
    packet.data = baos.toByteArray();
	return packet;
  }
  
  /**
   * Same layout as standard, with type 4103.
   */
  public static Packet blank() {
    Packet packet = new Packet((short) 4103, null);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream daos = new DataOutputStream(baos);
	try {
      daos.writeByte(174);
	  daos.writeShort(4103);
      daos.writeUTF(LoginTask.uid);
	  daos.writeUTF(LoginTask.sid);
	  daos.writeUTF(LoginTask.s);
      daos.writeByte(175);
	} catch (Exception e) {
	  return null;
	}
    packet.data = baos.toByteArray();
	return packet;
  }
  
  /**
   * Sends the current LoginTask position as two shorts, then 25 when level is true and 0
   * otherwise, also as a short; writeShort keeps only the low 16 bits of each coordinate.
   */
  public static Packet withLevel(boolean level) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream daos = new DataOutputStream(baos);
	try {
      daos.writeByte(174);
	  daos.writeShort(4101);
	  daos.writeShort(LoginTask.posX);
	  daos.writeShort(LoginTask.posY);
	  daos.writeShort(level ? 25 : 0);
      daos.writeUTF(LoginTask.uid);
	  daos.writeUTF(LoginTask.sid);
	  daos.writeUTF(LoginTask.s);
      daos.writeByte(175);
	} catch (Exception e) {
	  return null;
	}
	return new Packet((short) 4101, baos.toByteArray());
  }
  
  /**
   * Type 4352 with a single byte 1.
   */
  public static Packet withByteOne() {
    Packet packet = new Packet((short) 4352, null);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream daos = new DataOutputStream(baos);
	try {
      daos.writeByte(174);
	  daos.writeShort(4352);
	  daos.writeByte(1);
      daos.writeUTF(LoginTask.uid);
	  daos.writeUTF(LoginTask.sid);
	  daos.writeUTF(LoginTask.s);
      daos.writeByte(175);
	} catch (Exception e) {
	  return null;
	}
    packet.data = baos.toByteArray();
	return packet;
  }
  
  /**
   * After the low byte of i the strings go out in reverse argument order, str2 first.
   */
  public static Packet withIdAndStrings(int i, String str, String str2) {
    Packet packet = new Packet((short) 4184, null);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream daos = new DataOutputStream(baos);
	try {
      daos.writeByte(174);
	  daos.writeShort(4184);
	  daos.writeByte(i);
	  daos.writeUTF(str2);
	  daos.writeUTF(str);
      daos.writeUTF(LoginTask.uid);
	  daos.writeUTF(LoginTask.sid);
	  daos.writeUTF(LoginTask.s);
      daos.writeByte(175);
	} catch (Exception e) {
	  return null;
	}
    packet.data = baos.toByteArray();
	return packet;
  }
  
  /**
   * After the type comes an 8-byte long, a 4-byte int and a zero byte. Then come two 7-byte blocks
   * (byte, int, byte, byte) for range and range2, and then the three shared strings. A null range
   * throws inside the try, so the method returns null, and the finally block still runs.
   */
  public static Packet withLong(long i, int level, Range range, Range range2) {
    // Declared outside the try so the finally block can close them.
    DataOutputStream daos = null;
	ByteArrayOutputStream baos = null;
	try {
	  baos = new ByteArrayOutputStream();
      daos = new DataOutputStream(baos);
      daos.writeByte(174);
	  daos.writeShort(4180);
	  daos.writeLong(i);
      daos.writeInt(level);
	  daos.writeByte(0);
      daos.writeByte(range.kind);
	  daos.writeInt(range.value);
	  daos.writeByte(range.low);
	  daos.writeByte(range.high);
	  // Without a second range, a default block of kind 0, value 0 and bytes 1, 1 keeps the frame
	  // the same length.
	  if (range2 != null) {
        daos.writeByte(range2.kind);
	    daos.writeInt(range2.value);
	    daos.writeByte(range2.low);
	    daos.writeByte(range2.high);
	  } else {
	    daos.writeByte(0);
        daos.writeInt(0);
		daos.writeByte(1);
		daos.writeByte(1);
	  }
      daos.writeUTF(LoginTask.uid);
	  daos.writeUTF(LoginTask.sid);
	  daos.writeUTF(LoginTask.s);
      daos.writeByte(175);
	} catch (Exception e) {
	  return null;
	} finally { AppMidlet.closeQuietly(daos); AppMidlet.closeQuietly(baos); }
	// toByteArray still returns the written bytes after close, since closing a
	// ByteArrayOutputStream does not discard them.
	return new Packet((short) 4180, baos.toByteArray());
  }
  
  /**
   * Type 4105 with one int.
   */
  public static Packet withCode(int i) {
    Packet packet = new Packet((short) 4105, null);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream daos = new DataOutputStream(baos);
	try {
      daos.writeByte(174);
	  daos.writeShort(4105);
	  daos.writeInt(i);
      daos.writeUTF(LoginTask.uid);
	  daos.writeUTF(LoginTask.sid);
	  daos.writeUTF(LoginTask.s);
      daos.writeByte(175);
	} catch (Exception e) {
	  return null;
	}
    packet.data = baos.toByteArray();
	return packet;
  }
  
  /**
   * Writes int i, then one byte 1 via write, which sends the low 8 bits of its argument.
   */
  public static Packet withCodeFlag(int i, int i2) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream daos = new DataOutputStream(baos);
	try {
      daos.writeByte(174);
	  daos.writeShort(4104);
      daos.writeInt(i);
	  daos.write(1);
      daos.writeUTF(LoginTask.uid);
	  daos.writeUTF(LoginTask.sid);
	  daos.writeUTF(LoginTask.s);
      daos.writeByte(175);
	} catch (Exception e) {
	  return null;
	}
	return new Packet((short) 4104, baos.toByteArray());
  }
  
  /**
   * Type 4157: int i and a fixed byte 1.
   */
  public static Packet withSize(int i, int i2) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream daos = new DataOutputStream(baos);
	try {
      daos.writeByte(174);
	  daos.writeShort(4157);
	  daos.writeInt(i);
	  daos.writeByte(1);
      daos.writeUTF(LoginTask.uid);
	  daos.writeUTF(LoginTask.sid);
	  daos.writeUTF(LoginTask.s);
      daos.writeByte(175);
	} catch (Exception e) {
	  return null;
	}
	return new Packet((short) 4157, baos.toByteArray());
  }
  
  /**
   * i2 is written as a short, keeping only its low 16 bits: 65537 goes out as 1.
   */
  public static Packet withSizeShort(int i, int i2) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream daos = new DataOutputStream(baos);
	try {
      daos.writeByte(174);
	  daos.writeShort(4139);
	  daos.writeInt(i);
	  daos.writeShort(i2);
      daos.writeUTF(LoginTask.uid);
	  daos.writeUTF(LoginTask.sid);
	  daos.writeUTF(LoginTask.s);
      daos.writeByte(175);
	} catch (Exception e) {
	  return null;
	}
	return new Packet((short) 4139, baos.toByteArray());
  }
  
  /**
   * i3 is written with write, keeping its low 8 bits: 300 goes out as 44.
   */
  public static Packet withSizeAndMode(int i, int i2, int i3) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream daos = new DataOutputStream(baos);
	try {
      daos.writeByte(174);
	  daos.writeShort(4138);
	  daos.writeInt(i);
	  daos.writeInt(i2);
	  daos.write(i3);
      daos.writeUTF(LoginTask.uid);
	  daos.writeUTF(LoginTask.sid);
	  daos.writeUTF(LoginTask.s);
      daos.writeByte(175);
	} catch (Exception e) {
	  return null;
	}
	return new Packet((short) 4138, baos.toByteArray());
  }
  
  /**
   * Type 4173 with two ints, the same layout as withTwoInts.
   */
  public static Packet withPair(int i, int i2) {
    Packet packet = new Packet((short) 4173, null);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream daos = new DataOutputStream(baos);
	try {
      daos.writeByte(174);
	  daos.writeShort(4173);
	  daos.writeInt(i);
	  daos.writeInt(i2);
      daos.writeUTF(LoginTask.uid);
	  daos.writeUTF(LoginTask.sid);
	  daos.writeUTF(LoginTask.s);
      daos.writeByte(175);
	} catch (Exception e) {
	  return null;
	}
    packet.data = baos.toByteArray();
	return packet;
  }
  
  /**
   * Type 4163 with one int.
   */
  public static Packet withCode2(int i) {
    Packet packet = new Packet((short) 4163, null);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream daos = new DataOutputStream(baos);
	try {
      daos.writeByte(174);
	  daos.writeShort(4163);
	  daos.writeInt(i);
      daos.writeUTF(LoginTask.uid);
	  daos.writeUTF(LoginTask.sid);
	  daos.writeUTF(LoginTask.s);
      daos.writeByte(175);
	} catch (Exception e) {
	  return null;
	}
    packet.data = baos.toByteArray();
	return packet;
  }
  
  /**
   * Type 4133 with one int; the Packet is built after the bytes are written.
   */
  public static Packet withIdOnly(int i) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream daos = new DataOutputStream(baos);
	try {
      daos.writeByte(174);
	  daos.writeShort(4133);
	  daos.writeInt(i);
      daos.writeUTF(LoginTask.uid);
	  daos.writeUTF(LoginTask.sid);
	  daos.writeUTF(LoginTask.s);
      daos.writeByte(175);
	} catch (Exception e) {
	  return null;
	}
    return new Packet((short) 4133, baos.toByteArray());
  }
  
  /**
   * Type 4164 with one int.
   */
  public static Packet withIdAlt(int i) {
    Packet packet = new Packet((short) 4164, null);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream daos = new DataOutputStream(baos);
	try {
      daos.writeByte(174);
	  daos.writeShort(4164);
	  daos.writeInt(i);
      daos.writeUTF(LoginTask.uid);
	  daos.writeUTF(LoginTask.sid);
	  daos.writeUTF(LoginTask.s);
      daos.writeByte(175);
	} catch (Exception e) {
	  return null;
	}
    packet.data = baos.toByteArray();
	return packet;
  }
  
  /**
   * Three shorts (i, i2 and 0), then the runtime's total memory as a long, read when the call
   * runs.
   */
  public static Packet withMemory(int i, int i2) {
    Packet packet = new Packet((short) 4144, null);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream daos = new DataOutputStream(baos);
	try {
      daos.writeByte(174);
	  daos.writeShort(4144);
	  daos.writeShort(i);
	  daos.writeShort(i2);
	  daos.writeShort(0);
	  daos.writeLong(Runtime.getRuntime().totalMemory());
      daos.writeUTF(LoginTask.uid);
	  daos.writeUTF(LoginTask.sid);
	  daos.writeUTF(LoginTask.s);
      daos.writeByte(175);
	} catch (Exception e) {
	  return null;
	}
    packet.data = baos.toByteArray();
	return packet;
  }
  
  /**
   * type is cut to 16 bits both in the type field and in the header, so the two always agree; 70000
   * becomes 70000 - 65536 = 4464.
   */
  public static Packet withType(int type) {
    Packet packet = new Packet((short) type, null);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream daos = new DataOutputStream(baos);
	try {
      daos.writeByte(174);
	  daos.writeShort(type);
      daos.writeUTF(LoginTask.uid);
	  daos.writeUTF(LoginTask.sid);
	  daos.writeUTF(LoginTask.s);
      daos.writeByte(175);
	} catch (Exception e) {
	  return null;
	}
    packet.data = baos.toByteArray();
	return packet;
  }
  
  /**
   * index is sent as a short but stored whole in lastIndex: 65537 goes out as 1 while lastIndex
   * keeps 65537.
   */
  public static Packet withIndex(int index) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream daos = new DataOutputStream(baos);
	try {
      daos.writeByte(174);
	  daos.writeShort(4118);
	  daos.writeShort(index);
      daos.writeUTF(LoginTask.uid);
	  daos.writeUTF(LoginTask.sid);
	  daos.writeUTF(LoginTask.s);
      daos.writeByte(175);
	} catch (Exception e) {
	  return null;
	}
	// Set only after a successful write; withValueStatic writes the same field, so the later of
	// the two to succeed wins.
	LoginTask.lastIndex = index;
    return new Packet((short) 4118, baos.toByteArray());
  }
  
  /**
   * Type 4145 with one int; unlike withValueStatic it leaves lastIndex alone.
   */
  public static Packet withValue(int value) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream daos = new DataOutputStream(baos);
	try {
      daos.writeByte(174);
	  daos.writeShort(4145);
	  daos.writeInt(value);
      daos.writeUTF(LoginTask.uid);
	  daos.writeUTF(LoginTask.sid);
	  daos.writeUTF(LoginTask.s);
      daos.writeByte(175);
	} catch (Exception e) {
	  return null;
	}
    return new Packet((short) 4145, baos.toByteArray());
  }
  
  /**
   * Type 4106 with one int, also recorded in LoginTask.lastIndex once the write succeeds.
   */
  public static Packet withValueStatic(int value) {
    Packet packet = new Packet((short) 4106, null);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream daos = new DataOutputStream(baos);
	try {
      daos.writeByte(174);
	  daos.writeShort(4106);
	  daos.writeInt(value);
      daos.writeUTF(LoginTask.uid);
	  daos.writeUTF(LoginTask.sid);
	  daos.writeUTF(LoginTask.s);
      daos.writeByte(175);
	} catch (Exception e) {
	  return null;
	}
	LoginTask.lastIndex = value;
    packet.data = baos.toByteArray();
	return packet;
  }
  
  /**
   * A name string, the byte b, then the shared strings; withNameByteAlt differs only in type 4112.
   */
  public static Packet withNameByte(String s, byte b) {
    Packet packet = new Packet((short) 4113, null);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream daos = new DataOutputStream(baos);
	try {
      daos.writeByte(174);
	  daos.writeShort(4113);
      daos.writeUTF(s);
	  daos.writeByte(b);
      daos.writeUTF(LoginTask.uid);
	  daos.writeUTF(LoginTask.sid);
	  daos.writeUTF(LoginTask.s);
      daos.writeByte(175);
	} catch (Exception e) {
	  return null;
	}
    packet.data = baos.toByteArray();
	return packet;
  }
  
  public static Packet withNameByteAlt(String s, byte b) {
    Packet packet = new Packet((short) 4112, null);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream daos = new DataOutputStream(baos);
	try {
      daos.writeByte(174);
	  daos.writeShort(4112);
      daos.writeUTF(s);
	  daos.writeByte(b);
      daos.writeUTF(LoginTask.uid);
	  daos.writeUTF(LoginTask.sid);
	  daos.writeUTF(LoginTask.s);
      daos.writeByte(175);
	} catch (Exception e) {
	  return null;
	}
    packet.data = baos.toByteArray();
	return packet;
  }
  
  /**
   * Type 4142: int i, then i2 as a short keeping its low 16 bits.
   */
  public static Packet withIdShort(int i, int i2) {
    Packet packet = new Packet((short) 4142, null);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream daos = new DataOutputStream(baos);
	try {
      daos.writeByte(174);
	  daos.writeShort(4142);
	  daos.writeInt(i);
	  daos.writeShort(i2);
      daos.writeUTF(LoginTask.uid);
	  daos.writeUTF(LoginTask.sid);
	  daos.writeUTF(LoginTask.s);
      daos.writeByte(175);
	} catch (Exception e) {
	  return null;
	}
    packet.data = baos.toByteArray();
	return packet;
  }
}
