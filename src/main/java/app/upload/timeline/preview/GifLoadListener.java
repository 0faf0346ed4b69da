package app.upload.timeline.preview;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

import d.b.a.p.k.h.b_2;
import d.b.a.t.f_2;
import d.b.a.t.j.j_2;

import java.io.File;

/**
 * Shows the error state when a GIF load fails, with a retry that reloads the same file into the
 * same holder.
 */
class GifLoadListener implements f_2<File, b_2> {

    final PreviewPagerAdapter.GifHolder holder;
    final LocalFile file;

    GifLoadListener(PreviewPagerAdapter.GifHolder holder, LocalFile file) {
        this.holder = holder;
        this.file = file;
    }

    @Override
    public boolean a(Exception e, File model, j_2<b_2> target, boolean isFirstResource) {
        holder.getStatusView().showErrorWithListener(R.drawable.gallery_photo_falied
                , holder.getImageView().getContext().getString(R.string.gallery_preview_error_hit)
                , new GifRetryListener(this));
        // A failure is consumed here after the error view is shown.
        return true;
    }

    @Override
    public boolean b(b_2 resource, File model, j_2<b_2> target, boolean isFromMemoryCache, boolean isFirstResource) {
        // On success, returning false lets the image be set on the view.
        return false;
    }
}
