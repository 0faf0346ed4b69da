package com.qihoo.cloudisk.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of tab indicator views; a click on one is handed to the OnClickTabListener.
 */
public class FinalTabWidget extends LinearLayout {

    public interface OnClickTabListener {
        /**
         * Returns true when the click was handled.
         */
        boolean onClickTab(int index, View view);
    }

    private OnClickTabListener onClickTabListener;

    public FinalTabWidget(Context context) {
        super(context);
    }

    public FinalTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnClickTabListener(OnClickTabListener listener) {
        this.onClickTabListener = listener;
    }

    void addTabView(final View view) {
        LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        addView(view, lp);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = indexOfChild(v);
                if (onClickTabListener != null) {
                    onClickTabListener.onClickTab(index, v);
                }
            }
        });
    }

    public View getChildTabViewAt(int index) {
        return getChildAt(index);
    }

    void setCurrentTab(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }
}
