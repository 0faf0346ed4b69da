/*
 * Builds a title bar from an inflated layout with a back button, a title container, a right
 * container and a left container, and lets callers fill or swap what each one shows. The back
 * button finishes the hosting activity until setOnBackListener replaces its listener. Most title,
 * right and left setters clear their container and inflate a fresh layout into it.
 * addRightImageButton, addRightView and setLeftView instead append to what is already there. The
 * blackStyle flag links applyDarkStyle and setTitle, so a title set after the dark style is
 * applied still gets white text.
 */
package com.qihoo.cloudisk.widget.titlebar;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.cloudisk.DisplayUtils;
import com.qihoo.cloudisk.R;

/**
 * 公共标题栏View，带返回键，标题, 右键
 */
public class TitleBarLayout extends RelativeLayout {

    /**
     * 返回键
     */
    private final ImageView backButton;

    /**
     * 标题的容器
     */
    private final LinearLayout titleContainer;

    /**
     * 右边按钮的容器
     */
    private final LinearLayout rightContainer;

    /**
     * 标题（默认的view）
     */
    private TextView titleView;

    /**
     * 左边按钮区域
     */
    private final FrameLayout leftContainer;

    /**
     * 黑色的样式
     */
    private boolean blackStyle;

    /**
     * Inflates the bar layout into this view first, so the ids looked up below are found in that
     * layout and the container fields stay fixed for the bar's lifetime.
     */
    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.magicbox_title_bar_layout, this);

        this.backButton = this.findViewById(R.id.title_bar_back_button);
        // Default back action. setOnBackListener replaces this listener, so after that call the
        // activity is finished only if the new listener does it.
        this.backButton.setOnClickListener(v -> finishActivity(v));

        this.titleContainer = this.findViewById(R.id.title_bar_title);
        this.rightContainer = this.findViewById(R.id.title_bar_right_button);
        this.leftContainer = this.findViewById(R.id.left_view_holder);

        // Sets the root height by platform. SDK 22 or lower gets 44dp, and SDK 23 on a device
        // whose brand is ZTE (any letter case) also gets 44dp. Any other SDK below 26 gets 78dp,
        // and SDK 26 and up keeps the layout's own height. For example, a non-ZTE SDK 24 device
        // gets 78dp, converted by DisplayUtils.dpToPx.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            View view = findViewById(R.id.root);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = DisplayUtils.dpToPx(context, 44.0F);
            view.setLayoutParams(lp);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M && "ZTE".equalsIgnoreCase(Build.BRAND)) {
            View view = findViewById(R.id.root);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = DisplayUtils.dpToPx(context, 44.0F);
            view.setLayoutParams(lp);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            View view = findViewById(R.id.root);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = DisplayUtils.dpToPx(context, 78.0F);
            view.setLayoutParams(lp);
        }
    }

    /**
     * Finishes only when the button's context is itself an Activity; with any other Context type
     * the click does nothing.
     */
    private static void finishActivity(View v) {
        Context context = v.getContext();
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Lays the bar out again and redraws it after its title or buttons changed.
     */
    public void refresh() {
        requestLayout();
        invalidate();
    }

    public void setOnBackListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    /**
     * Resolves the string resource and goes through setTitle(CharSequence), so it gets the same
     * dark-style handling.
     */
    public void setTitle(int resId) {
        setTitle(getContext().getString(resId));

    }

    public void setTitle(CharSequence title) {
        // Clearing first keeps a single title view in the container; titleView is then pointed at
        // the newly inflated one.
        titleContainer.removeAllViews();

        inflate(getContext(), R.layout.magicbox_title_bar_custom_title_view, titleContainer);
        this.titleView = (TextView) titleContainer.findViewById(R.id.text_view);
        this.titleView.setText(title);
        // Recolors a title created after applyDarkStyle. A title that already exists when the dark
        // style is applied is recolored by applyDarkStyle itself.
        if (blackStyle) {
            this.titleView.setTextColor(getResources().getColor(R.color.white));
        }
        titleContainer.setVisibility(VISIBLE);
    }

    public void setRightImage(int resId, OnClickListener onClickListener) {
        // Replaces all earlier right content, including buttons appended by addRightImageButton or
        // addRightView.
        rightContainer.removeAllViews();

        View.inflate(getContext(), R.layout.magicbox_title_bar_right_image_button, rightContainer);
        ImageView imageView = (ImageView) rightContainer.findViewById(R.id.image_view);
        imageView.setImageResource(resId);
        // The listener goes on the whole container, not on the image, so a click anywhere in the
        // right area triggers it.
        rightContainer.setOnClickListener(onClickListener);
    }


    /**
     * Appends without clearing, so repeated calls line up several 40dp-wide, full-height buttons
     * side by side, each with its own listener.
     */
    public void addRightImageButton(int resId, OnClickListener onClickListener) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's selectableItemBackground attribute to a resource id, which becomes
        // the button's background.
        getContext().getTheme().resolveAttribute(
                R.attr.selectableItemBackground, typedValue, true);
        imageView.setBackgroundResource(typedValue.resourceId);
        imageView.setImageResource(resId);

        rightContainer.setOrientation(LinearLayout.HORIZONTAL);
        // 40dp converted to pixels for this display; at a density of 3 that is 120px.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getContext().getResources().getDisplayMetrics());
        rightContainer.addView(imageView, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));

        imageView.setOnClickListener(onClickListener);
    }

    /**
     * Appends like addRightImageButton, with the same 40dp width and full height; the listener is
     * set on the given view itself.
     */
    public void addRightView(View view, OnClickListener onClickListener) {
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getContext().getResources().getDisplayMetrics());
        rightContainer.addView(view, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setOnClickListener(onClickListener);
    }

    public void setRightTextRes(int resId, OnClickListener onClickListener) {
        // Passing color 0 makes setRightTextWithColor keep the text color from the inflated
        // layout.
        setRightTextWithColor(getContext().getString(resId), 0, onClickListener);
    }

    public void setRightText(CharSequence text, OnClickListener onClickListener) {
        setRightTextWithColor(text, 0, onClickListener);
    }

    public void setRightTextWithColor(CharSequence text, int color, OnClickListener onClickListener) {
        rightContainer.removeAllViews();

        View.inflate(getContext(), R.layout.magicbox_title_bar_right_text_button, rightContainer);
        TextView textView = (TextView) rightContainer.findViewById(R.id.text_view);
        textView.setText(text);
        // Zero means "no color", so the fully transparent color value 0 can't be applied through
        // this method.
        if (color != 0) {
            textView.setTextColor(color);
        }
        // As in setRightImage, the listener sits on the container rather than on the text view.
        rightContainer.setOnClickListener(onClickListener);
    }


    /**
     * 设置右边按钮区域的布局
     */
    public void setRightView(int resId) {
        // Swaps only the content; a listener set earlier on the container by another setter stays
        // attached.
        rightContainer.removeAllViews();
        View.inflate(getContext(), resId, rightContainer);
    }

    public void setLeftText(CharSequence text, OnClickListener onClickListener) {
        // Replaces prior left content and puts the listener on the container; the container's
        // visibility is left as it was.
        leftContainer.removeAllViews();
        View.inflate(getContext(), R.layout.magicbox_title_bar_left_text_button, leftContainer);
        TextView textView = (TextView) leftContainer.findViewById(R.id.text_view);
        textView.setText(text);
        leftContainer.setOnClickListener(onClickListener);
    }

    public void setLeftView(View view) {
        // Makes the container visible and appends without clearing, so calling this twice shows
        // both views.
        leftContainer.setVisibility(VISIBLE);
        leftContainer.addView(view);
    }

    public void showBackButton() {
        backButton.setVisibility(VISIBLE);
    }

    public void hideBackButton() {
        backButton.setVisibility(GONE);
    }

    public void showRightButton() {
        rightContainer.setVisibility(VISIBLE);
    }

    public void hideRightButton() {
        rightContainer.setVisibility(GONE);
    }

    public LinearLayout getRightButton() {
        return rightContainer;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    /**
     * Returns null until setTitle has run at least once.
     */
    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Sets blackStyle first so later setTitle calls keep white text, then swaps the back icon and
     * background and recolors any existing title. Passing 0 to setSystemUiVisibility clears every
     * system UI flag on the decor view, not only the one for status bar text.
     */
    public void applyDarkStyle() {
        this.blackStyle = true;

        backButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_button_white));
        setBackgroundColor(getResources().getColor(R.color.actionbar_bg_black));

        TextView titleView = getTitleView();
        if (titleView != null) {
            titleView.setTextColor(getResources().getColor(R.color.white));
        }

        //状态栏的字改成白色
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).getWindow().getDecorView().setSystemUiVisibility(0);
        }
    }

    /**
     * 修改背景颜色
     */
    public void setBlackStyle(int backgroundColor) {
        // Runs the full dark style first, so the color set next replaces the background that
        // applyDarkStyle has just applied.
        applyDarkStyle();

        setBackgroundColor(backgroundColor);
    }
}
