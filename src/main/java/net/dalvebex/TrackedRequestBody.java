package net.dalvebex;

import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;

import h.b0;
import h.v;

import i.h_2;
import i.n;
import i.t;

import java.io.FileNotFoundException;

/**
 * 主要用于在流量统计统计中对请求内容和输入进行统计更新
 */
public class TrackedRequestBody extends b0 implements TrafficTracked {
    public b0 delegate;

    public i.d_2 bufferedSink;

    public TrackedRequestBody(b0 delegate) {
        this.delegate = delegate;
    }

    @Override
    public long a() throws FileNotFoundException {
        return delegate.a();
    }

    @Override
    public v b() {
        return delegate.b();
    }


    @Override
    public void h(i.d_2 sink) throws FileNotFoundException {
        // The counting sink is built from the first sink passed in and reused on later calls.
        if (bufferedSink == null)
            synchronized (this) {
                if (bufferedSink == null) {
                    bufferedSink = n.c(wrapSinkWithCounter(sink));
                }
            }

        delegate.h(bufferedSink);
        // The flush pushes buffered bytes through the counting wrapper before this method returns.
        bufferedSink.flush();
    }

    public final t wrapSinkWithCounter(t delegate) {
        return new h_2(delegate) {
            @Override
            public void r(i.c_2 source, long byteCount) {
                // byteCount is counted only after the write returns. A write that throws adds
                // nothing.
                super.r(source, byteCount);
                NetworkMonitor.uploadMonitor().addBytes(byteCount);
            }

            @Override
            public void close() {
                        // Closing the wrapped sink removes the enclosing body from the registry.
                        super.close();
                        TrackedRegistry.unregister(TrackedRequestBody.this);

                    }
        };
    }
}
