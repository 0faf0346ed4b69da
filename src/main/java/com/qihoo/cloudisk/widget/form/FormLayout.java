/*
 * Lays out a vertical form from a list of FormItem objects, turning each item into a row view and
 * keeping the rows by key for later data collection. Style attributes are read once into ta when
 * the layout is built. Every row gets that same TypedArray through applyAttributes before its data
 * is set. setFormData rebuilds everything from scratch, and getFormDatas asks each tracked row to
 * add its values into one new map.
 */
package com.qihoo.cloudisk.widget.form;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.collection.ArrayMap;

import com.qihoo.cloudisk.R;

import app.core2.DisplayUtils;
import app.core2.ResStyleableSwitch;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Map;

public class FormLayout extends LinearLayout {
    public int itemHeight;
    /**
     * Kept for the life of the layout, because each setFormData call hands it to the new rows.
     */
    public TypedArray ta;
    /**
     * Rows by FormItem key; a duplicate key keeps only the later row here, though both stay on
     * screen.
     */
    public ArrayMap<String, FormItemView> fieldMap = new ArrayMap<String, FormItemView>();
    /**
     * Stays null for the Context-only constructor, so obtainStyledAttributes then supplies only
     * theme values and the defaults passed at each read apply.
     */
    public AttributeSet attrs = null;

    public FormLayout(Context context) {
        super(context);
        initAttributes(context);
    }

    public FormLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        initAttributes(context);
    }

    public FormLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.attrs = attrs;
        initAttributes(context);
    }

    public void addSplitLine() {
        View splitLine = new View(getContext());
        splitLine.setBackgroundResource(R.color.form_split_line_bg);
        LayoutParams paramsSplitLine = new LayoutParams(LayoutParams.MATCH_PARENT,
                DisplayUtils.dpToPx(getContext(), 1));
        addView(splitLine, paramsSplitLine);
    }

    public void addIndentedSplitLine() {
        View splitLine = new View(getContext());
        splitLine.setBackgroundResource(R.color.form_split_line_bg);
        LayoutParams paramsSplitLine = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getContext(), 1));
        int magin = DisplayUtils.dpToPx(getContext(), 13);
        paramsSplitLine.leftMargin = magin;
        addView(splitLine, paramsSplitLine);
    }

    public View createItemView(FormItem formItem) {
        // Row classes are created by reflection through a constructor that takes only a Context;
        // an item with no view class gets the default label row.
        Class<?> viewClass = formItem.getViewClass();
        if (viewClass == null) {
            return new DefaultLabelEditText(getContext());
        } else {
            try {
                Constructor<?> constructor = viewClass.getDeclaredConstructor(Context.class);
                View item = (View) constructor.newInstance(getContext());
                return item;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public final void initAttributes(Context context) {
        itemHeight = DisplayUtils.dpToPx(context, 50);
        ta = context.obtainStyledAttributes(attrs, ResStyleableSwitch.FormLayout);
        // 50dp is the fallback and index 6 can override it; each row is added with this height.
        itemHeight = ta.getDimensionPixelSize(6, itemHeight);
    }


    public ArrayMap<String, String> getFormDatas() {
        ArrayMap<String, String> forms = new ArrayMap<String, String>();
        // Rows are visited in ArrayMap order, not form order, which matters only when two rows
        // write the same map key.
        for (Map.Entry<String, FormItemView> entry : fieldMap.entrySet()) {
            FormItemView field = entry.getValue();
            field.collectData(forms);
        }
        return forms;
    }

    public void setFormData(ArrayList<FormItem> formDatas) {
        // Clearing fieldMap as well keeps rows from an earlier call out of getFormDatas.
        removeAllViews();
        fieldMap.clear();
        addSplitLine();
        for (int i = 0; i < formDatas.size(); i++) {
            FormItem formItem = formDatas.get(i);
            View view;
            view = createItemView(formItem);
            // Views that are null or not an FormItemView are skipped silently: not added, not
            // tracked and not collected.
            if (view instanceof FormItemView) {
                FormItemView field = (FormItemView) view;
                // applyAttributes creates the row's children, so it must come before setData,
                // which fills them.
                field.applyAttributes(ta);
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
                field.setData(formItem);

                fieldMap.put(formItem.getKey(), field);
                // Separators go only between rows: three items give full line, row, indented line,
                // row, indented line, row, full line.
                if (i != formDatas.size() - 1) {
                    addIndentedSplitLine();
                }
            }
        }
        addSplitLine();
    }
}
