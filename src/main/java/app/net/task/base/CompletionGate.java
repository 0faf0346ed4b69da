/*
 * Lets one thread block until another signals that a result has arrived. markPending arms the
 * gate, await blocks while it is armed, and release disarms it, records completion and wakes all
 * waiters.
 */
package app.net.task.base;

/**
 * 实现一个等待/通知机制的类
 */
public class CompletionGate {
    public boolean pending = false;
    public boolean done;

    public synchronized void await() {
        while (pending) {
            try {
                wait();
            } catch (InterruptedException e) {
                // ignore
            }
        }
    }

    public synchronized void release() {
        pending = false;
        done = true;
        notifyAll();
    }

    public synchronized boolean isDone() {
        return done;
    }

    public synchronized void markPending() {
        pending = true;
    }
}
