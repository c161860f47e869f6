import java.util.Vector;

public final class UpgradeCheck extends AbstractScheduler
{
    /**
     * Submits at most one task per call, and only after every throttle has passed. Every path
     * returns 0.
     */
    protected final int check(int arg)
    {
        if (this.candidates == null || this.candidates.isEmpty())
        {
            return 0;
        }

        if (!Visitor.isReady())
        {
            return 0;
        }
        // Throttle the checks
        long stamp = System.currentTimeMillis();
        // lastRun, lastSlow and lastFast are millisecond stamps. A check goes ahead only when
        // Config.minInterval, 2000 ms and 1000 ms have passed since each of them.
        if (stamp - this.lastRun < Config.minInterval)
        {
            return 0;
        }
        if (stamp - this.lastSlow < 2000L)
        {
            return 0;
        }
        if (stamp - this.lastFast < 1000L)
        {
            return 0;
        }


        Candidate c = null;
        if (!candidates.isEmpty())
        {
            int max = 0;
            for (int i = 0; i < this.candidates.size(); i++)
            {
                Candidate nc = (Candidate) this.candidates.elementAt(i);
                // A candidate with null members is skipped, even when nothing is ignored.
                if (nc.members == null)
                {
                    continue;
                }
                Vector members = (Vector) nc.members;

                // A candidate is usable when nothing is ignored or when all of its members are ignored
                boolean ready;
                if (ignored.isEmpty())
                {
                    ready = true;
                }
                else if (!members.isEmpty())
                {
                    ready = true;
                    for (int j = 0; j < members.size(); j++)
                    {
                        Candidate sub = (Candidate) members.elementAt(j);
                        if (!ignored.contains(sub.id))
                        {
                            ready = false;
                            break;
                        }
                    }
                }
                else
                {
                    // While anything is ignored, a candidate with no members is never usable.
                    ready = false;
                }
                if (!ready)
                {
                    continue;
                }
                // Take the first usable candidate, or with skipRecent the one with the most members
                if (!Config.skipRecent)
                {
                    c = nc;
                    break;
                }
                int sum = members.size();
                // The strict comparison keeps the earliest of equally large candidates. Because
                // max starts at 0, a candidate with no members is never picked under skipRecent.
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

        this.busy = false;

        this.ready = true;

        // Take over the level range of the selected candidate
        Visitor.minLevel = this.selected.minLevel;
        Visitor.maxLevel = this.selected.maxLevel;

        Range v = this.minRange();
        Range v1 = this.maxRange();
        int flip = (int) this.selected.level;
        Calc task = Calc.create(0L, flip, v, v1);
        // Update the timer
        this.lastRun = stamp;

        // Activate the task
        this.submit(task);

        return 0;
    }

    public UpgradeCheck(ResourceLoader loader)
    {
        super(loader, Visitor.name);
    }

    public final String toString()
    {
        return "打怪升级";
    }
}
