package unnamed;

import com.squareup.picasso.Picasso;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * PriorityThreadPool Executes all the submitted priority tasks.
 *
 * The FIFO order of equal priority is respected by setting a secondary priority number.
 *
 * Tasks are first put in a priority queue and then removed when a thread is ready to execute the task.
 */
public class PriorityThreadPool extends ThreadPoolExecutor {
  /**
   * Three fixed threads on an unbounded queue, so tasks wait in the queue instead of being
   * rejected.
   */
  public PriorityThreadPool() {
    super(3, 3, 0, TimeUnit.MILLISECONDS,
        new PriorityBlockingQueue(), new ThreadFactories.DefaultThreadFactory());
  }

  /**
   * Submit the task and return a future
   *
   * @param task The PriorityTask to be executed
   * @return The future of the task
   */
  @Override public Future<?> submit(Runnable task) {
    // The task must be a PriorityTask or a ClassCastException is thrown. Wrapping makes the queued
    // item Comparable, which PriorityBlockingQueue needs.
    PriorityFutureTask futureTask = new PriorityFutureTask((PriorityTask) task);
    execute(futureTask);
    return futureTask;
  }

  public static final class PriorityFutureTask extends FutureTask<PriorityTask>
      implements Comparable {

    public final PriorityTask task;

    public PriorityFutureTask(PriorityTask task) {
      super(task, null);
      this.task = task;
    }

    @Override public int compareTo(Object other) {
      final Picasso.Priority p1 = task.priority;
      final Picasso.Priority p2 = ((PriorityFutureTask) other).task.priority;

      if (p1 == p2) {
        // At equal priority the lower sequence runs first.
        return task.sequence - ((PriorityFutureTask) other).task.sequence;
      }

      // The higher ordinal is taken first. For ordinals 2 and 0 this returns -2, so the ordinal-2
      // task sorts ahead.
      return p2.ordinal() - p1.ordinal();
    }
  }
}
