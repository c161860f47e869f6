/**
 * 数据打包接口
 */
public interface Packable {
    /**
     * 把对象转为原始字节数组
     */
    byte[] toBytes();

}
