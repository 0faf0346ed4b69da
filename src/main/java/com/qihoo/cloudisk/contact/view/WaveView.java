/*
 * Draws a fixed ring plus a wave ring that thickens by 1 px and fades each 38 ms frame until it
 * reaches the ring's width. After that it resets and waits 518 ms before the next pulse. The ring
 * width comes from styleable index 0, defaulting to 30 px. The animating flag gates only the wave;
 * startAnimation just sets it.
 */
package com.qihoo.cloudisk.contact.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.core2.ResStyleableSwitch;

/** 
 * 水波效果
 *
 */
public class WaveView extends View {

	public int strokeWidth;// 更改圆环的宽度时,水波的宽度也将发生改变
	/**
	 * Current wave stroke width in pixels; it starts at 1 and returns to 0 after each pulse.
	 */
	public int waveProgress = 1;
	public boolean animating = true;
	public Paint outerPaint;
	public Paint innerPaint;

	public WaveView(Context context) {
		this(context, null);
	}

	public WaveView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WaveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupAttributes(attrs);
        initPaints();
	}
	
	public final void initPaints() {
		innerPaint = new Paint();
		
		innerPaint.setColor(Color.parseColor("#1AFFFFFF"));// 圆环的颜色
		
		innerPaint.setStrokeWidth(strokeWidth);
		innerPaint.setAntiAlias(true);
		innerPaint.setStyle(Paint.Style.STROKE);
	
		outerPaint = new Paint();
		outerPaint.setColor(Color.parseColor("#FFFFFFFF")); //水波的颜色
		outerPaint.setStrokeWidth(waveProgress); // 水波的宽度,初始为1
		outerPaint.setAntiAlias(true);
		outerPaint.setStyle(Paint.Style.STROKE);
		
	}
	
	public void startAnimation() {
		animating = true;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centervalue = getWidth() / 2; // 获取圆心
		// The radius keeps the stroke inside the view: width 200 and strokeWidth 30 give radius
		// 85.
		canvas.drawCircle(centervalue, centervalue, (getWidth() - strokeWidth) / 2, innerPaint); // 绘制外环
		if (animating) {
			canvas.drawCircle(centervalue, centervalue, (getWidth() - 2 * strokeWidth + waveProgress) / 2, outerPaint); // 绘制水波
		}
		// 当水波没有到达边缘的时候
		if (waveProgress < strokeWidth && animating) {
			waveProgress += 1;
			outerPaint.setStrokeWidth(waveProgress);
			// Integer arithmetic: with strokeWidth 30, 255/30 is 8, so progress 10 gives alpha
			// (255-80)/3 = 58.
			outerPaint.setAlpha((255 - 255 / strokeWidth * waveProgress) * 1 / 3);
			// 当handler执行完x毫秒后,会给handler发送一个消息,handler收到消息后就会调用刷新
			postInvalidateDelayed(38);
		} else {
			// This branch also runs while animating is false, so the view keeps redrawing every
			// 518 ms.
			waveProgress = 0;
			postInvalidateDelayed(518);
		}
	}
	/**
	 * 获取在XML文件中设置的属性
	 */
	public void setupAttributes(AttributeSet attrs) {
		// Obtain a typed array of attributes
		TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs,
				ResStyleableSwitch.WaveView, 0, 0);
		try {
			// 圆环的宽度
			strokeWidth = a.getDimensionPixelOffset(
					0, 30);
		} finally {
			// The TypedArray is recycled in finally, even if reading the dimension throws.
			a.recycle();
		}
	}
}
