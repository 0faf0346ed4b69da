/*
 * Holds a volatile destroyed flag that, once set by markDestroyed, isDestroyed reports to any
 * thread.
 */
package app.async2;

/**
 * 带销毁标记的基类
 */
public abstract class Disposable<T> {

    public volatile boolean destroyed = false;

    public boolean isDestroyed() {
        return this.destroyed;
    }

    public void markDestroyed() {
        this.destroyed = true;
    }
}
