package app.net.convert;

import app.net.call.Converter;
import net.dalvebex.ApiConstants;

import h.b0;
import h.v;

public class ScalarRequestBodyConverter<T> implements Converter<T, b0> {

    public static final v mediaType = v.c(ApiConstants.SCALAR_MEDIA_TYPE);

    @Override
    public b0 convert(T value) {
        // A null value becomes an empty body; any other value is sent as its toString text.
        return b0.d(mediaType, value != null ? value + "" : "");
    }
}
