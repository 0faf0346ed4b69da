/*
 * Packs the method, URL, media type and bytes into a multipart form part, with method as the field
 * name and url as the filename, and keeps the tracked body in requestBody.
 */
package app.task.net;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import net.dalvebex.TrackedRequestBody;

public class RequestHolder {
    
    public String method;
    public String url;
    public String mediaType;
    public byte[] content;
    
    public TrackedRequestBody requestBody;
    
    public MultipartBody.Part buildRequest(){
        requestBody = new TrackedRequestBody (RequestBody.create(MediaType.parse(mediaType), content))  ;
        return MultipartBody.Part.createFormData(method, url, requestBody);
    }
}
