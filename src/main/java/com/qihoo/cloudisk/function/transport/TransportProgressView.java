/*
 * Draws a horizontal transfer progress bar with text over it. Each draw paints a normal or failure
 * background, then a filled part whose width follows progress, then the remaining-time or failure
 * text on the left, an optional centered percent, and optional right-aligned speed text. Setters
 * store state, and most request a redraw through postInvalidate, which may be called off the UI
 * thread. setProgress and setShowPercent use invalidate, so they must run on the UI thread. onDraw
 * divides progress by a fixed 100, and maxProgress plays no part in drawing.
 */
package com.qihoo.cloudisk.function.transport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo.cloudisk.R;

import java.math.BigDecimal;

public class TransportProgressView extends View {

    public TransportProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        failBackground = getResources().getDrawable(R.drawable.transfer_progress_fail_bg);
        background = getResources().getDrawable(R.drawable.transfer_progress_bg);
        // The cast requires progress_on to be a nine-patch drawable; any other drawable type
        // throws ClassCastException here.
        progressDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.progress_on);
    }

    /**
     * Failing hides the speed and the percent and replaces the left text with the formatted
     * failure message. Passing false only clears the flag: the failure text, the hidden speed and
     * the hidden percent stay until their own setters are called.
     */
    public void setFailed(boolean f, String msg) {
        failed = f;
        if (failed) {
            setShowSpeed(false);
            setShowPercent(false);

            remainingTime = getResources().getString(R.string.trans_failed_on_progress, msg);
        }
        postInvalidate();
    }

    public void setShowPercent(boolean f) {
        showPercent = f;
        invalidate();
    }

    public void setShowSpeed(boolean f) {
        showSpeed = f;
        postInvalidate();
    }

    public void setSpeeds(String downloadSpeed, String uploadSpeed) {
        this.downloadSpeed = downloadSpeed;
        this.uploadSpeed = uploadSpeed;
        postInvalidate();
    }

    public boolean paused = false;

    public int maxProgress = 100;
    public int progress = 0;

    public int strokeWidth = 3;

    private RectF rectF = new RectF();
    public Paint paint = new Paint();
    public TextPaint textPaint = new TextPaint();
    public String remainingTime = "";
    public boolean showSpeed = false;
    public boolean showPercent = false;

    public boolean failed = false;
    public String downloadSpeed = "0B/s";
    public String uploadSpeed = "0B/s";

    public int getMaxProgress() {
        return maxProgress;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int regionWidth = getWidth();
        int regionHeight = getHeight();
        // The shorter side is used for text sizing and the baseline; on a wide bar of 600x60 this
        // is 60.
        if (regionWidth != regionHeight) {
            // 取视图短边
            regionWidth = regionHeight = Math.min(regionWidth, regionHeight);
        }

        paint.setAntiAlias(true);  //消除锯齿
        paint.setColor(Color.WHITE); //设置白色

        canvas.drawColor(Color.TRANSPARENT);

        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE); //设置空心


        paint.setStyle(Paint.Style.FILL);

        if (failed) {
            if (failBackground != null) {
                // Both backgrounds cover the whole view, not the square region.
                failBackground.setBounds(0, 0, getWidth(), getHeight());
                failBackground.draw(canvas);
            }
        } else {
            if (background != null) {
                background.setBounds(0, 0, getWidth(), getHeight());
                background.draw(canvas);
            }

            // Progress over 100 is rounded up to two decimals and then scaled to the width. For
            // example, progress 37 on a 500 px view gives 0.37 × 500 = 185 px filled.
            BigDecimal progressShown = new BigDecimal(progress).divide(new BigDecimal(100), 2, BigDecimal.ROUND_UP);
            BigDecimal progressShownWidth = progressShown.multiply(new BigDecimal(getWidth()));

            //设置进度条

            if (paused) {
                // While paused, the filled part is drawn with the failure background instead of
                // the progress drawable.
                if (failBackground != null) {
                    failBackground.setBounds(0, 0, progressShownWidth.intValue(), getHeight());
                    failBackground.draw(canvas);
                }
            } else {
                if (progressDrawable != null) {
                    progressDrawable.setBounds(0, 0, progressShownWidth.intValue(), getHeight());
                    progressDrawable.draw(canvas);
                }
            }

        }

        //设置画笔相关属性
        textPaint.setColor(Color.rgb(255, 255, 255));

        // The text size is a third of the region height, and the baseline sits half a unit below
        // the middle. For a height of 60, unit is 20 and the baseline is at 40.
        int unit = regionHeight / 3;
        textPaint.setTextSize(unit);
        textPaint.setStyle(Paint.Style.FILL);

        final String percentText = progress + "%";
        int percentTextWidth = (int)textPaint.measureText(percentText, 0, percentText.length());

        // The left text is drawn 30 px from the left edge in every state, including failure.
        canvas.drawText(remainingTime, 30, regionHeight / 2 + unit / 2, textPaint);

        if (showPercent) {
            // Subtracting half of the measured width centers the percent horizontally.
            canvas.drawText(percentText, getWidth() / 2 - percentTextWidth / 2, regionHeight / 2 + unit / 2, textPaint);
        }

        if (showSpeed) {
            String downloadSpeedText;

            // The speeds are compared with "0B" exactly, so the default "0B/s" counts as a
            // non-zero speed.
            if (!uploadSpeed.equals("0B") && !downloadSpeed.equals("0B"))
            {
                // A download speed equal to the fast_uploading string, set through setFastTrans,
                // is shown as-is without arrows or formatting.
                if (downloadSpeed.equals(getResources().getString(R.string.fast_uploading)))
                {
                    downloadSpeedText = downloadSpeed;
                }
                else
                {
                    downloadSpeedText = getResources().getString(R.string.file_list_transfer_up_speed, "↑ " + uploadSpeed + " ↓ " + downloadSpeed);
                }

            }
            else if (!uploadSpeed.equals("0B") && downloadSpeed.equals("0B"))
            {
                downloadSpeedText = getResources().getString(R.string.file_list_transfer_up_speed, "↑ " + uploadSpeed);
            }
            else if (uploadSpeed.equals("0B") && !downloadSpeed.equals("0B"))
            {
                if (downloadSpeed.equals(getResources().getString(R.string.fast_uploading)))
                {
                    downloadSpeedText = downloadSpeed;
                }
                else
                {
                    downloadSpeedText = getResources().getString(R.string.file_list_transfer_up_speed, "↓ " + downloadSpeed);
                }
            }
            else if (uploadSpeed.equals("0B") && downloadSpeed.equals("0B"))
            {
                downloadSpeedText = getResources().getString(R.string.file_list_transfer_up_speed, "0B");
            }
            else
            {
                downloadSpeedText = getResources().getString(R.string.file_list_transfer_up_speed, uploadSpeed);
            }

            int downloadSpeedTextWidth = (int)textPaint.measureText(downloadSpeedText, 0, downloadSpeedText.length());
            // The placeholder is an empty string, so its width is 0 and the text ends 10 px from
            // the right edge. For a 500 px view and 120 px of text, drawing starts at x = 370.
            int placeHolderWidth = (int) textPaint.measureText("", 0, "".length());

            textPaint.setTextSize(unit);
            textPaint.setStyle(Paint.Style.FILL);
            canvas.drawText(downloadSpeedText, getWidth() - 10 - downloadSpeedTextWidth - placeHolderWidth, regionHeight / 2 + unit / 2, textPaint);
        }
    }

    public NinePatchDrawable progressDrawable;
    public Drawable background;
    public Drawable failBackground;

    /**
     * Only the download speed is replaced, which is how the fast_uploading text reaches onDraw.
     */
    public void setFastTrans(String speed) {
        downloadSpeed = speed;
        postInvalidate();
    }

    public void setMaxProgress(int maxProgress) {
        // No redraw is requested, and onDraw does not read this value.
        this.maxProgress = maxProgress;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        postInvalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * The text replaces the left-side text, including a failure message set by setFailed.
     */
    public void setRemaingTime(String time) {
        this.remainingTime = time;
        postInvalidate();
    }
}
