/*
 * Declares a one-way conversion from F to T, plus an abstract factory with three lookups: a value
 * to b0, a d0 to any result, and a value to String.
 */
package app.net.call;

import h.b0;
import h.d0;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public interface Converter<F, T> {

    T convert(F value) throws IOException;

    /**
     * Every lookup returns null unless overridden, so a subclass implements only the directions it
     * supports, and null means this factory declines the type.
     */
    abstract class ConverterFactory {

        public Converter<?, b0> requestBodyConverter(Type type,
                                                     Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
            return null;
        }

        public Converter<d0, ?> responseBodyConverter(Type type,
                                                      Annotation[] annotations, Retrofit retrofit) {
            return null;
        }

        /**
         * Returns a {@link Converter} from {@code type} to {@link String}, or {@code null} if this
         * factory cannot produce one.
         */
        public Converter<?, String> stringConverter(Type type,
                                                    Annotation[] annotations, Retrofit retrofit) {
            return null;
        }
    }
}
