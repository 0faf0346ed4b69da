/*
 * Writes java.util.logging records to rotating files through a bounded queue that one background
 * daemon thread drains, so a publishing thread usually only enqueues. publish filters by level and
 * starts the worker lazily. It writes on the calling thread when the queue stays full or the
 * worker is gone. run hands queued records to the FileHandler superclass until it is interrupted.
 * close interrupts the worker, drains what is left, waits for the worker, drains again and then
 * closes the file.
 */
package com.qihoo.cloudisk.utils.log;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * 文件异步输出
 */
class AsyncFileHandler extends FileHandler implements Runnable {

    private static final int OFF_LEVEL = Level.OFF.intValue();

    /**
     * Holds at most 5000 pending records; when it is full, publish writes synchronously instead of
     * blocking indefinitely.
     */
    private final BlockingQueue<LogRecord> queue =
            new ArrayBlockingQueue<LogRecord>(5000);

    /**
     * Volatile so that the unlocked read in ensureWorker sees a worker started by another thread.
     * It stays null until the first record passes the level check.
     */
    private volatile Thread workerThread;


    public AsyncFileHandler() throws IOException {
        super();
    }

    public AsyncFileHandler(String path, int limit, int count, boolean append) throws IOException {
        super(path, limit, count, append);
    }


    @Override
    public void publish(LogRecord record) {
        // A record passes only if its level is at least the handler's level and the handler is not
        // OFF; with level INFO (800), a FINE (500) record is dropped.
        int levelValue = getLevel().intValue();
        if (record.getLevel().intValue() < levelValue
                || levelValue == OFF_LEVEL) {
            return;
        }

        final Thread activeWorker = ensureWorker();
        // resolve the caller info on the publishing thread before the record is queued
        record.getSourceMethodName();
        // Clears the caller's interrupt flag so the timed offer does not throw at once; the
        // finally block sets the flag again.
        boolean interrupted = Thread.interrupted();
        try {
            while (true) {
                try {
                    // Waits up to 10 ms for space before falling back.
                    final boolean enqueued = queue.offer(record, 10, TimeUnit.MILLISECONDS);
                    // With a live worker the record is done once it is queued; a full queue makes
                    // this thread write it synchronously.
                    if (activeWorker != null && activeWorker.isAlive()) {
                        if (enqueued || publishFallback(record)) {
                            break;
                        }
                        continue;
                    }

                    // With no live worker, the record is taken back out of the queue and written
                    // here. If remove fails, a drain already wrote the record, and writing it
                    // again would duplicate it.
                    if (enqueued && !queue.remove(record)) {
                        break;
                    }

                    publishDirect(record);
                    break;

                } catch (InterruptedException e) {
                    // Remembers the interrupt and retries the offer instead of dropping the
                    // record.
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    //队列已满时直接通过FileHandler.publish处理
    private boolean publishFallback(LogRecord record) {
        super.publish(record);
        return true;
    }

    private void publishDirect(LogRecord record) {
        super.publish(record);
    }

    @Override
    public void close() {
        try {
            final Thread activeWorker = this.workerThread;
            // The interrupt makes run drain and exit. Draining here, and again after join, catches
            // records queued while the worker was stopping, and finally closes the file even if
            // this thread is interrupted while waiting.
            if (activeWorker != null) {
                activeWorker.interrupt();
                drainQueue();
                activeWorker.join();
                drainQueue();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            super.close();
        }
    }

    /**
     * Writes every queued record on the current thread until poll finds the queue empty.
     */
    private void drainQueue() {
        while (true) {
            LogRecord record = queue.poll();
            if (record != null)
                publishDirect(record);
            else
                break;
        }
    }

    /**
     * 异步接口实现
     */
    @Override
    public void run() {
        try {
            final BlockingQueue<LogRecord> activeQueue = queue;
            while (true) {
                // take blocks until a record arrives, and only an interrupt ends the loop.
                super.publish(activeQueue.take());
            }
        } catch (InterruptedException e) {
            // Flushes whatever is still queued before exiting, then restores the interrupt flag.
            drainQueue();
            Thread.currentThread().interrupt();
        }
    }

    private Thread ensureWorker() {
        final Thread worker = workerThread;
        // Reads the volatile field without locking; only a null result goes to the synchronized
        // start.
        return worker != null ? worker : startWorker();
    }

    private synchronized Thread startWorker() {
        // Checked again under the lock, so concurrent first publishers start a single worker.
        if (workerThread == null) {
            workerThread = Executors.defaultThreadFactory().newThread(this);
            // A daemon thread does not keep the process alive.
            workerThread.setDaemon(true);
            workerThread.setContextClassLoader(getClass().getClassLoader());
            workerThread.start();
        }
        return workerThread;
    }
}
