/*
 * Base for storable entries: subclasses override getKey, save and load. toBytes runs save into
 * memory, and decode runs load on this same object and returns it. By default an entry writes
 * nothing.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 可保存的条目：以 getKey() 为键存放在 RecordStorage 中，键为 null 的条目不保存。
 */
public abstract class CacheEntry implements Packable, Decoder {

	public String getKey() {
		return null;
	}

	public void load(DataInputStream in) throws IOException {
	}

	public void save(DataOutputStream out) throws IOException {
	}

	public byte[] toBytes() {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			save(new DataOutputStream(bo));
		} catch (IOException e) {
			// A write failure is rethrown unchecked, and only its message is kept.
			throw new RuntimeException(e.toString());
		}
		return bo.toByteArray();
	}

	/**
	 * 读入保存的内容，返回条目本身。
	 */
	public Object decode(DataInputStream in) throws IOException {
		load(in);
		return this;
	}
}
