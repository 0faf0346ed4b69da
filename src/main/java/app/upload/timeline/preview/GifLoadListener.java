/*
 * Glide callback for a GIF preview page. On failure it switches the page's status view to an error
 * state whose retry rebinds the same file, and on success it returns to content. It keeps the
 * holder and the file so the retry can reach them.
 */
package app.upload.timeline.preview;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class GifLoadListener implements RequestListener<GifDrawable> {

    final PreviewPagerAdapter.GifHolder holder;
    final LocalFile file;

    GifLoadListener(PreviewPagerAdapter.GifHolder holder, LocalFile file) {
        this.holder = holder;
        this.file = file;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
        holder.getStatusView().showErrorWithListener(R.drawable.gallery_photo_falied
                , holder.getImageView().getContext().getString(R.string.gallery_preview_error_hit)
                , new GifRetryListener(this));
        // Returning true marks the failure as handled, so Glide does not also set an error
        // placeholder on the target.
        return true;
    }

    @Override
    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
        // A retry that loads replaces the error state. Returning false lets the image be set on
        // the view.
        holder.getStatusView().showContent();
        return false;
    }
}
