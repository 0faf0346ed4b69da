/*
 * A SurfaceView that sizes itself to keep the video's aspect ratio inside the space its parent
 * allows. Callers store the video's pixel size with setVideoDimension or clear it with
 * resetVideoDimension, and onMeasure applies the stored values on the next measure pass. While
 * either stored value is zero, the view keeps the default size unchanged.
 */
package com.qihoo.qplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.qihoo.qplayer.utils.QihooLog;

public class QihooSurfaceView extends SurfaceView {
	private static String CLASS_NAME = "QihooSurfaceView";
	private int mVideoWidth;
    private int mVideoHeight;
    public QihooSurfaceView(Context context) {
        super(context);
    }

    public QihooSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QihooSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	QihooLog.debug(CLASS_NAME, "onMeasure", "being.....");
        // getDefaultSize uses the stored video size only when a spec is UNSPECIFIED; otherwise it
        // takes the size the parent offers.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // Compares the two ratios by cross-multiplying, so no division is needed; e.g. video
            // 1920x1080 in a 1000x1000 box gives 1920*1000 > 1000*1080, so height shrinks to
            // 1000*1080/1920 = 562 and the result is 1000x562.
            if ( mVideoWidth * height  > width * mVideoHeight ) {
            	QihooLog.debug(CLASS_NAME, "onMeasure", "image too tall, correcting");
                height = width * mVideoHeight / mVideoWidth;
            } else if ( mVideoWidth * height  < width * mVideoHeight ) {
            	QihooLog.debug(CLASS_NAME, "onMeasure", "image too wide, correcting");
                width = height * mVideoWidth / mVideoHeight;
            } else {
            	QihooLog.debug(CLASS_NAME, "onMeasure", "aspect ratio is correct: " +
                                   width+"/"+height+"="+mVideoWidth+"/"+mVideoHeight);
            }
        }
        QihooLog.debug(CLASS_NAME, "onMeasure", "setting size: " + width + 'x' + height);
        setMeasuredDimension(width, height);
        QihooLog.debug(CLASS_NAME, "onMeasure", "end.....");
    }
    /**
     * With both values zero, onMeasure skips the ratio correction and falls back to the default
     * size.
     */
    public void resetVideoDimension(){
    	QihooLog.debug(CLASS_NAME, "resetVideoDimension", "........");
    	mVideoWidth = 0;
		mVideoHeight = 0;
    }
    /**
     * Neither setter requests a layout, so a new size takes effect only at the next measure pass.
     */
    public void setVideoDimension(int videoWidth, int videoHeight){
    	QihooLog.debug(CLASS_NAME, "setVideoDimension", "........");
    	mVideoWidth = videoWidth;
		mVideoHeight = videoHeight;
    }
}
