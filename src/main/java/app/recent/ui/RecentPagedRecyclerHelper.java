/*
 * Paging helper for the recent list whose one change from PagedRecyclerHelper is the load-more
 * wrapper: createLoadMoreAdapter returns a RecentWrapperAdapter around the data adapter. Build it
 * through the nested Builder, whose build constructs this subclass and calls setup with the given
 * context.
 */
package app.recent.ui;

import android.content.Context;

import app.common.recycler.HeaderFooterAdapter;
import app.common.recycler.MultiTypeAdapter;
import app.common.recycler.PagedRecyclerHelper;

public class RecentPagedRecyclerHelper extends PagedRecyclerHelper {

  public RecentPagedRecyclerHelper(Builder builder) {
    super(builder);
  }

  public static class Builder extends PagedRecyclerHelper.Builder {

    @Override
    public PagedRecyclerHelper build(Context context) {
      RecentPagedRecyclerHelper helper = new RecentPagedRecyclerHelper(this);
      helper.setup(context);
      return helper;
    }
  }

  @Override public <T> HeaderFooterAdapter<T> createLoadMoreAdapter(final Context context,
      final MultiTypeAdapter<T> adapter) {
    return new RecentWrapperAdapter<>(context, adapter);
  }
}
