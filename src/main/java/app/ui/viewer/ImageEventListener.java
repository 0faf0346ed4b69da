package app.ui.viewer;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * Sets the zoom of a large image once its size is known: a double tap zooms the image until it
 * fills the view in both directions, and the largest zoom is twice that (at least 2x).
 */
public class ImageEventListener implements SubsamplingScaleImageView.OnImageEventListener {
    private final SubsamplingScaleImageView view;

    public ImageEventListener(SubsamplingScaleImageView view) {
        this.view = view;
    }

    @Override
    public void onReady() {
        int sWidth = view.getSWidth();
        int sHeight = view.getSHeight();
        int orientation = view.getAppliedOrientation();
        // Turned by 90 or 270 degrees, the image's width and height swap on screen.
        if (orientation == SubsamplingScaleImageView.ORIENTATION_90 || orientation == SubsamplingScaleImageView.ORIENTATION_270) {
            int t = sWidth;
            sWidth = sHeight;
            sHeight = t;
        }
        if (sWidth <= 0 || sHeight <= 0 || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        float fill = Math.max(view.getWidth() / (float) sWidth, view.getHeight() / (float) sHeight);
        view.setDoubleTapZoomScale(fill);
        view.setMaxScale(Math.max(2f, fill * 2f));
    }

    @Override
    public void onImageLoaded() {
    }

    @Override
    public void onPreviewLoadError(Exception e) {
    }

    @Override
    public void onImageLoadError(Exception e) {
    }

    @Override
    public void onTileLoadError(Exception e) {
    }

    @Override
    public void onPreviewReleased() {
    }
}
