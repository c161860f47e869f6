/**
 * 自动任务的状态。
 */
public final class BotState {
}
