/*
 * Wraps an OkHttp request body so that every byte it writes is added to the upload monitor. Length
 * and type come from the wrapped body, and writeTo routes its output through a counting sink
 * before the bytes reach the real sink.
 */
package net.dalvebex;

import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import java.io.IOException;

/**
 * 主要用于在流量统计统计中对请求内容和输入进行统计更新
 */
public class TrackedRequestBody extends RequestBody implements TrafficTracked {
    public RequestBody delegate;

    public TrackedRequestBody(RequestBody delegate) {
        this.delegate = delegate;
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }


    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The counting sink is built from the sink passed in on each call.
        BufferedSink counted = Okio.buffer(wrapSinkWithCounter(sink));

        delegate.writeTo(counted);
        // The flush pushes bytes still held in the Okio buffer through the counter to the real
        // sink; without it, the tail of the body would be neither sent nor counted.
        counted.flush();
    }

    public final Sink wrapSinkWithCounter(Sink delegate) {
        return new ForwardingSink(delegate) {
            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                NetworkMonitor.uploadMonitor().addBytes(byteCount);
            }

            @Override
            public void close() throws IOException {
                        super.close();
                        // Closing the counting sink removes this body from TrackedRegistry.
                        TrackedRegistry.unregister(TrackedRequestBody.this);

                    }
        };
    }
}
