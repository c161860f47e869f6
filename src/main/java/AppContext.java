/**
 * 程序上下文。
 */
public final class AppContext {
}
