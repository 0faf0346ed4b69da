/*
 * Draws a circular progress ring as a full track arc with a foreground arc on top, whose sweep is
 * a fraction of the configured sweep angle. Styled attributes set the colors, angles and stroke
 * width, and onMeasure sizes the view as a square and fits the arc inside it. setProgressNum sets
 * the progress and redraws right away. ProgressAnimation, when applied as an Animation, grows the
 * sweep from zero up to that progress and lets an optional listener restyle the paint and fill an
 * optional TextView. setMaxNum only takes effect on the next setProgressNum or animation frame.
 */
package com.qihoo.cloudisk.contact.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.qihoo.cloudisk.R;

public class CircleBarView extends View{

    private RectF arcBounds;

    private float strokeWidth;
    private float sweepAngle;
    private float startAngle;
    private int   progressColor;
    private int   trackColor;

    private float progress;
    private int viewSize;
    private float maxNum;


    private Paint trackPaint;
    private Paint progressPaint;

    private TextView textView;
    private float currentSweep;

    private ProgressAnimation progressAnimation;

    public interface AnimationListener{

        public void updatePaint(Paint paint, float animatValue,float fProgress,float fMaxNum);


        public String formatText(float animatValue,float fProgress,float fMaxNum);

    }



    private AnimationListener animationListener;

    public CircleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    @SuppressWarnings("ResourceType")
    private void initAttributes(Context context, AttributeSet attrs) {
        // Attributes are read by position in the styleable array: 0 is stroke width, 1 is track
        // color, 2 is progress color, 3 is start angle and 4 is sweep angle, so reordering the
        // declared attributes remaps them.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleBarView);

        progressColor = typedArray.getColor(2, Color.GREEN);
        trackColor = typedArray.getColor(1, Color.GRAY);
        // Canvas angle 0 points to three o'clock, so -90 starts the ring at the top.
        startAngle = typedArray.getFloat(3, -90);
        sweepAngle = typedArray.getFloat(4, 360);
        strokeWidth = typedArray.getDimension(0, dpToPx(context,10));

        typedArray.recycle();

        progress = 0;
        // With these defaults, setProgressNum(25) and a 360 sweep give a 90 degree arc.
        maxNum = 100;

        // This is the preferred size, used when the parent's spec is UNSPECIFIED or allows more
        // room.
        viewSize = dpToPx(context,100);
        arcBounds = new RectF();


        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        trackPaint = new Paint();

        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(trackColor);
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);


        progressAnimation = new ProgressAnimation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The two specs are swapped, but taking the minimum below gives the same square either
        // way.
        int width = measureDimension(viewSize, heightMeasureSpec);
        int height = measureDimension(viewSize, widthMeasureSpec);

        int size = Math.min(width, height);
        setMeasuredDimension(size, size);

        // Bounds are inset by half the stroke so the stroke stays inside the view; a 200px size
        // with a 20px stroke gives 10 to 190. Sizes under twice the stroke keep the previous
        // bounds.
        if(size >= (2*strokeWidth)) {
            arcBounds.set(
                    strokeWidth / 2,
                    strokeWidth / 2,
                    size - strokeWidth / 2,
                    size - strokeWidth / 2);

        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, trackPaint);
        // On API 22 and lower, a zero sweep is replaced by a tiny positive one and stored back, so
        // later draws also see that value.
        if(currentSweep == 0 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            currentSweep = 0.00000000001f;
        }
        canvas.drawArc(arcBounds, startAngle, currentSweep, false, progressPaint);
    }

    /**
     * EXACTLY uses the spec size, AT_MOST caps the preferred size (300 against 250 gives 250), and
     * UNSPECIFIED keeps the preferred size.
     */
    private int measureDimension(int size, int measureSpec) {
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(size, specSize);
        }
        return result;
    }


    public void setMaxNum(float maxNum) {
        this.maxNum = maxNum;
    }

    public void setProgressNum(float progress) {
        this.progress = progress;
        // Progress 30 of 120 with a 270 sweep gives 67.5 degrees.
        currentSweep = sweepAngle * (progress) / maxNum;
        invalidate();
    }

    public void setTextView(TextView  textview){
        this.textView = textview;
    }

    public void setOnAnimationListener(AnimationListener listener){
        this.animationListener = listener;
    }

    public class ProgressAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // interpolatedTime runs from 0 to 1, so halfway through, progress 50 of 100 on a 360
            // sweep draws 90 degrees.
            currentSweep = sweepAngle * interpolatedTime * progress / maxNum;
            if(animationListener != null) {

                // Text is set only when a listener exists to format it, and this happens before
                // updatePaint changes the paint.
                if (textView != null) {
                    textView.setText(animationListener.formatText(interpolatedTime,progress,maxNum));
                }

                animationListener.updatePaint(progressPaint,interpolatedTime,progress,maxNum);
            }
            // postInvalidate also works off the UI thread.
            postInvalidate();
        }
    }

    public static int dpToPx(Context context, float dp) {
        float    scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive values to the nearest pixel: 3dp at density 1.5 gives 5.
        return (int)(dp * scale + 0.5f);
    }
}
