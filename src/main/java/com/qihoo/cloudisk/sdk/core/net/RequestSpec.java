package com.qihoo.cloudisk.sdk.core.net;

import net.dalvebex.TrackedRequestBody;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Describes one multipart form part with in-memory content
 */
public class RequestSpec {

    public String contentType;
    public String formName;
    public String fileName;
    public byte[] content;
    private TrackedRequestBody body;

    /**
     * Each call wraps the content in a new TrackedRequestBody and keeps only the latest one in
     * body.
     */
    public MultipartBody.Part buildPart() {
        MediaType mediaType = MediaType.parse(contentType);
        RequestBody requestBody = RequestBody.create(mediaType, content);
        body = new TrackedRequestBody(requestBody);
        return MultipartBody.Part.createFormData(formName, fileName, body);
    }

}
