/*
 * Shows a list adapter's items in several columns by putting a private RowAdapter between the
 * ListView and the caller's adapter. RowAdapter groups consecutive items into rows of numColumns
 * items, except that an item of odd view type takes a whole row. In multi-column rows the item
 * views sit inside a horizontal LinearLayout, each with an equal share of the width. Each cell
 * carries its item index as a tag, and shared click listeners report that index to the caller's
 * listeners, while the ListView's own row clicks are passed on only in single-column mode.
 * Data-change events from the caller's adapter are relayed to RowAdapter so the row count is
 * recomputed.
 */
package com.privelin.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qihoo.cloudisk.R;

/**
 * 一个真正支持多列显示的GridView实现
 */
public class GridView extends ListView {
    /**
     * setNumColumns never leaves this below 1.
     */
    public int numColumns = 1;
    /**
     * Created on the first setAdapter call and then kept for later adapters; it reads the current
     * userAdapter each time it is called.
     */
    public RowAdapter rowAdapter = null;
    public ListAdapter userAdapter = null;
    /**
     * Captured on the first setNumColumns call and put back when the grid returns to one column.
     */
    public Drawable defaultSelector = null;
    public OnItemClickListener userItemClickListener = null;
    public OnItemLongClickListener userItemLongClickListener = null;
    /**
     * Forwards change and invalidation events from the caller's adapter to rowAdapter, so the
     * ListView recounts rows.
     */
    private final DataSetObserver userAdapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (rowAdapter != null) {
                rowAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onInvalidated() {
            if (rowAdapter != null) {
                rowAdapter.notifyDataSetInvalidated();
            }
        }
    };
    public OnItemClickListener itemClickProxy = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // With several columns, the positions the ListView reports are row numbers, not item
            // indices, so these clicks are dropped and the per-cell tag listeners report clicks
            // instead.
            if (numColumns > 1) {
                return;
            }

            if (userItemClickListener != null) {
                userItemClickListener.onItemClick(parent, view, position, id);
            }
        }
    };

    public OnItemLongClickListener itemLongClickProxy = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (numColumns > 1) {
                return false;
            }

            if (userItemLongClickListener != null) {
                return userItemLongClickListener.onItemLongClick(parent, view, position, id);
            }

            return false;
        }
    };

    public OnClickListener tagClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the item index written in getView, and the id passed equals that index
            // because RowAdapter.getItemId returns its argument.
            Object tag = view.getTag(R.id.view_key_tag);
            if (tag != null && tag instanceof Integer && userItemClickListener != null) {
                int position = (Integer) tag;
                userItemClickListener.onItemClick(GridView.this, view, position, rowAdapter.getItemId(position));
            }
        }
    };

    public OnLongClickListener tagLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            Object tag = view.getTag(R.id.view_key_tag);
            if (tag != null && tag instanceof Integer && userItemLongClickListener != null) {
                int position = (Integer) tag;
                return userItemLongClickListener.onItemLongClick(GridView.this, view, position, rowAdapter.getItemId(position));
            }

            return false;
        }
    };

    public GridView(Context context) {
        super(context);
    }

    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Values above 1 give a transparent selector with unfocusable items. Values of 1 or less are
     * stored as 1 and restore the saved selector.
     */
    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;

        if (defaultSelector == null) {
            defaultSelector = getSelector();
        }

        if (this.numColumns > 1) {
            setSelector(new ColorDrawable(Color.TRANSPARENT));
            setItemsCanFocus(false);
        } else if (this.numColumns <= 1) {
            this.numColumns = 1;
            setSelector(defaultSelector);
            setItemsCanFocus(true);
        }

        // Rows depend on numColumns, so the row adapter is told to recount and rebind.
        if (rowAdapter != null) {
            rowAdapter.notifyDataSetChanged();
        }
        requestLayout();
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        userItemClickListener = listener;
        super.setOnItemClickListener(itemClickProxy);
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        userItemLongClickListener = listener;
        super.setOnItemLongClickListener(itemLongClickProxy);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer is removed from the old adapter first, so that adapter's later changes no
        // longer reach rowAdapter.
        if (userAdapter != null) {
            userAdapter.unregisterDataSetObserver(userAdapterObserver);
        }
        userAdapter = adapter;
        if (userAdapter != null) {
            userAdapter.registerDataSetObserver(userAdapterObserver);
        }
        if (rowAdapter == null) {
            rowAdapter = new RowAdapter();
        }

        // The ListView only ever sees rowAdapter, and item data is read through userAdapter.
        super.setAdapter(rowAdapter);
    }

    public class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Rows are counted as getColumnsInRow fills them. Example: 7 items in 3 columns give 3
            // rows, and the last row holds one item.
            if (userAdapter == null) {
                return 0;
            }
            int rows = 0;
            // Each step jumps by the size of the row that starts at index, so full-width items
            // each end a row early.
            for (int index = 0; index < userAdapter.getCount(); index += getColumnsInRow(index)) {
                rows++;
            }
            return rows;
        }

        @Override
        public Object getItem(int position) {
            // Rows carry no item object, and callers get data from their own adapter by item
            // index.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Row types mirror the caller's types, so a recycled row view is only handed back for
            // a row whose first item has the same type.
            return userAdapter == null ? 1 : userAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // A row's type is the type of its first item, and isFullWidthRow relies on this.
            return userAdapter.getItemViewType(getFirstItemPosition(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int itemIndex = getFirstItemPosition(position);
            //只有一列 直接分派
            if (numColumns == 1) {
                // With one column every row holds one item, so the item index equals the row
                // position.
                return userAdapter.getView(itemIndex, convertView, parent);
            } else {
                if (isFullWidthRow(position)) {
                    return userAdapter.getView(itemIndex, convertView, parent);
                }
                //多列显示
                int columnCount = getColumnsInRow(itemIndex);
                // A recycled convertView comes from a row of the same type, which in multi-column
                // mode is a LinearLayout built below.
                ViewGroup rootView =(ViewGroup) convertView;
                if (rootView == null) {
                    //新建一个AbsListView.LayoutParams
                    ViewGroup.LayoutParams rootParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    //创建一个横向的LinearLayout
                    rootView = new LinearLayout(getContext());
                    rootView.setLayoutParams(rootParams);
                    ((LinearLayout) rootView).setOrientation(LinearLayout.HORIZONTAL);
                }

                // The list's measured width is split evenly, for example 720 / 3 = 240 px per
                // cell, so any remainder pixels stay empty.
                int colWidth = getMeasuredWidth() / numColumns;
                int colHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                // One params object is shared by every cell of this row.
                LinearLayout.LayoutParams colParams = new LinearLayout.LayoutParams(colWidth, colHeight);

                //一行中的每列均分宽度
                for (int i = 0; i < columnCount; i++) {
                    View child;
                    //为每列选定合适的View来显示
                    //若可以复用旧的
                    if (i < ((LinearLayout)rootView).getChildCount()) {
                        child = rootView.getChildAt(i);
                        child.setVisibility(View.VISIBLE);
                        userAdapter.getView(itemIndex + i, child, rootView);
                    } else {//新建
                        child = userAdapter.getView(itemIndex + i, null, rootView);
                        if (child != null) {
                            child.setLayoutParams(colParams);
                            ((LinearLayout) rootView).addView(child);
                        }
                    }

                    //设置
                    if (child != null) {
                        // Params are set again on recycled cells because colWidth may have changed
                        // since the cell was built.
                        child.setLayoutParams(colParams);
                        // The tag and listeners let tagClickListener and tagLongClickListener
                        // report this cell's item index.
                        child.setTag(R.id.view_key_tag, itemIndex + i);
                        child.setOnClickListener(tagClickListener);
                        child.setOnLongClickListener(tagLongClickListener);
                    }
                }

                //隐藏剩下的
                for (int i = columnCount; i < numColumns; i++) {
                    LinearLayout viewGroup = (LinearLayout)rootView;
                    if (i < viewGroup.getChildCount()) {
                        viewGroup.getChildAt(i).setVisibility(View.GONE);
                    }
                }

                return rootView;
            }
        }

        /**
         * 返回当前行应该显示的列数
         *
         * @param index userAdapter中该行第一项的序号
         * @return 列数
         */
        public final int getColumnsInRow(int index) {
            // Example: 7 items, 3 columns and index 6 give 1 column. A row that starts with an
            // item of odd view type holds that item alone.
            int col = userAdapter.getCount();
            if ((userAdapter.getItemViewType(index) & 1) == 1) {
                return 1;
            }
            // Example: 7 items in 3 columns at index 3 gives 3 + 3 = 6 ≤ 7, so the row is full
            // with 3 columns.
            if (index + numColumns <= col) {
                return numColumns;
            } else {
                return col - index;
            }
        }

        /**
         * 返回行的第一个数据序号
         *
         * @param position ListView中的行号
         * @return userAdapter中第一列的序号
         */
        public final int getFirstItemPosition(int position) {
            // Rows are walked from the start each time, so cost grows with position, and getView,
            // getItemViewType and getCount all repeat this walk. Example: 7 items in 3 columns at
            // position 2 goes 0 → 3 → 6.
            int index = 0;
            for (int row = 0; row < position; row++) {
                index += getColumnsInRow(index);
            }
            return index;
        }

        public final boolean isFullWidthRow(int position) {
            // The row's type is its first item's type, so an odd type here marks a row that holds
            // one item, which getView hands straight to the caller's adapter.
            return (getItemViewType(position) & 1) == 1;
        }
    }
}
