/*
 * Returns the response body as a String, read fully and decoded with the body's charset.
 */
package com.qihoo.cloudisk.sdk.net.support.converter;

import retrofit2.Converter;

import java.io.IOException;

import okhttp3.ResponseBody;

public class StringResponseBodyConverter implements Converter<ResponseBody, String> {

    @Override
    public String convert(ResponseBody responseBody) throws IOException {
        return responseBody.string();
    }
}
