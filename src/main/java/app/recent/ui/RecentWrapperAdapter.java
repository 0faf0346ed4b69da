package app.recent.ui;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.common.recycler.HeaderFooterAdapter;
import app.common.recycler.MultiTypeAdapter;

/**
 * Header/footer wrapper that re-reports the wrapped adapter's changes in its own positions.
 */
public class RecentWrapperAdapter<T> extends HeaderFooterAdapter<T> {

  public RecentWrapperAdapter(final Context context, final MultiTypeAdapter<T> adapter) {
    super(context, adapter);

    // A null adapter registers no observer, so nothing is forwarded.
    if (adapter != null) {
      // Forward the wrapped adapter's changes, shifted past the header rows
      adapter.y(new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
          super.onChanged();
          h();
        }

        @Override
        public void b(final int positionStart, final int itemCount) {
          super.b(positionStart, itemCount);
          // getHeaderCount() is read at each event, so a changed header count is picked up.
          l(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
          super.onItemRangeChanged(positionStart, itemCount, payload);
          m(positionStart + getHeaderCount(), itemCount, payload);
        }

        @Override
        public void d(final int positionStart, final int itemCount) {
          super.d(positionStart, itemCount);
          n(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
          super.onItemRangeMoved(fromPosition, toPosition, itemCount);
          // Both ends of a move shift by the same header count. With one header, a move from 0 to
          // 3 is reported as 1 to 4.
          m(fromPosition + getHeaderCount(), toPosition + getHeaderCount(), itemCount);
        }

        @Override
        public void f(final int positionStart, final int itemCount) {
          super.f(positionStart, itemCount);
          o(positionStart + getHeaderCount(), itemCount);
        }
      });
    }
  }
}
