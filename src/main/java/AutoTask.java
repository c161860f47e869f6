import java.util.Vector;

public abstract class AutoTask extends Task {

    protected Vector tasks;
    protected BotState state;
    protected boolean enabled;
    protected boolean firing;
    private String lastMessage = "";
    protected boolean pending;

    private static long[] lastRunTimes = new long[7];
    protected static long[] intervals = {
            5000, 5000, 30000, 40000, 5000, 5000, 5000
    };

    public AutoTask(Bot bot, Vector vector) {
        super(bot);
        this.tasks = vector;
    }

    protected final void touchIdleTimer() {
        lastRunTimes[3] = System.currentTimeMillis();
    }

    protected final int handlePending() {
        long now = System.currentTimeMillis();
        if (!enabled) return 0;
        if (pending) {
            lastRunTimes[3] = now;
            useSkill(0);
            pending = false;
        }
        return 0;
    }

    public boolean update() {
        long now = System.currentTimeMillis();

        boolean idleTriggered = (now - lastRunTimes[3] > intervals[3]);
        if (idleTriggered) {
            markPending();
            lastRunTimes[3] = now;
        }

        if (firing) {
            if (now - lastRunTimes[4] > intervals[4]) {
                lastRunTimes[4] = now;
                firing = false;
            }
            return true;
        }

        if (lastMessage == null || lastMessage.equals(Task.playerName)) {
            if (enabled) {
                if (pending) {
                    lastRunTimes[3] = now;
                    useSkill(0);
                    pending = false;
                }
                return true;
            }

            if (now - lastRunTimes[0] > intervals[0] && checkTask0()) {
                lastRunTimes[0] = now;
                if (runTask0()) return true;
            }
            if (now - lastRunTimes[1] > intervals[1] && checkTask1()) {
                lastRunTimes[1] = now;
                if (runTask1()) return true;
            }
            if (now - lastRunTimes[5] > intervals[5] && checkTask5()) {
                lastRunTimes[5] = now;
                if (runTask5()) return true;
            }
            if (now - lastRunTimes[6] > intervals[6] && checkTask6()) {
                lastRunTimes[6] = now;
                if (runTask6()) return true;
            }

            if (!isReady()) {
                return false;
            }

            lastRunTimes[3] = now;
            attack(0);
            return true;
        }

        enabled = false;
        pending = false;
        if (now - lastRunTimes[2] > intervals[2]) {
            onStateChanged();
            lastRunTimes[2] = now;
        }
        return true;
    }

    protected void markPending() { if (enabled) pending = true; }
    protected void onStateChanged() {}
    protected boolean checkTask0() { return false; }
    protected boolean runTask0() { return false; }
    protected boolean checkTask1() { return false; }
    protected boolean runTask1() { return false; }
    protected boolean checkTask5() { return false; }
    protected boolean runTask5() { return false; }
    protected boolean checkTask6() { return false; }
    protected boolean runTask6() { return false; }

    protected abstract int attack(int desPerson);
    protected abstract int useSkill(int desPerson);

    public final void start() {
        firing = false;
        enabled = true;
    }

    public void stop() {
        enabled = false;
    }

    // 未就绪且未在运行时直接使用技能，否则标记待处理，交给 update 执行
    public final void trigger() {
        if (!isReady() && !running) {
            useSkill(0);
        } else {
            pending = true;
        }
    }

    public final boolean isRunning() { return enabled; }

    public void onAttach() {
        if (Task.playerName != null) lastMessage = Task.playerName;
        lastRunTimes[3] = System.currentTimeMillis();
        super.onAttach();
    }

    public void onMessage(String typeKey, String message) {
        lastRunTimes[2] = 0;
        lastRunTimes[3] = System.currentTimeMillis();
        enabled = false;
        pending = false;
        super.onMessage(typeKey, message);
    }
}
