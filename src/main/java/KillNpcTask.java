public final class KillNpcTask extends TaskBase {

    public KillNpcTask(Bot bot) {
        super(bot, BattleSettings.attackTargets);
    }

    protected final synchronized int attack(int desPerson) {
        if (tasks.isEmpty() || !BattleSettings.isAttackEnabled()) return 0;

        long now = System.currentTimeMillis();
        if (now - lastAttackTime < BattleParams.battleIntervalMs
                || now - lastSkillTime < 2000
                || now - lastRoundTime < 1000) {
            return 0;
        }

        Target target = null;
        for (int i = 0; i < tasks.size(); i++) {
            Target t = (Target)tasks.elementAt(i);
            if (t.alive) { target = t; break; }
        }
        if (target == null) return 0;

        BattleSettings.currentTargetId = target.targetId;
        BattleSettings.currentTargetType = target.targetType;
        this.pending = false;
        this.firing = true;

        lastAttackTime = now;
        send(Packet.withNameByte(target.targetName, target.targetType));
        return 0;
    }

    public final String toString() { return "击杀NPC"; }
}
