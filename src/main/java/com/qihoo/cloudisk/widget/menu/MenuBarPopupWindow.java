/*
 * Bottom popup that shows a MenuBarView filled from its own copy of the items and forwards taps to
 * one listener. Items passed to setItems reach the view only on the next show or refreshItems
 * call.
 */
package com.qihoo.cloudisk.widget.menu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.qihoo.cloudisk.R;

import java.util.ArrayList;
import java.util.List;

public class MenuBarPopupWindow extends BasePopupWindow implements OnMenuItemClickListener {
    private View contentView2;  // 用于显示的内容
    private MenuBarView menuBarView;
    private final List<MenuItem2> items = new ArrayList<>();

    private OnMenuItemClickListener listener;

    public MenuBarPopupWindow(Activity activity) {
        super(activity);

        contentView2 = LayoutInflater.from(activity).inflate(R.layout.menu_bar_view, null, false);
        menuBarView = contentView2.findViewById(R.id.menu_bar_view);
        menuBarView.setOnMenuItemClickListener(this);
        // Makes the inflated layout the popup content; the base class marks it clickable.
        setContentView(contentView2);
    }

    public void setMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the stored list; null or empty leaves it empty.
     */
    public void setItems(List<MenuItem2> list) {
        items.clear();
        if (list != null && list.size() > 0) {
            items.addAll(list);
        }
    }

    /**
     * Returns the first item with that id, or null. The overflow entry built by MenuBarView is not
     * in this list, so its -1 id is not found here.
     */
    public MenuItem2 findItemById(int id) {
        for (MenuItem2 item : items) {
            if (item.id == id) return item;
        }

        return null;
    }

    @Override
    public void onMenuItemClick(int position, MenuItem2 item) {
        // Taps are dropped while no listener is set.
        if(listener != null) {
            listener.onMenuItemClick(position, item);
        }
    }

    public void refreshItems() {
        // 更新数据
        menuBarView.setItems(items);
    }

    @Override
    protected void onContentSet(View contentView) { // 设置 contentview 的时候更新数据
        refreshItems();
    }
}
