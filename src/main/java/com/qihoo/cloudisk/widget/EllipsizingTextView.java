/*
 * Shrinks a TextView's text to fit a line budget and adds an ellipsis at the end, start or middle,
 * depending on getEllipsize(). onTextChanged saves the full text in originalText and raises
 * needsEllipsize; setMaxLines raises it too, and so do size and padding changes when lines are
 * unlimited. The next onDraw runs ellipsizeText, which measures with StaticLayout, trims the text,
 * strips trailing punctuation, writes the result back with setText and tells listeners when the
 * ellipsized state flips. The budget is maxLines or, with unlimited lines, the number of lines
 * that fit in the height.
 */
package com.qihoo.cloudisk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Parcel;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EllipsizingTextView extends AppCompatTextView {
	public interface OnEllipsizeListener {
		void onEllipsize(boolean ellipsized);
	}

	/**
	 * Replaces the first match of a pattern in source with a replacement and keeps the text on
	 * both sides; position marks how much of source has already been copied out.
	 */
	public static class PunctuationSpanBuilder {
		public final Matcher matcher;
		public final CharSequence replacement;
		public final boolean replacementIsSpanned;
		public final CharSequence source;
		public int position;

		public PunctuationSpanBuilder(CharSequence source, Matcher matcher,
				CharSequence replacement) {
			this.source = source;
			this.replacement = replacement;
			this.matcher = matcher;
			this.position = 0;
			replacementIsSpanned = replacement instanceof Spannable;
		}

		public final void appendReplacement(SpannableStringBuilder sb) {
			sb.append(source.subSequence(position, matcher.start()));
			sb.append(replacementIsSpanned ? copyWithSpans(replacement)
					: replacement);
			position = matcher.end();
		}

		public SpannableStringBuilder appendTail(SpannableStringBuilder sb) {
			sb.append(source.subSequence(position, source.length()));
			return sb;
		}

		// Copies the text together with its spans through a Parcel
		public final CharSequence copyWithSpans(CharSequence replacement) {
			Parcel parcel = Parcel.obtain();
			try {
				TextUtils.writeToParcel(replacement, parcel, 0);
				// The parcel must be rewound to 0 before it can read back what was just written;
				// the finally block recycles it even if reading fails.
				parcel.setDataPosition(0);
				return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
			} finally {
				parcel.recycle();
			}
		}

		public final CharSequence build() {
			SpannableStringBuilder output = new SpannableStringBuilder();
			// find() runs once, so only the first match is replaced. For example, "Hello,. "
			// matches ",. " at index 5 and becomes "Hello".
			if (matcher.find()) {
				appendReplacement(output);
			}
			return appendTail(output);
		}

		public static CharSequence ellipsizeWithPunctuation(
				CharSequence source, String punctuationPattern,
				CharSequence replacement) {
			Matcher matcher = Pattern.compile(punctuationPattern,
					Pattern.DOTALL).matcher(source);
			PunctuationSpanBuilder builder = new PunctuationSpanBuilder(source,
					matcher, replacement);
			return builder.build();
		}
	}

	public final List<OnEllipsizeListener> ellipsizeListeners;
	public CharSequence originalText;
	public String endPunctuationPattern;
	public int maxLines;
	public float spacingMultiplier;
	public float spacingAdd;
	public boolean needsEllipsize;
	public boolean isEllipsized;
	public boolean settingText;

	public EllipsizingTextView(Context context) {
		this(context, null);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.ellipsizeListeners = new ArrayList<OnEllipsizeListener>();
		this.spacingMultiplier = 1.0f;
		this.spacingAdd = 0.0f;
		TypedArray a = context.obtainStyledAttributes(attrs,
				new int[] { android.R.attr.maxLines });
		// Integer.MAX_VALUE, used when android:maxLines is absent, is the value hasUnlimitedLines
		// treats as no limit.
		setMaxLines(a.getInt(0, Integer.MAX_VALUE));
		a.recycle();
		setEndPunctuationPattern("[\\.,…;\\:\\s]*$");
	}

	public final CharSequence addEllipsis(CharSequence text) {
		if (getEllipsize() == TextUtils.TruncateAt.START) {
			return TextUtils.concat("…", text);
		}
		if (getEllipsize() == TextUtils.TruncateAt.MIDDLE) {
			// For example, "abcdef" splits at 3 into "abc…def"; END and any other mode append the
			// ellipsis instead.
			int midIndex = text.length() / 2;
			return TextUtils.concat(text.subSequence(0, midIndex), "…",
					text.subSequence(midIndex, text.length()));
		}
		return TextUtils.concat(text, "…");
	}

	public final void ellipsizeText() {
		try {
			CharSequence textToEllipsize = originalText;
			Layout layout = makeLayout(textToEllipsize);
			int linesCount = getLinesCount();
			boolean isEllipsized;
			if (layout.getLineCount() > linesCount) {
				// Character offset just past the last allowed line. For example, with 3 lines
				// allowed and line index 2 ending at 120, END keeps the first 120 characters,
				// START keeps the last 121, and the other modes keep the first 60 plus the last
				// 61.
				int lastLineEnd = layout.getLineEnd(linesCount - 1);
				CharSequence lastLineText;
				if (getEllipsize() == TextUtils.TruncateAt.END) {
					lastLineText = originalText.subSequence(0, lastLineEnd);
				} else if (getEllipsize() == TextUtils.TruncateAt.START) {
					int length = originalText.length();
					lastLineText = originalText.subSequence(length
							- lastLineEnd - 1, length);
				} else {
					int charsToShow = lastLineEnd / 2;
					lastLineText = TextUtils
							.concat(new CharSequence[] {
									originalText.subSequence(0, charsToShow),
									originalText
											.subSequence(
													originalText.length()
															- charsToShow
															- 1,
													originalText.length()) });
				}
				// Shortens the candidate until it fits the budget with the ellipsis added. END
				// drops two characters from the end, MIDDLE removes the two around the midpoint,
				// and otherwise one character goes from each end; for END, 120 characters go to
				// 118, then 116, and so on.
				while (makeLayout(addEllipsis(lastLineText)).getLineCount() > linesCount) {
					if (getEllipsize() == TextUtils.TruncateAt.END) {
						lastLineText = lastLineText.subSequence(0,
								lastLineText.length() - 2);
					} else if (getEllipsize() == TextUtils.TruncateAt.MIDDLE) {
						int midIndex = lastLineText.length() / 2;
						lastLineText = TextUtils.concat(new CharSequence[] {
								lastLineText.subSequence(0, midIndex - 1),
								lastLineText.subSequence(midIndex + 1,
										lastLineText.length()) });
					} else {
						lastLineText = lastLineText.subSequence(1,
								lastLineText.length() - 1);
					}
				}
				// Trailing punctuation and whitespace are removed before the ellipsis is added, so
				// the result reads "word…" rather than "word, …".
				textToEllipsize = addEllipsis(PunctuationSpanBuilder
						.ellipsizeWithPunctuation(lastLineText,
								endPunctuationPattern, ""));
				isEllipsized = true;
			} else {
				isEllipsized = false;
			}

			if (!textToEllipsize.equals(getText())) {
				// setText calls onTextChanged; the flag stops that callback from overwriting
				// originalText with the shortened text and flagging another pass.
				settingText = true;
				try {
					setText(textToEllipsize);
				} finally {
					settingText = false;
				}
			}
			needsEllipsize = false;
			if (isEllipsized != this.isEllipsized) {
				this.isEllipsized = isEllipsized;
				for (OnEllipsizeListener listener : ellipsizeListeners) {
					listener.onEllipsize(isEllipsized);
				}
			}
		} catch (Exception e) {
			// Exceptions are printed rather than passed up to onDraw. One thrown before
			// needsEllipsize is cleared leaves it set, so the next draw tries again.
			e.printStackTrace();
		}
	}

	private int getFullyVisibleLinesCount() {
		Layout layout = makeLayout("");
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Line height is the bottom of the single line in an empty layout. Integer division drops
		// a partly visible line: 200 px of inner height over 48 px lines gives 4.
		int lineHeight = layout.getLineBottom(0);
		return height / lineHeight;
	}

	@SuppressLint("Override")
	@Override
	public int getMaxLines() {
		return maxLines;
	}

	private int getLinesCount() {
		if (hasUnlimitedLines()) {
			int fullyVisibleLinesCount = getFullyVisibleLinesCount();
			return fullyVisibleLinesCount == -1 ? 1 : fullyVisibleLinesCount;
		}
		return maxLines;
	}

	public boolean hasUnlimitedLines() {
		return maxLines == Integer.MAX_VALUE;
	}

	public final Layout makeLayout(CharSequence text) {
		// Measures against the content width, using the spacing saved by setLineSpacing, so the
		// trial layouts break lines the same way the view will.
		return new StaticLayout(text, getPaint(), getWidth()
				- getPaddingLeft() - getPaddingRight(),
				Layout.Alignment.ALIGN_NORMAL, spacingMultiplier, spacingAdd,
				false);
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (needsEllipsize) {
			ellipsizeText();
		}
		super.onDraw(canvas);
	}

	@Override
	public void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		// With unlimited lines the budget comes from the height, so a size change needs a new
		// pass.
		if (hasUnlimitedLines()) {
			needsEllipsize = true;
		}
	}

	@Override
	public void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (!settingText) {
			originalText = text;
			needsEllipsize = true;
		}
	}

	public void setEndPunctuationPattern(String pattern) {
		endPunctuationPattern = pattern;
	}

	@Override
	public void setLineSpacing(float add, float mult) {
		spacingAdd = add;
		spacingMultiplier = mult;
		super.setLineSpacing(add, mult);
	}

	@Override
	public void setMaxLines(int maxLines) {
		super.setMaxLines(maxLines);
		this.maxLines = maxLines;
		needsEllipsize = true;
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, bottom);
		if (hasUnlimitedLines()) {
			needsEllipsize = true;
		}
	}
}
