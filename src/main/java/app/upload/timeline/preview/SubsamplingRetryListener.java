/*
 * Retry click for a failed large-image page; it reloads the file of the failed load into the same
 * holder.
 */
package app.upload.timeline.preview;

import android.view.View;

public class SubsamplingRetryListener implements View.OnClickListener {

    private final SubsamplingListener listener;

    public SubsamplingRetryListener(SubsamplingListener subsamplingListener) {
        this.listener = subsamplingListener;
    }

    @Override
    public void onClick(View view) {
        // forget the failed file so bind() loads it again
        listener.holder.boundFile = null;
        listener.holder.bind(listener.file);
    }
}
