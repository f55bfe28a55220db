package com.talnoro.gotno.jdbc.fsm;

import com.talnoro.gotno.jdbc.DriverConstants;
import com.zaldarex.jdbc.config.DriverConfigurationFactory;
import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class Scheduler {
    private static final Logger log = LoggerFactory.getLogger(Scheduler.class.getName());

    private static final long STAY_ALIVE_DELAY = 60;
    private static final int DEFAULT_CAPACITY = 100;

    /**
     * Read without a lock while schedule adds other groups; writes take queueCreationLock or the
     * write lock, so a Worker cannot remove a queue while schedule is adding to it.
     */
    private final Map<String, BlockingQueue<Callable<?>>> queues = new ConcurrentHashMap<String, BlockingQueue<Callable<?>>>();

    private final ExecutorService service = Executors.newCachedThreadPool();

    private final Lock queueCreationLock = new ReentrantLock();
    private final ReadWriteLock workCreationLock = new ReentrantReadWriteLock();

    /**
     * Tasks in one group run one at a time, in order, on a single Worker; different groups run in
     * parallel. The returned Future is completed when the Worker runs the task. Returns null when
     * the queue is full.
     */
    public <T> Future<T> schedule(final String group, final Callable<T> callable) throws RejectedExecutionException {
        final FutureTask<T> future = new FutureTask<T>(callable);
        // The Worker runs the future; get() passes a failure on to the Worker's log.
        final Callable<T> task = new Callable<T>() {
            public T call() throws Exception {
                future.run();
                return future.get();
            }
        };
        workCreationLock.readLock().lock();
        try {
            BlockingQueue<Callable<?>> queue = queues.get(group);
            // Double-checked creation: the second lookup under queueCreationLock stops two threads
            // from both making a queue and a Worker for the same group.
            if (queue == null) {
                queueCreationLock.lock();
                try {
                    queue = queues.get(group);
                    if (queue == null) {
                        queue = new LinkedBlockingQueue<Callable<?>>(DEFAULT_CAPACITY);
                        queues.put(group, queue);
                        // The first task is added before the Worker starts, so the new queue is
                        // never empty when its Worker begins polling.
                        queue.add(task);
                        service.submit(new Worker(queue, group));
                        return future;
                    }
                }
                finally {
                    queueCreationLock.unlock();
                }
            }
            // offer does not block: once DEFAULT_CAPACITY (100) tasks are waiting, the task is
            // dropped and the error below is reported.
            if (queue.offer(task)) {
                return future;
            }
        }
        finally {
            workCreationLock.readLock().unlock();
        }

        final String message = "The Green Hat JDBC" +
                " driver is not able to learn quickly enough to keep up with the application. " +
                "The simulation database may be incomplete.";

        log.log(Level.ERROR, message);
        DriverConfigurationFactory.getAgent().log(group, DriverConstants.LOG_ERROR_TYPE, message, null, null, null);

        return null;
    }

    /**
     * Polls every 25 ms until the queue is empty or the waiting thread is interrupted; a task
     * already taken off the queue may still be running when this returns.
     */
    public void waitForQueue(final String group) {
        final BlockingQueue<Callable<?>> queue = queues.get(group);
        if (queue != null) {
            while (!queue.isEmpty()) {
                try {
                    Thread.sleep(25);
                }
                catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private class Worker implements Runnable {
        private final BlockingQueue<Callable<?>> queue;
        private final String group;

        private Worker(BlockingQueue<Callable<?>> queue, String group) {
            this.queue = queue;
            this.group = group;
        }

        /**
         * @see java.lang.Runnable#run()
         */
        public void run() {
            Callable<?> next;
            while (true) {
                try {
                    // A Worker idles for up to STAY_ALIVE_DELAY (60) seconds before trying to
                    // exit.
                    next = queue.poll(STAY_ALIVE_DELAY, TimeUnit.SECONDS);
                    if (next == null) {
                        // Before dying, try to remove the queue. Have the write
                        // lock to prevent new work being enqueued.
                        workCreationLock.writeLock().lock();
                        try {
                            // Work may have been queued between the poll timing out and the write
                            // lock being taken; in that case the Worker keeps running instead of
                            // leaving those tasks without a consumer.
                            if (!queue.isEmpty()) {
                                continue;
                            }
                            // After removal, the next schedule call for this group creates a new
                            // queue and a new Worker.
                            queues.remove(group);
                        }
                        finally {
                            workCreationLock.writeLock().unlock();
                        }
                        return;
                    }
                    try {
                        next.call();
                    }
                    catch (Throwable e) {
                        log.log(Level.ERROR, e, "Task threw an exception");
                    }
                }
                catch (InterruptedException e) {
                    // Pass
                }
            }
        }
    }
}
