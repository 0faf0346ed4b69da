/*
 * Builds a plain-text request body from a value's string form.
 */
package com.qihoo.cloudisk.sdk.net.support.converter;

import com.qihoo.cloudisk.sdk.net.traffic.MediaTypes;
import retrofit2.Converter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class StringRequestBodyConverter<T> implements Converter {

    private static final MediaType mediaType =  MediaType.parse(MediaTypes.PLAIN_TEXT);
    @Override
    public Object convert(Object value) {
        return convertBody((T) value);
    }

    public RequestBody convertBody(T value) {
        // Null becomes an empty body; other values use their toString form, so 42 becomes "42".
        return RequestBody.create(mediaType, (value != null ? "" + value : ""));
    }
}
