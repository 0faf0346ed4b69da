package app.net.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Sits between a service interface and the retrofit instance behind it: every call is passed on
 * to the target, and an exception thrown by the target reaches the caller unwrapped.
 */
public class ServiceInvocationHandler implements InvocationHandler {
    public final Object target;

    public ServiceInvocationHandler(Object target) {
        this.target = target;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
