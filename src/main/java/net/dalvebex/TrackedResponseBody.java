/*
 * Wraps an OkHttp response body and counts every byte read from it toward the download monitor. It
 * registers itself with TrackedRegistry when constructed and unregisters on close.
 */
package net.dalvebex;

import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import java.io.IOException;

/**
 * 主要用于在流量统计统计中对响应内容和输入进行统计更新
 */
public class TrackedResponseBody extends ResponseBody implements TrafficTracked {
    public final ResponseBody delegate;


    public BufferedSource bufferedSource;

    public TrackedResponseBody(ResponseBody body) {
        delegate = body;
        TrackedRegistry.register(this);
    }

    public final Source wrapSourceWithCounter(Source source) {
        return new ForwardingSource(source) {
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long read = super.read(sink, byteCount);
                // read returns -1 at the end of the stream, so only positive counts are added to
                // the monitor.
                if (read > 0)
                    NetworkMonitor.downloadMonitor().addBytes(read);
                return read;
            }
        };
    }


    @Override
    public void close() {
        // ResponseBody.close closes source(), which builds the counting source first if nothing
        // has been read yet.
        super.close();
        TrackedRegistry.unregister(this);
    }

    @Override
    public long contentLength() {
        return delegate.contentLength();
    }


    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public BufferedSource source() {
        // Double-checked lazy creation gives every caller the same counting source, so
        // delegate.source() is wrapped only once and no byte is counted twice.
        if (bufferedSource == null) {
            synchronized (this) {
                if (bufferedSource == null)
                    bufferedSource = Okio.buffer(wrapSourceWithCounter(delegate.source()));
            }
        }
        return bufferedSource;
    }


}
