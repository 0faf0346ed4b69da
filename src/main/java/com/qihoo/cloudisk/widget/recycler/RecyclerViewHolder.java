package com.qihoo.cloudisk.widget.recycler;

import android.view.View;

import app.common.recycler.BaseViewHolder;

/**
 * Holder of BaseRecyclerAdapter: the BaseViewHolder helpers, with the BaseRecyclerAdapter that
 * created it in mAdapter.
 */
public class RecyclerViewHolder<T> extends BaseViewHolder<T> {

    /**
     * Hides BaseViewHolder.mAdapter: holders of this family talk to a BaseRecyclerAdapter.
     */
    public BaseRecyclerAdapter mAdapter;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public void setAdapter(BaseRecyclerAdapter adapter) {
        mAdapter = adapter;
    }
}
