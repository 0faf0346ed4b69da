/*
 * Puts menu items into a non-scrolling grid through an inner adapter. Each cell reports its tap
 * back to onMenuItemClick, which either opens a submenu or passes the tap on to the listener. The
 * context given to the constructor must be an Activity, since the submenu is built from it.
 */
package com.qihoo.cloudisk.widget.menu;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.main.MoreMenuLayer;
import com.qihoo.cloudisk.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of four columns. An item with a submenu opens a MoreMenuLayer instead of being passed to
 * the listener.
 */
public class MenuBarView extends NoScrollGridView implements OnMenuItemClickListener {
    private OnMenuItemClickListener itemClickListener;
    private Context context;
    private MenuItemAdapter adapter2 = new MenuItemAdapter();
    /**
     * Holds the most recent submenu; each tap on a submenu item replaces it with a new one.
     */
    private MoreMenuLayer activeSubMenu;

    public MenuBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setAdapter(adapter2);
        setColumnsNumber(4);
    }

    public MenuBarView(Context context) {
        this(context, null);
    }

    @Override
    public void onMenuItemClick(int position, MenuItem2 item) {
        // Without a listener, even submenu items do nothing.
        if (this.itemClickListener == null) {
            return;
        }

        if (item.hasSubMenu) {
            // The submenu gets the outer listener directly, so its taps do not pass through this
            // view.
            activeSubMenu = new MoreMenuLayer((Activity) context, this.itemClickListener, item.subItems);
            activeSubMenu.show();
        } else {
            this.itemClickListener.onMenuItemClick(position, item);
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setItems(List<MenuItem2> pathActions) {
        adapter2.replaceItems(pathActions);
    }

    class MenuItemAdapter extends BaseAdapter {
        /**
         * Holds the cells actually shown, which can differ from the list passed in.
         */
        public final List<MenuItem2> items = new ArrayList<>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getMenuItem(position);
        }

        public MenuItem2 getMenuItem(int position) {
            return items.get(position);
        }

        public void replaceItems(List<MenuItem2> newItems) {
            // Clears first, so null or an empty list leaves no cells.
            items.clear();

            if (newItems != null && newItems.size() > 0) {
                // Up to four items show as given. With six, items 0 to 2 show, and a fourth cell
                // with id -1 holds items 3 to 5.
                if (newItems.size() > 4) {
                    // 超过 4 项时只显示前 3 项，其余放入“更多”子菜单
                    List<MenuItem2> submenuItems = newItems.subList(3, newItems.size());
                    newItems = newItems.subList(0, 3);

                    items.addAll(newItems);
                    MenuItem2 moreMenuItem = new MenuItem2(-1, R.drawable.ic_bottom_menu_more, "更多");
                    moreMenuItem.hasSubMenu = true;
                    moreMenuItem.subItems = submenuItems;
                    items.add(moreMenuItem);
                } else {
                    items.addAll(newItems);
                }
            }

            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuItemViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_bar_view_item, parent, false);
                holder = new MenuItemViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MenuItemViewHolder) convertView.getTag();
            }

            // Rebinds every time, because a recycled convertView may still show another position's
            // item.
            holder.bind(position);

            return convertView;
        }

        class MenuItemViewHolder {
            View itemView;
            ImageView iconView;
            TextView titleView;

            public MenuItemViewHolder(View view) {
                itemView = view;
                iconView = view.findViewById(R.id.menu_item_icon);
                titleView = view.findViewById(R.id.menu_item_text);
            }

            public void bind(final int position) {
                final MenuItem2 item = getMenuItem(position);

                itemView.setEnabled(item.enabled);
                // Reset on each bind so a recycled cell reports its current position and item.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuItemClick(position, item);
                    }
                });
                iconView.setImageResource(item.iconRes);
                iconView.setEnabled(item.enabled);

                titleView.setText(item.title);
                titleView.setEnabled(item.enabled);
            }
        }

    }
}
