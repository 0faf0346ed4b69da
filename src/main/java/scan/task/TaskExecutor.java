package scan.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs at most two tasks at once.
 */
public class TaskExecutor {
    public ExecutorService executor;
    public LinkedBlockingQueue<Runnable> queue;

    public TaskExecutor() {
        queue = new LinkedBlockingQueue<>();
        // The queue is unbounded, so submit never rejects. Clearing it only discards waiting
        // tasks; running ones continue.
        executor = new ThreadPoolExecutor(2, 2, 0, TimeUnit.MILLISECONDS, queue);
    }

    public void submitTask(StoppableTask task) {
        // drop tasks still waiting so that only the newest one is queued
        queue.clear();
        executor.submit(task);
    }
}
