package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;

/** When a sink's work must stop: an interrupted thread, or an optional deadline (System.nanoTime). */
public class Timeout {
    public boolean hasDeadline;
    public long deadlineNanoTime;

    /** Throws InterruptedIOException when the thread was interrupted or the deadline has passed. */
    public void throwIfReached() throws IOException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException("interrupted");
        }
        if (hasDeadline && deadlineNanoTime - System.nanoTime() <= 0) {
            throw new InterruptedIOException("deadline reached");
        }
    }
}
