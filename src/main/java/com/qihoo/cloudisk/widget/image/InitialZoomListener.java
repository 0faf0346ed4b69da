/*
 * Sets the starting zoom and the double-tap zoom of a subsampling image view once the image is
 * ready, using the ratio between source size and view size. Very tall images are animated to fit
 * the view width and shown from their top edge. Other images get scale limits and are centered at
 * the smaller of the two fitting ratios.
 */
package com.qihoo.cloudisk.widget.image;

import android.graphics.PointF;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * Only onReady() does work; the other callbacks are empty.
 */
public class InitialZoomListener implements SubsamplingScaleImageView.OnImageEventListener {
    private final SubsamplingScaleImageView view;

    public InitialZoomListener(SubsamplingScaleImageView view) {
        this.view = view;
    }

    @Override
    public void onReady() {
        int w = view.getSWidth();
        int h = view.getSHeight();
        int vw = view.getWidth();
        int vh = view.getHeight();

        // A zero in any of the four sizes makes fitScale fall back to 0.5.
        boolean invalidImage = (w == 0 || h == 0 || vw == 0 || vh == 0);
        // Portrait or square images fit the view width, landscape ones the view height; a
        // 4000x3000 source in a 1080x1920 view is landscape, so fitScale = 1920/3000 = 0.64.
        float fitScale = invalidImage ? 0.5f : (w <= h ? (float) vw / w : (float) vh / h);
        // Height more than twice the width, e.g. 1000x3000 in a 1080x1920 view, gives fitScale
        // 1.08 centered on x 500, y 0, so the top of the image is shown.
        if(!invalidImage && (float) h / w > 2f) {
            view.animateScaleAndCenter(fitScale, new PointF(w / 2, 0f))
                    .withEasing(1).start();
        } else {
            float initialScale;
            float vRatio = (float) vw / w;
            float hRatio = (float) vh / h;
            initialScale = Math.max(vRatio, hRatio);
            float minScale = Math.min(vRatio, hRatio);
            // For 4000x3000 in 1080x1920, vRatio is 0.27 and hRatio 0.64, so the else branch sets
            // min 0.27 and max 5, and the image starts at 0.27 around (2000, 1500).
            if(initialScale > 1f) {
                view.setMinScale(1f);
                view.setMaxScale(Math.max(view.getMaxScale(), initialScale*2f));
            } else {
                view.setMinScale(minScale);
                view.setMaxScale(5f);
            }
            view.setScaleAndCenter(minScale, new PointF(w / 2, h / 2));
        }

        // A fitScale within 0.2 of 0.1 gets 0.2 added, so 0.25 becomes 0.45, while 0.64 stays as
        // it is.
        float doubleTapScale = Math.abs(fitScale - 0.1d) < 0.2f ? fitScale+0.2f : fitScale;
        view.setDoubleTapZoomScale(doubleTapScale);
    }

    @Override
    public void onPreviewLoadError(Exception e) {

    }

    @Override
    public void onImageLoaded() {

    }

    @Override
    public void onImageLoadError(Exception e) {

    }

    @Override
    public void onPreviewReleased() {

    }

    @Override
    public void onTileLoadError(Exception e) {

    }
}
