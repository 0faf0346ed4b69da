/*
 * Returns the entire response body as one String decoded by OkHttp's ResponseBody.string.
 */
package app.net.convert;

import retrofit2.Converter;

import okhttp3.ResponseBody;

import java.io.IOException;

public class ScalarResponseBodyConverter implements Converter<ResponseBody, String> {
    @Override
    public String convert(ResponseBody value) throws IOException {
        return value.string();
    }
}
