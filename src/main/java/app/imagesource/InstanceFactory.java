/*
 * Builds each object by reflection through the stored class's newInstance, so that class needs an
 * accessible no-argument constructor.
 */
package app.imagesource;

public class InstanceFactory<T> implements Factory<T> {
    public Class<? extends T> type;

    public InstanceFactory(Class<? extends T> type) {
        this.type = type;
    }

    @Override
    public T create() throws IllegalAccessException, InstantiationException {
        return type.newInstance();
    }
}
