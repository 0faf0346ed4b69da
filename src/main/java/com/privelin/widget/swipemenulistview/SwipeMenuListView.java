package com.privelin.widget.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.novel.widget.swipe.SwipeMenu;
import app.novel.widget.swipe.SwipeMenuCreator;
import app.novel.widget.swipe.SwipeMenuItem;

/**
 * A ListView whose rows open a menu when swiped to the left: the menu's buttons (built by the
 * creator) show at the row's right edge, and a tap on one reports the row and the button.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private PopupWindow openMenu;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                closeMenu();
                downX = event.getX();
                downY = event.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (menuCreator != null && downPosition != INVALID_POSITION && -dx > touchSlop * 3
                        && Math.abs(event.getY() - downY) < touchSlop) {
                    openMenu(downPosition);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    public void openMenu(final int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null || menuCreator == null) {
            return;
        }
        final SwipeMenu menu = new SwipeMenu(getContext());
        menuCreator.create(menu);
        LinearLayout buttons = new LinearLayout(getContext());
        int width = 0;
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            final int index = i;
            SwipeMenuItem item = menu.getMenuItem(i);
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setText(item.getTitle());
            button.setTextSize(item.getTitleSize());
            button.setTextColor(item.getTitleColor());
            button.setBackground(item.getBackground());
            button.setOnClickListener(v -> {
                closeMenu();
                if (onMenuItemClickListener != null) {
                    onMenuItemClickListener.onMenuItemClick(position, menu, index);
                }
            });
            buttons.addView(button, new LinearLayout.LayoutParams(item.getWidth(), row.getHeight()));
            width += item.getWidth();
        }
        openMenu = new PopupWindow(buttons, width, row.getHeight(), true);
        openMenu.setOutsideTouchable(true);
        openMenu.showAsDropDown(row, row.getWidth() - width, -row.getHeight());
    }

    public void closeMenu() {
        if (openMenu != null) {
            openMenu.dismiss();
            openMenu = null;
        }
    }
}
