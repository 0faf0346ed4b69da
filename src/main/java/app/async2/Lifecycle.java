/*
 * Destroy-flag and teardown contract that AsyncProxy implements.
 */
package app.async2;

public interface Lifecycle {
    boolean isDestroyed();
    void markDestroyed();
    void release();
}
