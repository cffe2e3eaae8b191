/*
 * Pushes 100 tasks from four producer threads through a SerialExecutor backed by a four-thread
 * pool. The test checks that the tasks run in the order they were queued, never overlap, and keep
 * running after one of them throws.
 */
package app.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SerialExecutorTest {

    @Test
    public void tasksFromSeveralThreadsRunOneAtATimeInQueuedOrder() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        SerialExecutor serial = new SerialExecutor(pool);
        List<Integer> queued = new ArrayList<>();
        List<Integer> ran = Collections.synchronizedList(new ArrayList<>());
        AtomicInteger running = new AtomicInteger();
        AtomicInteger mostAtOnce = new AtomicInteger();
        CountDownLatch done = new CountDownLatch(100);
        Thread[] producers = new Thread[4];
        for (int p = 0; p < producers.length; p++) {
            final int producer = p;
            producers[p] = new Thread(() -> {
                for (int i = 0; i < 25; i++) {
                    // Ids are unique across producers: for example, producer 1's second task is
                    // 101, the one that throws.
                    final int id = producer * 100 + i;
                    // Recording the id and calling execute under one lock makes queued match the
                    // true submission order across all producers.
                    synchronized (queued) {
                        queued.add(id);
                        serial.execute(() -> {
                            mostAtOnce.accumulateAndGet(running.incrementAndGet(), Math::max);
                            ran.add(id);
                            running.decrementAndGet();
                            // The latch is counted down before the throw, so the failing task
                            // still counts toward the 100.
                            done.countDown();
                            if (id == 101) {
                                throw new IllegalStateException("task " + id + " fails");
                            }
                        });
                    }
                }
            });
            producers[p].start();
        }
        for (Thread producer : producers) {
            producer.join();
        }
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Equality with queued shows that the tasks ran in submission order and that the exception
        // from task 101 didn't stop later tasks.
        assertEquals(queued, ran);
        // A peak of 1 shows that no two tasks overlapped, even with four pool threads available.
        assertEquals(1, mostAtOnce.get());
        pool.shutdown();
    }
}
