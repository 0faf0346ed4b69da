/*
 * Load callback for a large-image page. A load error switches the status view to an error with a
 * retry for the same file, and readiness to display switches it back to content.
 */
package app.upload.timeline.preview;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

class SubsamplingListener extends SubsamplingScaleImageView.DefaultOnImageEventListener {

    /**
     * Kept so the retry listener can reach the holder and the file.
     */
    final PreviewPagerAdapter.SubsamplingHolder holder;
    final LocalFile file;

    public SubsamplingListener(PreviewPagerAdapter.SubsamplingHolder holder, LocalFile file) {
        super();
        this.holder = holder;
        this.file = file;
    }

    @Override
    public void onImageLoadError(Exception e) {
        super.onImageLoadError(e);
        holder.getStatusView().showErrorWithListener(R.drawable.gallery_photo_falied
                , holder.getImageView().getContext().getString(R.string.gallery_preview_error_hit), new SubsamplingRetryListener(this));
    }

    @Override
    public void onReady() {
        holder.getStatusView().showContent();
    }
}
