/*
 * Sends a value's toString text, or an empty body when the value is null, typed with the scalar
 * media type parsed once at class load.
 */
package app.net.convert;

import retrofit2.Converter;
import net.dalvebex.ApiConstants;

import okhttp3.RequestBody;
import okhttp3.MediaType;

public class ScalarRequestBodyConverter<T> implements Converter<T, RequestBody> {

    public static final MediaType mediaType = MediaType.parse(ApiConstants.SCALAR_MEDIA_TYPE);

    @Override
    public RequestBody convert(T value) {
        return RequestBody.create(mediaType, value != null ? value + "" : "");
    }
}
