/*
 * Serializes a value to JSON with the stored Gson adapter into an in-memory okio buffer, encoding
 * characters with ApiConstants.CHARSET, and wraps the resulting bytes in a RequestBody labeled
 * with the JSON media type.
 */
package app.net.convert;

import retrofit2.Converter;
import net.dalvebex.ApiConstants;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.io.IOException;
import java.io.OutputStreamWriter;

public final class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    /**
     * Parsed once when the class loads and shared by every instance.
     */
    public static final MediaType mediaType = MediaType.parse(ApiConstants.JSON_MEDIA_TYPE);

    public final Gson gson;
    public final TypeAdapter<T> adapter;

    public GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        okio.Buffer buffer = new okio.Buffer();
        OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), ApiConstants.CHARSET);
        // newJsonWriter applies the Gson instance's settings, such as null serialization and HTML
        // escaping, to this writer.
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        // Closing the JsonWriter also closes and flushes the OutputStreamWriter, so this must come
        // before buffer.readByteString() or buffered characters can be left out.
        jsonWriter.close();
        // readByteString drains the buffer, which is why each convert call creates its own.
        return RequestBody.create(mediaType, buffer.readByteString());
    }
}
