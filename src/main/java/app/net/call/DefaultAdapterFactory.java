/*
 * Supplies built-in converters chosen by the declared type. For requests, any type whose raw class
 * is b0 or a subclass gets an identity converter. For responses, exactly d0 gets either an
 * identity converter or a buffering one, depending on whether RawBody is among the annotations,
 * and exactly Void gets a converter that closes the body and yields null. Each converter is a
 * stateless singleton held in INSTANCE, and any other type yields null.
 */
package app.net.call;

import app.net.call.annotation.RawBody;

import h.b0;
import h.d0;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Built-in converters for request bodies ({@link b0}), response bodies ({@link d0}) and
 * {@link Void} responses.
 */
public final class DefaultAdapterFactory extends Converter.ConverterFactory {
    @Override
    public Converter<?, b0> requestBodyConverter(Type type,
                                                 Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Comparing the raw type with isAssignableFrom lets subclasses of b0 match too, unlike the
        // identity checks used for responses below.
        if (b0.class.isAssignableFrom(CallUtils.getRawType(type))) {
            return RequestBodyPassthrough.INSTANCE;
        }
        return null;
    }

    @Override
    public Converter<d0, ?> responseBodyConverter(Type type,
                                                  Annotation[] annotations, Retrofit retrofit) {
        // Identity check, so a subclass of d0 falls through to null; RawBody decides whether the
        // body is handed over as is or goes through bufferBody.
        if (type == d0.class) {
            return CallUtils.isAnnotationPresent(annotations, RawBody.class)
                    ? ResponseBodyPassthrough.INSTANCE
                    : BufferedResponseConverter.INSTANCE;
        }
        if (type == Void.class) {
            return VoidResponseConverter.INSTANCE;
        }
        return null;
    }

    /**
     * Passes objects through unchanged.
     */
    public static final class RequestBodyPassthrough implements Converter {
        public static final RequestBodyPassthrough INSTANCE = new RequestBodyPassthrough();

        /**
         * With the raw Converter type, convert takes Object, and a value that is not a b0 fails
         * here with ClassCastException.
         */
        @Override public b0 convert(Object value) {
            b0 requestBody = (b0) value;
            return passthrough(requestBody);
        }
        public b0 passthrough(b0 value) {
            return value;
        }
    }

    /**
     * Calls {@link Object#toString()} on the value.
     */
    public static final class ObjectToStringConverter implements Converter<Object, String> {
        public static final ObjectToStringConverter INSTANCE = new ObjectToStringConverter();

        @Override public String convert(Object value) {
            // A null value throws NullPointerException.
            return value.toString();
        }
    }

    /**
     * Does not buffer the body and passes the response straight to the caller.
     */
    public static final class ResponseBodyPassthrough implements Converter {
        public static final ResponseBodyPassthrough INSTANCE = new ResponseBodyPassthrough();

        @Override public d0 convert(Object value) {
            d0 responseBody = (d0) value;
            return passthrough(responseBody);
        }

        public d0 passthrough(d0 value) {
            return value;
        }
    }

    /**
     * Buffers the contents of the response body. Does not pass the original response to the caller.
     */
    public static final class BufferedResponseConverter implements Converter<d0, d0> {
        public static final BufferedResponseConverter INSTANCE = new BufferedResponseConverter();

        @Override public d0 convert(d0 in) {
            try {
                // Whatever bufferBody returns is handed back, and the input is closed in the
                // finally block even when buffering throws.
                return CallUtils.bufferBody(in);
            } finally {
                in.close();
            }
        }
    }

    public static final class VoidResponseConverter implements Converter<d0, Void> {
        public static final VoidResponseConverter INSTANCE = new VoidResponseConverter();

        @Override public Void convert(d0 value) {
            // Nothing of the body is read, so it is closed at once; the result is always null.
            value.close();
            return null;
        }
    }
}
