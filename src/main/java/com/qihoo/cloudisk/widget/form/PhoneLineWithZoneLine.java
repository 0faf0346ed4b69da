/*
 * Label-and-input row with a zone code between the label and the input. The zone is styled like
 * the input but has no picker or click handler, so the code changes only through setData. Its
 * size, colour, hint colour and typeface come from the same attribute indices as the input, so the
 * zone and number look alike. collectData is inherited, so the zone is shown but not written to
 * the form map.
 */
package com.qihoo.cloudisk.widget.form;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.cloudisk.R;

import app.core2.DisplayUtils;

public class PhoneLineWithZoneLine extends DefaultLabelEditText {

    public TextView zoneView;

    public PhoneLineWithZoneLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PhoneLineWithZoneLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneLineWithZoneLine(Context context) {
        super(context);
    }

    @Override
    public void applyAttributes(TypedArray ta) {
        // Same order as the parent with initZoneView inserted after the label, which puts the zone
        // before the input.
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        clearEnabled = ta.getBoolean(1, true);
        initLabel(ta);
        initZoneView(ta);
        initEditText(ta, clearEnabled);
        initClearButton(ta);
        addTextWatcher();
    }

    public final void initZoneView(TypedArray ta) {
        zoneView = new TextView(getContext());
        zoneView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ta.getDimensionPixelSize(9,
                        DisplayUtils.spToPx(getContext(), 14)));
        zoneView.setClickable(true);
        zoneView.setText("+86");
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int padding = DisplayUtils.dpToPx(getContext(), 5);
        zoneView.setPadding(padding, padding, padding, padding);
        zoneView.setGravity(Gravity.CENTER_VERTICAL);


        zoneView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ta.getDimensionPixelSize(9,
                        DisplayUtils.spToPx(getContext(), 14)));
        // Colours and typeface follow initEditText: index 8 gives the text colour, index 2 the
        // hint colour, and index 7 the style (2 italic, 1 bold, anything else plain).
        zoneView.setTextColor(ta.getColor(8,
                getResources().getColor(R.color.form_edit_text_color)));
        zoneView.setHintTextColor(ta.getColor(2,
                getResources().getColor(R.color.form_edit_text_hit_color)));
        zoneView.setGravity(Gravity.CENTER_VERTICAL);
        zoneView.setCursorVisible(true);
        int style = ta.getInt(7, 0);
        if (style == 2) {
            Typeface tf = Typeface.defaultFromStyle(Typeface.ITALIC);
            zoneView.setTypeface(tf);
        } else if (style == 1) {
            zoneView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            zoneView.setTypeface(Typeface.DEFAULT);
        }

        // Wrap-content size with no weight, so the zone takes only its text width and the input's
        // weight absorbs the rest.
        addView(zoneView, params);
    }

    @Override
    public void setData(FormItem item) {
        super.setData(item);
        // An empty or missing "zone" extra falls back to "+86", the same text the view starts
        // with.
        String zone = item.getExtra("zone");
        zone = TextUtils.isEmpty(zone) ? "+86" : zone;
        zoneView.setText(zone);
    }
}
