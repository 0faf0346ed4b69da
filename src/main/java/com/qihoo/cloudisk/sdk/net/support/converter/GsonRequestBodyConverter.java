/*
 * Serializes a request object to a UTF-8 JSON body with the given Gson adapter and the JSON media
 * type. convert is the raw Converter entry point and casts its argument to T unchecked.
 */
package com.qihoo.cloudisk.sdk.net.support.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;
import com.qihoo.cloudisk.sdk.net.traffic.MediaTypes;
import retrofit2.Converter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;

final class GsonRequestBodyConverter<T> implements Converter {
    
    private static final MediaType mediaType = MediaType.parse(MediaTypes.JSON);

    @Override
    public Object convert(Object value) throws IOException {
        return convertBody((T) value);
    }

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    public RequestBody convertBody(T value) throws IOException {
        Buffer buffer = new Buffer();
        Writer writer = new OutputStreamWriter(buffer.outputStream(), MediaTypes.UTF8);
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        // Closing flushes the OutputStreamWriter into the buffer; reading the buffer first would
        // lose any characters the writer still holds.
        jsonWriter.close();
        return RequestBody.create(mediaType, buffer.readByteString());
    }
}
