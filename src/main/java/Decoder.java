/*
 * Turns one record's bytes, read from a data stream, into an object.
 */
import java.io.DataInputStream;
import java.io.IOException;

/**
 * 从一条记录的字节中读出对象。
 */
public interface Decoder {

	Object decode(DataInputStream in) throws IOException;

}
