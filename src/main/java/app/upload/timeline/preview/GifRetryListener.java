/*
 * Retry click for a failed GIF page; rebinding starts a fresh Glide request with a new load
 * listener.
 */
package app.upload.timeline.preview;

import android.view.View;

public class GifRetryListener implements View.OnClickListener {

    private final GifLoadListener loadListener;

    public GifRetryListener(GifLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void onClick(View view) {
        loadListener.holder.bind(loadListener.file);
    }
}
