/**
 * 接收 Dispatcher 算出的数据包。
 */
public interface Visitor {

	void accept(Packet packet);

}
