/*
 * Draws a TextView's text line by line itself, stretching each line that doesn't end in a newline
 * to the full content width by adding equal space between characters. onDraw walks the platform
 * Layout's line breaks, sets justifyWidth and moves the shared baseline field down by a fixed line
 * height, and drawJustifiedLine reads both fields. Lines that end in a newline, such as paragraph
 * ends, are drawn unchanged at the left padding.
 */
package com.qihoo.cloudisk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class JustifyTextView extends TextView {
	public int baseline;
	public int justifyWidth;

	public JustifyTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public final void drawJustifiedLine(final Canvas canvas, int start,
			CharSequence subText, float lineWidth) {
		float x = getCompoundPaddingLeft();

		// Two leading ASCII spaces on a line longer than three characters are drawn as one block
		// and cut off, so the stretch gaps fall only between the remaining characters.
		if (hasIndent(start, subText)) {
			canvas.drawText("  ", x, baseline, getPaint());
			x += StaticLayout.getDesiredWidth("  ", getPaint());
			subText = subText.subSequence(2, subText.length());
		}

		int len = subText.length() - 1;
		int j;
		if (subText.length() > 2 && subText.charAt(0) == '　'
				&& subText.charAt(1) == '　') {
			// Draw the leading ideographic-space indent as a unit
			CharSequence indent = subText.subSequence(0, 2);
			float start_i = StaticLayout.getDesiredWidth(indent, getPaint());
			canvas.drawText(indent, 0, indent.length(), x, baseline,
					getPaint());
			x += start_i;
			j = 2;
		} else {
			j = 0;
		}
		// Leftover width is spread over the len - j gaps between stretched characters. For example,
		// (300 - 270) / 11 gives 3 px per gap.
		float padding = (justifyWidth - lineWidth) / (len - j);
		for (int i = j; i < subText.length(); ++i) {
			String c = String.valueOf(subText.charAt(i));
			float cw = StaticLayout.getDesiredWidth(c, getPaint());
			canvas.drawText(c, x, baseline, getPaint());
			x += cw + padding;
		}
	}

	public final boolean hasIndent(int start, CharSequence subText) {
		if ((subText.length() > 3) && (subText.charAt(0) == ' ')
				&& (subText.charAt(1) == ' ')) {
			return true;
		}
		return false;
	}

	public final boolean shouldJustify(final CharSequence subText) {
		if (subText == null || subText.length() == 0
				|| subText.charAt(subText.length() - 1) == '\n') {
			return false;
		}
		return true;
	}

	@Override
	public void onDraw(final Canvas canvas) {
		final Layout layout = getLayout();
		if (layout == null) {
			super.onDraw(canvas);
			return;
		}
		final TextPaint textPaint = getPaint();
		// super.onDraw is skipped whenever a layout exists, so the paint's color and drawable
		// state are set here by hand for the current view state.
		textPaint.setColor(getCurrentTextColor());
		textPaint.drawableState = getDrawableState();
		justifyWidth = getMeasuredWidth() - getCompoundPaddingLeft()
				- getCompoundPaddingRight();
		final CharSequence textStr = getText();
		// Compound assignment truncates the float text size into the int field, and each line then
		// adds bigHeight.
		baseline = getCompoundPaddingTop();
		baseline += getTextSize();
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// For example, ascent -30.4 and descent 10 give ceil(40.4) = 41; with multiplier 1.2 and
		// add 0, bigHeight is (int) 49.2 = 49.
		int iLineHeight = (int) Math.ceil(fm.descent - fm.ascent);
		final int bigHeight = (int) (iLineHeight * layout.getSpacingMultiplier() + layout
				.getSpacingAdd());
		for (int i = 0; i < layout.getLineCount(); ++i) {
			final int start = layout.getLineStart(i);
			final int end = layout.getLineEnd(i);
			float lineWidth = StaticLayout.getDesiredWidth(textStr, start, end,
					getPaint());
			CharSequence subText = textStr.subSequence(start, end);

			if (shouldJustify(subText)) {
				drawJustifiedLine(canvas, start, subText, lineWidth);
				baseline += bigHeight;
			} else {
				canvas.drawText(subText, 0, subText.length(),
						getCompoundPaddingLeft(), baseline, textPaint);
				baseline += (bigHeight);
			}
		}
	}
}
