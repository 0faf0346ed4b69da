/*
 * Lays out a twelve-key pad as four rows of three, pinned to the bottom edge of this view. Key and
 * grid sizes are computed once in onFinishInflate from the screen's shorter side. onMeasure
 * reports the grid size, and onLayout places the children in row-major order. Those sizes are only
 * set when the view is inflated from XML, so they stay 0 until onFinishInflate has run.
 */
package com.qihoo.cloudisk.function.set.lock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.cloudisk.R;

import app.core2.DisplayUtils;

public class GridDialPadView extends ViewGroup {
  public int gridWidth;
  public int gridHeight;
  public int paddingLeft;
  public int paddingRight;
  public int paddingTop;
  public int paddingBottom;
  public int keyWidth;
  public int keyHeight;
  public int keySpacingX;
  public int keySpacingY;
  /**
   * Filled from the first twelve children in inflate order, so the layout must declare at least
   * twelve child views.
   */
  public View[] keys = new View[12];

  public GridDialPadView(Context context) {
    super(context);
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();

    final View[] keys = this.keys;
    for (int i = 0; i < keys.length; i++) {
      keys[i] = getChildAt(i);
      keys[i].measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
    }
    int wGap = (int) getResources().getDimension(R.dimen.keyboard_btn_padding);
    paddingLeft = getPaddingLeft();
    paddingRight = getPaddingRight();

    int w = Math.min(DisplayUtils.getScreenWidth(getContext()), DisplayUtils.getScreenHeight(getContext()));
    // The shorter screen side is used so the keys keep the same width in both orientations. For
    // example, with w = 1080 and a 10 px gap, keyWidth = (1080 − 60) / 3 = 340.
    keyWidth = (w - wGap * 6) / 3;

    // Key height is a fixed pixel value picked by width band. The boundaries fall so that w = 540
    // gives 70 and w = 1080 gives 170, because the third band stops below 1080.
    if (w <= 320) {
      keyHeight = 45;
    } else if (w > 320 && w <= 540) {
      keyHeight = 70;
    } else if (w > 540 && w < 1080) {
      keyHeight = 120;
    } else {
      keyHeight = 170;
    }

    paddingTop = getPaddingTop();
    paddingBottom = getPaddingBottom();

    // A key's pitch is its size plus this view's own padding on both sides, not the gap dimension,
    // so the view padding recurs between every pair of keys.
    this.keySpacingX = keyWidth + paddingLeft + paddingRight;
    this.keySpacingY = keyHeight + paddingTop + paddingBottom;
    gridWidth = 3 * keySpacingX;
    gridHeight = 4 * keySpacingY;
  }

  @Override
  public void onLayout(boolean changed, int l, int t, int r, int b) {
    final View[] keys = this.keys;

    // 排第一行
    int keyY = b - t - gridHeight + paddingTop;
    int index = 0;
    // Children 0–2 form the top row and 9–11 the bottom row, so the child order in XML decides the
    // position of each key.
    for (int row = 0; row < 4; row++) {
      int keyX = paddingLeft;
      for (int col = 0; col < 3; col++) {
        View key = keys[index];
        key.layout(keyX, keyY, keyX + keyWidth, keyY + keyHeight);
        keyX += keySpacingX;
        index++;
      }
      keyY += keySpacingY;
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // resolveSize lets an EXACTLY spec override the grid size, caps it under AT_MOST, and uses the
    // grid size itself when UNSPECIFIED.
    setMeasuredDimension(
        ViewGroup.resolveSize(gridWidth, widthMeasureSpec),
        ViewGroup.resolveSize(gridHeight, heightMeasureSpec)
    );
  }

  public GridDialPadView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public GridDialPadView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
