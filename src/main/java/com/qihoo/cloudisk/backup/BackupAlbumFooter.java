/*
 * Supplies the album list's footer view, holding an expand button. A click notifies the listener
 * and then hides the footer. The load-more status callbacks do nothing, and it never reports
 * loading.
 */
package com.qihoo.cloudisk.backup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.widget.recycler.LoadMoreView;

public class BackupAlbumFooter implements LoadMoreView {

    private final View footerView;

    interface OnExpandListener {
        void onExpand();
    }

    public BackupAlbumFooter(Context context, final OnExpandListener listener) {
        // Inflating with a null parent means the layout root's own layout params are not applied
        // at inflation time.
        footerView = LayoutInflater.from(context).inflate(R.layout.layout_album_list_footer, null);
        footerView.findViewById(R.id.btn_expand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener the click does nothing and the footer stays visible.
                if (listener != null) {
                    listener.onExpand();
                    // INVISIBLE keeps the footer's space in the list, unlike GONE.
                    footerView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public View getFooterView() {
        return footerView;
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void showError() {
    }

    @Override
    public void showComplete() {
    }

    @Override
    public void hide() {
        footerView.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean getLoading() {
        // Always false, since this footer never starts a load itself.
        return false;
    }
}
