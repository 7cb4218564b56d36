/*
 * Closed range of ints from first to last with step 1, empty whenever first exceeds last.
 */
package unnamed;

public final class IntRange extends IntProgression {
    @Override
    public boolean equals(Object other) {
        // All empty ranges are equal and share hash -1 whatever their bounds, while 2..5 hashes to
        // 31*2+5 = 67.
        return other instanceof IntRange && (this.isEmpty() && ((IntRange)other).isEmpty() || this.first == ((IntRange)other).first && this.last == ((IntRange)other).last);
    }

    @Override
    public int hashCode() {
        return this.isEmpty() ? -1 : 31 * this.first + this.last;
    }

    @Override
    public String toString() {
        return this.first + ".." + this.last;
    }

    public IntRange(int start, int end) {
        super(start, end, 1);
    }

    @Override
    public boolean isEmpty() {
        return this.first > this.last;
    }

    public static final IntRange NONE = null;

    public static final IntRange EMPTY;

    static {
        // 1..0 is empty because first exceeds last.
        EMPTY = new IntRange(1, 0);
    }
}
