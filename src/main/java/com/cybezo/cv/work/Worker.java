/*
 * Base class for cancellable jobs. stop() only sets a synchronized flag, which doWork sees at its
 * next checkStopped call; that call throws WorkStoppedException. run swallows the exception, so a
 * stopped worker ends quietly. A worker runs either on its own thread through start2 or as a
 * Runnable handed to an executor.
 */
package com.cybezo.cv.work;

/**
 * 结合Executor使用，见 WorkExecutor
 */
public abstract class Worker implements Runnable {
    private boolean stopped = false;
    private Thread thread;
    public final void start2() {
        thread = new Thread(this);
        thread.start();
    }

    public final synchronized void stop() {
        stopped = true;
    }

    public final synchronized boolean isStopped() {
        return stopped;
    }

    public abstract void doWork();

    @Override
    public final void run() {
        try {
            doWork();
        } catch (WorkStoppedException e) {
            // stopped: nothing further to do
        }
    }

    protected void checkStopped() {
        if (isStopped()) {
            throw new WorkStoppedException(getClass().getSimpleName() + " Work has been stopped");
        }
    }

    public static class WorkStoppedException extends IllegalStateException {
        public WorkStoppedException() {
            super();
        }

        public WorkStoppedException(String s) {
            super(s);
        }

        public WorkStoppedException(String message, Throwable cause) {
            super(message, cause);
        }

        public WorkStoppedException(Throwable cause) {
            super(cause);
        }
    }
}
