/**
 * A task that resets its manager and then runs another task.
 *
 */
final class ActionTask extends Task
{

    /**
     * The manager this task works on.
     */
    private Manager man;

    /**
     * The task that is run after the manager was reset.
     */
    private final Task helper;

    /**
     * Creates a new action task.
     *
     * @param man    the manager this task works on
     * @param name   the name of this task
     * @param helper the task to run after the reset
     */
    ActionTask(Manager man, String name, Task helper)
    {
        super(name);
        this.man = man;
        // helper must not be null, because run always calls it after the reset.
        this.helper = helper;
    }

    /**
     * Resets the manager, notifies its listener and runs the wrapped task.
     * This task always reports success.
     */
    public final boolean run()
    {
        // Clean the current manager data
        Manager.reset(this.man);

        // Clear the selected name
        Manager.setName(this.man, null);

        // Reset the timer
        Manager.setTime(this.man, -1L);

        // Notify the listener
        if (Manager.getListener(this.man) != null)
        {
            // The listener sees the data as it is after the reset, with the name cleared and the
            // timer at -1.
            Manager.getListener(this.man).onChanged(Manager.getData( this.man));
        }

        // Run the wrapped task
        if (this.helper.run())
        {
            return true;
        }

        // The wrapped task's result is not passed on, so run reports true either way.
        return true;
    }
}
