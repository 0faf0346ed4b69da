/*
 * Supplies a value on demand; get may fail with reflective instantiation errors.
 */
package com.cybezo.cv.view.imgdecoder.provider;

public interface Provider<T> {
    T get() throws IllegalAccessException, InstantiationException;
}
