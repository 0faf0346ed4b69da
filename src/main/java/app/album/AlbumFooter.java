/*
 * Supplies a list footer with an expand button for a load-more slot that never loads.
 * isLoadMoreEnabled is false, and the loading, complete and error callbacks do nothing. Pressing
 * the button notifies the listener and hides the footer, and hide() hides it the same way.
 * INVISIBLE keeps the footer's space in the layout.
 */
package app.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.qihoo.cloudisk.R;

import app.common.recycler.LoadMoreContract;

public class AlbumFooter implements LoadMoreContract {

    public final View footerView;

    public AlbumFooter(Context context, final OnExpandListener expandListener) {
        // Inflating with no parent means layout params from the XML root are not applied.
        footerView = LayoutInflater.from(context)
                .inflate(R.layout.layout_album_list_footer, null);

        View btnExpand = footerView.findViewById(R.id.btn_expand);
        btnExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, pressing the button does nothing and the footer stays
                // shown.
                if (expandListener != null) {
                    expandListener.onExpand();
                    // AlbumFooter.this is needed here because a plain this inside the anonymous
                    // listener refers to the listener.
                    viewOf(AlbumFooter.this).setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public static View viewOf(AlbumFooter footer) {
        return footer.footerView;
    }

    @Override
    public View getView() {
        return footerView;
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    public void showLoading() {
        // Intentionally left blank.
    }

    @Override
    public void showComplete() {
        // Intentionally left blank.
    }

    @Override
    public void showError() {
        // Intentionally left blank.
    }

    @Override
    public void hide() {
        viewOf(this).setVisibility(View.INVISIBLE);
    }

    public interface OnExpandListener {
        void onExpand();
    }
}
