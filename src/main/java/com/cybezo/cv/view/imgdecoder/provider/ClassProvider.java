/*
 * Creates a fresh instance of the given class on every get call by reflectively invoking its
 * no-argument constructor.
 */
package com.cybezo.cv.view.imgdecoder.provider;

public class ClassProvider<T> implements Provider<T> {
    private Class<? extends T> clazz;

    public ClassProvider(Class<? extends T> clazz) {
        this.clazz = clazz;
    }
    @Override
    public T get() throws IllegalAccessException, InstantiationException {
        return clazz.newInstance();
    }
}
