/*
 * Runs workers on two fixed threads. Each submit first drops every worker still waiting in the
 * queue, so only the newest pending job survives; dropped workers never run.
 */
package com.cybezo.cv.work;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WorkExecutor {
    private LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private ExecutorService executor = new ThreadPoolExecutor(2, 2,
            0L, TimeUnit.MILLISECONDS, queue);

    public void submit(Worker worker) {
        queue.clear();
        executor.submit(worker);
    }
}
