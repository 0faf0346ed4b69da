package app.net.call;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public interface Converter<F, T> extends retrofit2.Converter<F, T> {

    /**
     * May throw IOException when reading or parsing fails.
     */
    @Override
    T convert(F value) throws IOException;

    /**
     * Each method returns null by default, meaning this factory offers no converter of that kind.
     * Subclasses override only the kinds they support.
     */
    abstract class ConverterFactory extends retrofit2.Converter.Factory {

        public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                     Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
            return null;
        }

        public Converter<ResponseBody, ?> responseBodyConverter(Type type,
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
