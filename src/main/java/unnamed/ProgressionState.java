package unnamed;

/** Where an iteration over an {@link IntProgression} stands; {@link ProgressionIterator} advances it. */
public final class ProgressionState extends ProgressionIterator {
    public int next;
    /** The progression's last value, at which the iteration ends. */
    public final int last;
    public final int step;
    public boolean hasNext;

    public ProgressionState(int first, int last, int step) {
        this.last = last;
        this.step = step;
        this.hasNext = step > 0 ? first <= last : first >= last;
        this.next = hasNext ? first : last;
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }
}
