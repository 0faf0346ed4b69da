/*
 * Returns the response body as a BinaryData whose bytes field holds the full content, read through
 * a WrappedResponseBody built around the original body.
 */
package com.qihoo.cloudisk.sdk.net.support.converter;

import java.io.IOException;

import okhttp3.ResponseBody;

import com.qihoo.cloudisk.sdk.net.http.WrappedResponseBody;
import com.qihoo.cloudisk.sdk.net.model.BinaryData;
import retrofit2.Converter;

public class ModelResponseConverter implements Converter<ResponseBody, BinaryData> {

    @Override
    public BinaryData convert(ResponseBody responseBody) throws IOException {
        WrappedResponseBody data = new WrappedResponseBody(responseBody);
        BinaryData binaryData = new BinaryData();
        binaryData.bytes = data.bytes();
        return binaryData;
    }
}
