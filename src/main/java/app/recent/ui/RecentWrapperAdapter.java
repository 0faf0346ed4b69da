/*
 * Header and footer wrapper that keeps itself in step with the adapter it wraps by observing it
 * and re-sending each change shifted past getHeaderCount header rows. RecentFragment dispatches
 * DiffUtil results to the inner RecentAdapter, and those updates reach the list only through these
 * callbacks.
 */
package app.recent.ui;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.common.recycler.HeaderFooterAdapter;
import app.common.recycler.MultiTypeAdapter;

public class RecentWrapperAdapter<T> extends HeaderFooterAdapter<T> {

  public RecentWrapperAdapter(final Context context, final MultiTypeAdapter<T> adapter) {
    super(context, adapter);

    // With a null adapter nothing is observed, so inner changes are never forwarded.
    if (adapter != null) {
      // Forward the wrapped adapter's changes, shifted past the header rows
      adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
          super.onChanged();
          // A full change needs no offset; the whole wrapper is redrawn, headers included.
          notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(final int positionStart, final int itemCount) {
          super.onItemRangeChanged(positionStart, itemCount);
          // Example: with one header row, an inner change at 2 for 3 items becomes rows 3 to 5.
          notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
          super.onItemRangeChanged(positionStart, itemCount, payload);
          notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(final int positionStart, final int itemCount) {
          super.onItemRangeInserted(positionStart, itemCount);
          // getHeaderCount is read at each notification, so a header added later still shifts
          // positions correctly.
          notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
          super.onItemRangeMoved(fromPosition, toPosition, itemCount);
          // Forwards a single-item move; notifyItemMoved on the inner adapter arrives here with a
          // count of one.
          notifyItemMoved(fromPosition + getHeaderCount(), toPosition + getHeaderCount());
        }

        @Override
        public void onItemRangeRemoved(final int positionStart, final int itemCount) {
          super.onItemRangeRemoved(positionStart, itemCount);
          notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
        }
      });
    }
  }
}
