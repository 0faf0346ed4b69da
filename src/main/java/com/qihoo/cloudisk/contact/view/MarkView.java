/*
 * Draws an animated check mark in two strokes, extending both by a few pixels per frame through
 * postInvalidateDelayed until the second stroke passes lineLimit. FinishListener is then notified
 * once. All geometry comes from size, which only the two-argument constructor sets before calling
 * init.
 */
package com.qihoo.cloudisk.contact.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo.cloudisk.R;

import app.core2.DisplayUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 对勾动画
 *
 */
public class MarkView extends View {
    // 第一笔绘制的进度
	public int progressX = 0, progressY = 0;
	/**
	 * Pixel width taken from layout_width; the other constructors leave it 0 and never call init.
	 */
	public float size;
	public int endX = 0, endY = 0;
	public Paint paint;
	/**
	 * Pixels added per frame on each axis; speed is both the stroke width and the margin
	 * subtracted in lineLimit.
	 */
	public int step = 2;
	public int speed = 6;
	public int startX;
	public int startY;
	public boolean started = false;
	private boolean finished = false;
	public int lineLimit;
	public FinishListener finishListener;
	
	public MarkView(Context context) {
		super(context);
	}
	
	public void init() {
		// 创建画笔
		paint = new Paint();
		paint.setColor(getResources().getColor(R.color.white));
		paint.setStrokeWidth(speed);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		// Example: size 100 px gives startY 50, lineLimit 44 and startX 30.
		startY = (int)(size / 2);
		lineLimit = (int)(size / 2) - speed;
		startX = (int)(startY - size / 5);
	}
	
	@Override
	public void invalidate() {
		super.invalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// 当进度没有到达边缘的时候,每次刷新进度都增加progress
		if (progressX < lineLimit / 3) {
			progressX += step;
			progressY += step;
		}
		canvas.drawLine(startX, startY, startX + progressX, startY + progressY, paint);
		if (progressX >= lineLimit /3) {
			// The second stroke starts from the first stroke's tip, latched once by started, then
			// rises to the right; with lineLimit 44 endX goes from 14 to 46.
			if (!started) {
				endX = progressX;
				endY = progressY;
				started = true;
			}
			if (endX <= lineLimit) {
				endX += step;
				endY -= step;
			}
			// Starting half a stroke width to the left makes the two strokes overlap at the
			// corner.
			canvas.drawLine(progressX + startX - speed / 2, progressY + startY, startX + endX, startY + endY, paint);
		}
		
		
		// 当进度没有到达四周的时候,调用postInvalidateDelayed()方法,重新绘制
		if (endX <= lineLimit) {
			//当handler执行完x毫秒后,会给handler发送一个消息,handler收到消息后就会调用刷新
			postInvalidateDelayed(5);
		}
		// 当到达边缘后调用回调方法,通知调用者
		else {
			// The finished flag keeps onFinish to one call, even though later redraws come back to
			// this branch.
			if (finishListener != null && !finished) {
				finished = true;
				finishListener.onFinish();
			}
		}
	}

	public interface FinishListener {
		public void onFinish();
	}

	public void setFinishListener(FinishListener finishListener) {
		this.finishListener = finishListener;
	}

	public MarkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Pattern p = Pattern.compile("\\d*");
		// Reads the leading digits of the android layout_width attribute as a dp count, so "60dp"
		// gives 60, which is then converted to pixels.
		Matcher m  = p.matcher(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_width"));
		if (m.find()) {
			size = Float.valueOf(m.group());
		}
		size = DisplayUtils.dip2px(context, size);
		init();
	}

	public MarkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
}
