/*
 * Runs submitted tasks one at a time on the wrapped executor. Each task is queued inside a wrapper
 * whose finally block calls scheduleNext, so the next task starts even if the previous one throws.
 */
package app.executor;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

// Runs queued tasks one after another on the wrapped executor.
public class SerialExecutor implements Executor {
    public Runnable active;
    public final Executor executor;
    public final ArrayDeque tasks = new ArrayDeque<>();

    public SerialExecutor(Executor executor) {
        this.executor = executor;
    }

    public synchronized void scheduleNext() {
        Runnable poll = (Runnable) this.tasks.poll();
        this.active = poll;
        if (poll != null) {
            this.executor.execute(poll);
        }
    }

    public synchronized void execute(final Runnable command) {
        this.tasks.offer(new Runnable() {
            public void run() {
                try {
                    command.run();
                } finally {
                    SerialExecutor.this.scheduleNext();
                }
            }
        });
        // A new task starts only when none is active; otherwise the running task's finally block
        // will hand it on.
        if (this.active == null) {
            scheduleNext();
        }
    }
}
