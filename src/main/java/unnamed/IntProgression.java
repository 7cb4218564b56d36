package unnamed;

import java.util.Iterator;

/**
 * The ints from first towards last by step. last is the last value actually reached: for 1..10 by
 * 3 it is 10, for 1..9 by 3 it is 7.
 */
public class IntProgression implements Iterable<Integer> {
    public final int first;
    public final int last;
    public final int step;

    public IntProgression(int start, int end, int step) {
        if (step == 0) throw new IllegalArgumentException("Step must be non-zero.");
        this.first = start;
        this.step = step;
        if (step > 0) {
            this.last = start >= end ? end
                    : end - DefectReportUtil.positiveMod(DefectReportUtil.positiveMod(end, step) - DefectReportUtil.positiveMod(start, step), step);
        } else {
            this.last = start <= end ? end
                    : end + DefectReportUtil.positiveMod(DefectReportUtil.positiveMod(start, -step) - DefectReportUtil.positiveMod(end, -step), -step);
        }
    }

    public boolean isEmpty() {
        return step > 0 ? first > last : first < last;
    }

    @Override
    public Iterator<Integer> iterator() {
        return new ProgressionState(first, last, step);
    }
}
