package com.qihoo.cloudisk.utils;

/**
 * Runnable that carries one piece of data, set in the constructor, for run() to use.
 */
public abstract class DataRunnable implements Runnable {
    private final Object data;

    public DataRunnable(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
