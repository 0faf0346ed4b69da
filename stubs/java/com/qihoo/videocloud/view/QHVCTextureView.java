// Stand-in for the video cloud player SDK's video surface: a plain TextureView the plain player draws into.
package com.qihoo.videocloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class QHVCTextureView extends TextureView {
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
}
