/*
 * Lays adapter items out as a grid: one horizontal LinearLayout per row is appended to the
 * vertical parent, and each cell is a weight-1 LinearLayout holding one item view. Every item view
 * is built on each rebuild with no recycling. setColumnsNumber clamps its value and rebuilds at
 * once, while the two auto-fill setters only store flags that take effect at the next
 * refreshItems.
 */
package com.qihoo.cloudisk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class NoScrollGridView extends NoScrollListView {

    /**
     * Starts at 3; with 1, fillItems falls back to the plain vertical list of the parent class.
     */
    public int columnsNumber = 3;
    public boolean autoFill = true;        //是否自动填充新行
    public boolean onlyAutoFillRow1 = true; //仅自动填充第一行


    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollGridView(Context context) {
        super(context);
    }

    @Override
    public void fillItems() {
        if (adapter == null) {
            return;
        }
        int itemCount = adapter.getCount();
        if (itemCount < 1) {
            return;
        }
        if (columnsNumber < 0) {
            return;
        }
        if (columnsNumber == 1) {
            super.fillItems();
            return;
        }

        // 行数 = 元素数 / 列数（向上取整）
        int rowCount = (itemCount / columnsNumber) + (itemCount % columnsNumber == 0 ? 0 : 1);
        for (int r = 0; r < rowCount; r++) {
            LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setOrientation(HORIZONTAL);
            LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(0, 0);
            rowLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rowLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            addView(rowLayout, rowLayoutParams);

            for (int c = 0; c < columnsNumber; c++) {
                int position = r * columnsNumber + c;
                // Past the last item, the row stops early when autoFill is set and either this is
                // row 0 with onlyAutoFillRow1 set, or onlyAutoFillRow1 is off. Otherwise empty
                // weighted cells pad the row. With the defaults, 2 items in 3 columns give a
                // single row of two halves, while 7 items leave row 2 with item 6 plus two blank
                // thirds.
                if (position >= itemCount && (autoFill && (onlyAutoFillRow1 && r == 0 || !onlyAutoFillRow1))) {
                    break;
                }
                LinearLayout subItemLayout = new LinearLayout(getContext());
                if (position < itemCount) {
                    View itemView = adapter.getView(position, null, subItemLayout);
                    ViewGroup.LayoutParams viewLayoutParams = itemView.getLayoutParams();
                    // LinearLayout params from the adapter keep their height and get a full cell
                    // width; any other type, or null, is replaced with MATCH_PARENT by
                    // WRAP_CONTENT.
                    if (viewLayoutParams instanceof LinearLayout.LayoutParams) {
                        viewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    } else {
                        viewLayoutParams = new LinearLayout.LayoutParams(0, 0);
                        viewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        viewLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    subItemLayout.addView(itemView, viewLayoutParams);
                }
                LinearLayout.LayoutParams subItemLayoutParams = new LinearLayout.LayoutParams(0, 0);
                subItemLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                // Zero base width with weight 1 gives every cell in a row the same width.
                subItemLayoutParams.weight = 1;
                rowLayout.addView(subItemLayout, subItemLayoutParams);
            }
        }
    }

    public int getColumnsNumber() {
        return columnsNumber;
    }

    public void setAutoFill(boolean autoFill) {
        this.autoFill = autoFill;
    }

    public void setColumnsNumber(int columnsNumber) {
        // Values below 1 become 1, for example 0 gives 1, which switches to the list layout on the
        // rebuild.
        this.columnsNumber = columnsNumber < 1 ? 1 : columnsNumber;
        refreshItems();
    }

    public void setOnlyAutoFillRow1(boolean onlyAutoFillRow1) {
        this.onlyAutoFillRow1 = onlyAutoFillRow1;
    }
}
