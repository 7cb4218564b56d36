/*
 * Gives a thread pool threads that drop to background priority before they run each task.
 */
package unnamed;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

public final class ThreadFactories {
    /** Threads named "PriorityThreadPool-Idle" that run their work at background priority. */
    public static class DefaultThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(final Runnable r) {
            return new Thread(new Runnable() {
                @Override
                public void run() {
                    // This is set inside the new thread, because setThreadPriority(int) changes
                    // the calling thread.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    r.run();
                }
            }, "PriorityThreadPool-Idle");
        }
    }
}
