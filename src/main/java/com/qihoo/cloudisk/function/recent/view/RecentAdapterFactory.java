/*
 * Customises the recycler helper so that its wrapper adapter is a RecentOffsetAdapter. The nested
 * Builder creates the helper and calls setup with the context before returning it.
 */
package com.qihoo.cloudisk.function.recent.view;

import android.content.Context;

import com.qihoo.cloudisk.widget.recycler.BaseRecyclerAdapter;
import com.qihoo.cloudisk.widget.recycler.HeaderFooterAdapter;
import com.qihoo.cloudisk.widget.recycler.RecyclerViewHelper;

public class RecentAdapterFactory extends RecyclerViewHelper {
    private RecentAdapterFactory(Builder builder) {
        super(builder);
    }

    @Override
    protected <T> HeaderFooterAdapter<T> createWrapperAdapter(Context context, BaseRecyclerAdapter<T> adapter) {
        // Each wrapper this helper creates forwards changes in the inner adapter with positions
        // shifted past its header rows.
        return new RecentOffsetAdapter<>(context, adapter);
    }

    public static class Builder extends RecyclerViewHelper.Builder {
        @Override
        public RecyclerViewHelper build(Context context) {
            RecentAdapterFactory helper = new RecentAdapterFactory(this);
            helper.setup(context);
            return helper;
        }
    }
}
