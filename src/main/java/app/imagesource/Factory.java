/*
 * Creates instances on demand, passing reflective creation failures to the caller.
 */
package app.imagesource;

public interface Factory<T> {
    T create() throws IllegalAccessException, InstantiationException;
}
