/*
 * Runnable carrying one public Object value, given at construction, for subclasses' run().
 */
package app.common.util;

public abstract class ValueRunnable implements Runnable {

    public Object value;

    public ValueRunnable(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
