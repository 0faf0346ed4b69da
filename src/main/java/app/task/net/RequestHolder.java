package app.task.net;

import h.b0;
import h.v;
import h.w;

import net.dalvebex.TrackedRequestBody;

public class RequestHolder {
    
    public String method;
    public String url;
    public String mediaType;
    public byte[] content;
    
    public TrackedRequestBody requestBody;
    
    /**
     * Each call wraps content in a new tracked body and replaces requestBody with it.
     */
    public w.b_2   buildRequest(){
        requestBody = new TrackedRequestBody (b0.f(v.c(mediaType), content))  ;
        return w.b_2.b(method, url, requestBody);
    }
}
