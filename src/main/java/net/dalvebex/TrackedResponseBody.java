package net.dalvebex;

import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;

import h.d0;
import h.v;

import i.i_2;
import i.n;
import i.u;

/**
 * 主要用于在流量统计统计中对响应内容和输入进行统计更新
 */
public class TrackedResponseBody extends d0 implements TrafficTracked {
    public final d0 delegate;


    public i.e_2 bufferedSource;

    /**
     * The body registers itself on construction and stays in the registry until close() completes.
     */
    public TrackedResponseBody(d0 body) {
        delegate = body;
        TrackedRegistry.register(this);
    }

    public final u wrapSourceWithCounter(u source) {
        return new i_2(source) {
            @Override
            public long b(i.c_2 sink, long byteCount) {
                long read = super.b(sink, byteCount);
                // Only positive results go to the download counter. Zero and negative returns
                // leave it unchanged.
                if (read > 0)
                    NetworkMonitor.downloadMonitor().addBytes(read);
                return read;
            }
        };
    }


    @Override
    public void close() {
        // super.close() runs first, so if it throws, this instance stays registered.
        super.close();
        TrackedRegistry.unregister(this);
    }

    @Override
    public long contentLength() {
        return delegate.contentLength();
    }


    @Override
    public v contentType() {
        return delegate.contentType();
    }

    @Override
    public i.e_2 source() {
        // The wrapper is built once and reused, so every read through source() is counted by the
        // same wrapper.
        if (bufferedSource == null) {
            synchronized (this) {
                if (bufferedSource == null)
                    bufferedSource = n.d(wrapSourceWithCounter(delegate.source()));
            }
        }
        return bufferedSource;
    }


}
