/*
 * Writes an object's packed bytes, so the object must implement Packable. Reading delegates
 * entirely to the given Decoder, and no length prefix is added.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 记录的读写：写入对象打包后的字节，读取时交给解码器。
 */
final class Serializer {

	static void write(Object obj, DataOutputStream out) throws IOException {
		out.write(((Packable) obj).toBytes());
	}

	static Object read(Decoder decoder, DataInputStream in) throws IOException {
		return decoder.decode(in);
	}
}
