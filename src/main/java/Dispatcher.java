public final class Dispatcher
{
    private int[] values = null;
    private int mode = 0;

    public Dispatcher(int[] values, int mode)
    {
        this.values = values;
        // The given mode is not taken over; the plain computation is always used
        this.mode = 0;
    }

    /**
     * Hands the visitor the result for the first two values, so values needs at least two entries.
     */
    public final void apply(Visitor v)
    {
        if (mode == 0)
        {
            v.accept(Packet.withInts(values[0],values[1]));
        }
        else
        {
            v.accept(Packet.withTwoInts(values[0],values[1]));
        }
    }

}
