/*
 * Base for transport list holders that gives access to the TransportDataSource behind a
 * TransportListAdapter.
 */
package com.qihoo.cloudisk.function.transport.holder;

import android.view.View;

import app.transport.ui.TransportDataSource;
import app.transport.ui.TransportListAdapter;
import app.common.recycler.BaseViewHolder;

public abstract class TransportBaseHolder<T> extends BaseViewHolder<T> {

    public TransportBaseHolder(View view) {
        super(view);
    }

    public TransportDataSource getTransportListContext() {
        if (mAdapter instanceof TransportListAdapter) {
            return ((TransportListAdapter) mAdapter).getDataSource();
        }
        // The job actions in subclasses depend on this call, so any other adapter makes them throw
        // instead of acting.
        throw new IllegalStateException("adapter must be a transportListContext provider");
    }
}
