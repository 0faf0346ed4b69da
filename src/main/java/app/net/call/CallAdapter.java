package app.net.call;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public interface CallAdapter<R, T> {

    /**
     * The type converted from the response body. For example, User for a Call<User> return type.
     */
    Type responseType();

    /**
     * Returns an instance of {@code T} which delegates to {@code call}.
     */
    T adapt(Call<R> call);

    /**
     * Creates {@link CallAdapter} instances based on the return type of service interface methods.
     */
    abstract class CallAdapterFactory {

        /**
         * Returns null when returnType is not supported; both factories shown here return null for
         * non-Call types.
         */
        public abstract CallAdapter<?, ?> get(Type returnType, Annotation[] annotations,
                                              Retrofit retrofit);

        public static Type getParameterUpperBound(int index, ParameterizedType type) {
            return CallUtils.getParameterUpperBound(index, type);
        }

        public static Class<?> getRawType(Type type) {
            return CallUtils.getRawType(type);
        }
    }
}
