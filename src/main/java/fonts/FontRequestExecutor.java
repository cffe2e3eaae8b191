/*
 * Builds a single-thread pool for font work and offers two ways to run a Callable on an executor.
 * execute posts the result back to a handler on the caller's looper. submit blocks the caller
 * until the result arrives or the timeout passes.
 */
package fonts;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import androidx.core.util.Consumer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs font requests off the caller's thread.
 */
public abstract class FontRequestExecutor {

    /**
     * One thread at a time, named name and run at the Process thread priority, that ends after
     * keepAliveMs idle.
     */
    public static ThreadPoolExecutor createExecutor(final String name, final int priority, int keepAliveMs) {
        // Core size 0 and maximum 1 with an unbounded queue, so extra tasks wait in the deque
        // rather than start a second thread. The priority is set inside the new thread, because
        // Process.setThreadPriority applies to the thread that calls it.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, keepAliveMs, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<>(), runnable -> new Thread(() -> {
            Process.setThreadPriority(priority);
            runnable.run();
        }, name));
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * Runs callable on executor and hands its result to consumer on the caller's looper.
     */
    public static <T> void execute(Executor executor, final Callable<T> callable, final Consumer consumer) {
        // The handler is made here, before the hop to another thread. A calling thread without a
        // looper falls back to the main looper.
        final Handler handler = new Handler(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
        executor.execute(() -> {
            T result;
            try {
                result = callable.call();
            } catch (Exception e) {
                // Any exception from callable reaches the consumer as a null result. A null
                // therefore means either a failure or a null answer.
                result = null;
            }
            final T finalResult = result;
            handler.post(() -> consumer.accept(finalResult));
        });
    }

    /**
     * Runs callable on executorService and waits up to timeoutMs for its result.
     */
    public static <T> T submit(ExecutorService executorService, Callable<T> callable, int timeoutMs) throws InterruptedException {
        Future<T> future = executorService.submit(callable);
        try {
            return future.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            // A failure inside callable surfaces as an unchecked RuntimeException that wraps the
            // original cause.
            throw new RuntimeException(e.getCause());
        } catch (TimeoutException e) {
            // A timeout is reported as an InterruptedException, so its type doesn't tell it apart
            // from a real interrupt.
            throw new InterruptedException("timeout");
        }
    }
}
