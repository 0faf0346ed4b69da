/*
 * Wraps a base adapter as a header/footer adapter. When the wrapped adapter is non-null, it
 * registers a RecyclerView.c observer on it. Each callback first runs the superclass version, then
 * calls a method on this wrapper with the start positions moved by getHeaderCount(). This way,
 * indexes in the inner list map to the outer rows that sit after the headers. Item counts and
 * payloads pass through unchanged.
 */
package com.qihoo.cloudisk.function.recent.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.qihoo.cloudisk.widget.recycler.BaseRecyclerAdapter;
import com.qihoo.cloudisk.widget.recycler.HeaderFooterAdapter;

public class RecentOffsetAdapter<T> extends HeaderFooterAdapter<T> {
    public RecentOffsetAdapter(Context context, BaseRecyclerAdapter<T> adapter) {
        super(context, adapter);

        // A null inner adapter gets no observer, so none of its changes reach this wrapper.
        if (adapter != null) {
            // Forwards changes of the wrapped adapter, shifted past the headers
            adapter.a(new RecyclerView.c() {
                @Override
                public void a() {
                    super.a();
                    // This callback has no positions, so it is forwarded without any offset.
                    RecentOffsetAdapter.this.g();
                }

                @Override
                public void a(int positionStart, int itemCount) {
                    super.a(positionStart, itemCount);
                    // getHeaderCount() is read on every callback, so later header changes are
                    // reflected. Example: with 2 headers, start 0 and count 3 are forwarded as
                    // start 2 and count 3.
                    RecentOffsetAdapter.this.a(positionStart + getHeaderCount(), itemCount);
                }

                @Override
                public void a(int positionStart, int itemCount, Object payload) {
                    super.a(positionStart, itemCount, payload);
                    // Only the start is shifted. The payload object is handed on as received.
                    RecentOffsetAdapter.this.a(positionStart + getHeaderCount(), itemCount, payload);
                }

                @Override
                public void b(int positionStart, int itemCount) {
                    super.b(positionStart, itemCount);
                    RecentOffsetAdapter.this.c(positionStart + getHeaderCount(), itemCount);
                }

                @Override
                public void c(int positionStart, int itemCount) {
                    super.c(positionStart, itemCount);
                    RecentOffsetAdapter.this.d(positionStart + getHeaderCount(), itemCount);
                }

                @Override
                public void a(int fromPosition, int toPosition, int itemCount) {
                    // Example: with 1 header, from 4 to 0 is forwarded as from 5 to 1.
                    super.a(fromPosition, toPosition, itemCount);
                    // Both the source and target positions are shifted.
                    RecentOffsetAdapter.this.b(fromPosition + getHeaderCount(), toPosition + getHeaderCount());
                }
            });
        }
    }
}
