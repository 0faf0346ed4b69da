/*
 * Base for work that runs on its own thread and can be stopped cooperatively. requestStop sets a
 * flag under the object's lock. doWork calls checkStopped at chosen points, and checkStopped
 * throws StoppedException once the flag is set; run swallows that exception. Each startTask call
 * creates and starts a new thread.
 */
package scan.task;

public abstract class StoppableTask implements Runnable {
    public boolean stopped = false;
    public Thread thread;

    public void checkStopped() {
        if (isStopped()) {
            throw new StoppedException(getClass().getSimpleName() + " Work has been stopped");
        }
    }

    public abstract void doWork();

    public final synchronized boolean isStopped() {
        return stopped;
    }

    public final void startTask() {
        thread = new Thread(this);
        thread.start();
    }

    public final synchronized void requestStop() {
        stopped = true;
    }

    @Override
    public final void run() {
        try {
            doWork();
        } catch (StoppedException e) {
            // Work unwound after requestStop; nothing further to do.
        }
    }

    public static class StoppedException extends IllegalStateException {
        public StoppedException(String detailMessage) {
            super(detailMessage);
        }
    }
}
