/*
 * Picks Retrofit converters by declared type. For request bodies, a plain Class that is a
 * primitive or boxed boolean, byte, short, int, long or char, or a String, is sent as text, and
 * any other Class is serialized through a Gson adapter. For responses, String is read as text,
 * RawBytesHolder as raw bytes, and any other Class through Gson. Unlike the usual null for
 * declining, an unmatched type throws RuntimeException.
 */
package app.net.convert;

import app.common.network.RawBytesHolder;
import retrofit2.Converter;
import retrofit2.Retrofit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.lang.annotation.Annotation;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;

public final class GsonConverterFactory extends Converter.Factory {
    /**
     * Create an instance using a default {@link Gson} instance for conversion.
     */
    @SuppressWarnings("ConstantConditions")
    public static GsonConverterFactory createDefault() {
        return create(new Gson());
    }

    /**
     * Create an instance using {@code gson} for conversion.
     */
    @SuppressWarnings("ConstantConditions")
    public static GsonConverterFactory create(Gson gson) {
        return new GsonConverterFactory(gson);
    }

    public final Gson gson;

    public GsonConverterFactory(Gson gson) {
        // Failing here keeps a null Gson from surfacing later in the middle of a conversion.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                 Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Parameterized types such as List<Foo> are not Class instances, so they reach the throw
        // below.
        if (type instanceof Class) {
            if (isScalar((Class<?>) type)) {
                return new ScalarRequestBodyConverter();
            }
            // The adapter is looked up once here and reused for every value this converter writes.
            TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
            return new GsonRequestBodyConverter<>(gson, adapter);
        }
        throw new RuntimeException("Can not find request converter for " + type);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                  Annotation[] annotations, Retrofit retrofit) {
        if (type instanceof Class) {
            // Checked before Gson, so a String response is returned as raw text rather than parsed
            // as a JSON string literal.
            if (type == String.class) {
                return new ScalarResponseBodyConverter();
            } else if (type == RawBytesHolder.class) { //原始返回
                return new RawResponseConverter();
            }
            // Example: a Class Foo skips both branches above and gets a Gson adapter for Foo,
            // wrapped with the type so envelope handling can inspect it.
            TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
            return new GsonResponseBodyConverter<>(type, gson, adapter);
        } else if (type instanceof GenericArrayType) {
            GenericArrayType genealogyType = (GenericArrayType) type;
            // Only a GenericArrayType whose component is exactly byte.class reaches
            // ByteArrayConverter; any other generic array falls through to the throw.
            if (genealogyType.getGenericComponentType() == byte.class) { //原始返回
                return new ByteArrayConverter();
            }
        }
        throw new RuntimeException("Can not find response converter for " + type);
    }

     //是否是简单类型
    public final boolean isScalar(Class<?> cls) {
        // Float, Double and their primitives are absent, so a float parameter is serialized by
        // Gson, not sent through the scalar converter.
        return cls == Boolean.TYPE ||
                cls == Boolean.class ||
                cls == Byte.TYPE ||
                cls == Byte.class ||
                cls == Short.TYPE ||
                cls == Short.class ||
                cls == Integer.TYPE ||
                cls == Integer.class ||
                cls == Long.TYPE ||
                cls == Long.class ||
                cls == Character.TYPE ||
                cls == Character.class ||
                cls == String.class;
    }
}
