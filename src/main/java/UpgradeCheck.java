import java.util.Vector;

public final class UpgradeCheck extends TaskBase
{
    private Candidate selected;

    /**
     * Submits at most one task per call, and only after every throttle has passed. Every path
     * returns 0.
     */
    protected final int attack(int arg)
    {
        if (this.tasks == null || this.tasks.isEmpty())
        {
            return 0;
        }

        if (!BattleSettings.isAttackEnabled())
        {
            return 0;
        }
        // Throttle the checks
        long stamp = System.currentTimeMillis();
        // lastAttackTime, lastSkillTime and lastRoundTime are millisecond stamps. A check goes ahead only when
        // BattleParams.battleIntervalMs, 2000 ms and 1000 ms have passed since each of them.
        if (stamp - this.lastAttackTime < BattleParams.battleIntervalMs)
        {
            return 0;
        }
        if (stamp - this.lastSkillTime < 2000L)
        {
            return 0;
        }
        if (stamp - this.lastRoundTime < 1000L)
        {
            return 0;
        }


        Candidate c = null;
        if (!tasks.isEmpty())
        {
            int max = 0;
            for (int i = 0; i < this.tasks.size(); i++)
            {
                Candidate nc = (Candidate) this.tasks.elementAt(i);
                // A candidate with null members is skipped, even when nothing is chosen.
                if (nc.members == null)
                {
                    continue;
                }
                Vector members = nc.members;

                // A candidate is usable when nothing is chosen or when all of its members are chosen
                boolean ready;
                if (selectedMonsters.isEmpty())
                {
                    ready = true;
                }
                else if (!members.isEmpty())
                {
                    ready = true;
                    for (int j = 0; j < members.size(); j++)
                    {
                        Candidate sub = (Candidate) members.elementAt(j);
                        if (!selectedMonsters.contains(sub.id))
                        {
                            ready = false;
                            break;
                        }
                    }
                }
                else
                {
                    // While anything is chosen, a candidate with no members is never usable.
                    ready = false;
                }
                if (!ready)
                {
                    continue;
                }
                // Take the first usable candidate, or with attackCountMode the one with the most members
                if (!BattleParams.attackCountMode)
                {
                    c = nc;
                    break;
                }
                int sum = members.size();
                // The strict comparison keeps the earliest of equally large candidates. Because
                // max starts at 0, a candidate with no members is never picked under attackCountMode.
                if (sum > max)
                {
                    max = sum;
                    c = nc;
                }

            }
        }
        // This is overwritten on every call that gets this far, so a call with no usable candidate
        // clears the previous selection.
        selected = c;


        // Return if nothing was selected
        if (this.selected == null)
        {
            return 0;
        }

        this.pending = false;

        this.firing = true;

        // Take over the level range of the selected candidate
        BattleSettings.minLevel = this.selected.minLevel;
        BattleSettings.maxLevel = this.selected.maxLevel;

        Range lowRange = this.minRange();
        Range highRange = this.maxRange();
        int level = (int) this.selected.level;
        Packet packet = Packet.withLong(0L, level, lowRange, highRange);
        // Update the timer
        this.lastAttackTime = stamp;

        // Activate the task
        this.send(packet);

        return 0;
    }

    public UpgradeCheck(Bot bot)
    {
        super(bot, BattleSettings.monsterGroups);
    }

    // The lowest and highest level of the chosen group, as the battle packet carries them
    private Range minRange()
    {
        return new Range((byte) 0, BattleSettings.minLevel, (byte) 1, (byte) 1);
    }

    private Range maxRange()
    {
        return new Range((byte) 1, BattleSettings.maxLevel, (byte) 1, (byte) 1);
    }

    public final String toString()
    {
        return "打怪升级";
    }
}
