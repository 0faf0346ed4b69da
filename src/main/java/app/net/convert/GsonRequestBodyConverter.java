package app.net.convert;

import app.net.call.Converter;
import net.dalvebex.ApiConstants;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import h.b0;
import h.v;

import java.io.IOException;
import java.io.OutputStreamWriter;

public final class GsonRequestBodyConverter<T> implements Converter<T, b0> {
    public static final v mediaType = v.c(ApiConstants.JSON_MEDIA_TYPE);

    /**
     * gson only creates the JsonWriter, so its writer settings apply to the output.
     */
    public final Gson gson;
    public final TypeAdapter<T> adapter;

    public GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public b0 convert(T value) throws IOException {
        i.c_2 buffer = new i.c_2();
        OutputStreamWriter writer = new OutputStreamWriter(buffer.K(), ApiConstants.CHARSET);
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        // Closing the JsonWriter also closes and flushes the OutputStreamWriter, so this must come
        // before buffer.M() or buffered characters can be left out.
        jsonWriter.close();
        return b0.e(mediaType, buffer.M());
    }
}
