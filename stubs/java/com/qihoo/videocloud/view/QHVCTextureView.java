// Stand-in for the video cloud player SDK's video surface: a plain TextureView the plain player draws into.
package com.qihoo.videocloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import com.qihoo.videocloud.QHVCPlayer;

public class QHVCTextureView extends TextureView {
    private QHVCPlayer player;
    private float videoRatio;

    public QHVCTextureView(Context context) {
        super(context);
    }

    public QHVCTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The platform player renders on its own; nothing to push. */
    public void render_proc(int mode, int arg) {
    }

    public void pauseSurface() {
    }

    public void setPlayer(QHVCPlayer player) {
        this.player = player;
    }

    /** The platform player draws as soon as it has a surface; nothing to start. */
    public void onPlay() {
    }

    public void stopRender() {
        player = null;
    }

    /** Width / height of the video: the view then measures itself to that shape inside its space. */
    public void setVideoRatio(float ratio) {
        videoRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (videoRatio > 0 && !Float.isInfinite(videoRatio)) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            if (width > 0 && height > 0) {
                if (width / (float) height > videoRatio) {
                    width = (int) (height * videoRatio);
                } else {
                    height = (int) (width / videoRatio);
                }
                setMeasuredDimension(width, height);
            }
        }
    }
}
