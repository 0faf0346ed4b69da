/*
 * Retrofit response converter that returns the whole response body as a byte array, read fully
 * into memory.
 */
package com.qihoo.cloudisk.sdk.net.support.converter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class BytesResponseConverter implements Converter<ResponseBody, byte[]> {

    @Override
    public byte[] convert(ResponseBody responseBody) throws IOException {
        return responseBody.bytes();
    }
}
