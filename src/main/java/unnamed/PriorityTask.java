package unnamed;

import com.squareup.picasso.Picasso;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Work for {@link PriorityThreadPool}: its priority, and a sequence number taken at creation so
 * that tasks of equal priority run in the order they were made.
 */
public abstract class PriorityTask implements Runnable {
    public static final AtomicInteger SEQUENCE_GENERATOR = new AtomicInteger();

    public final Picasso.Priority priority;
    public final int sequence;

    public PriorityTask(Picasso.Priority priority) {
        this.priority = priority;
        this.sequence = SEQUENCE_GENERATOR.incrementAndGet();
    }
}
