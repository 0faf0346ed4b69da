/*
 * Reads the entire response body into memory with OkHttp's ResponseBody.bytes.
 */
package app.net.convert;

import retrofit2.Converter;

import okhttp3.ResponseBody;

import java.io.IOException;

public class ByteArrayConverter implements Converter<ResponseBody, byte[]> {
    @Override
    public byte[] convert(ResponseBody value) throws IOException {
        return value.bytes();
    }
}
