/*
 * Minimal presenter lifecycle with a start and a destroy call.
 */
package com.qihoo.cloudisk.mvp;

public interface Presenter {
    void start();
    void destroy();
}
