/*
 * Extends the label-and-input row with a tappable zone code placed between the label and the
 * input. Tapping the zone opens a ZonePickerDialog seeded with the current zone, and zoneListener
 * writes the chosen code back into zoneView. collectData adds the zone under the fixed key "zone"
 * next to the phone text. Both getZone and setData fall back to "+86" when the zone text is empty.
 */
package com.qihoo.cloudisk.widget.form;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.cloudisk.R;

import app.core2.DisplayUtils;

import java.util.Map;

public class DefaultPhoneWithZoneLine extends DefaultLabelEditText implements View.OnClickListener {
    public TextView zoneView;
    /**
     * One listener serves every picker this row opens; it only replaces the zone text with the
     * chosen item's code.
     */
    public ZonePickerDialog.ZoneSelectListener zoneListener = new ZonePickerDialog.ZoneSelectListener() {
        @Override
        public void onZoneSelected(ZonePickerDialog.ZoneItem zone) {
            zoneView.setText(zone.getCode());
        }
    };

    public DefaultPhoneWithZoneLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DefaultPhoneWithZoneLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultPhoneWithZoneLine(Context context) {
        super(context);
    }

    @Override
    public void applyAttributes(TypedArray ta) {
        // Same steps as the parent's applyAttributes with initZoneView inserted, which places the
        // zone view between the label and the input.
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        clearEnabled = ta.getBoolean(1, true);
        initLabel(ta);
        initZoneView(ta);
        initEditText(ta, clearEnabled);
        initClearButton(ta);
        addTextWatcher();
    }

    @Override
    public void collectData(Map<String, String> forms) {
        super.collectData(forms);
        // The key "zone" is fixed, so two such rows in one form write the same entry and only one
        // value survives.
        forms.put("zone", getZone());
    }

    public String getZone() {
        String zone = zoneView.getText().toString();
        // Empty text reads back as "+86" rather than "", for example after a picker item with an
        // empty code.
        return TextUtils.isEmpty(zone) ? "+86" : zone;
    }

    public void initZoneView(TypedArray ta) {
        zoneView = new TextView(getContext());
        zoneView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ta.getDimensionPixelSize(9,
                        DisplayUtils.spToPx(getContext(), 14)));
        zoneView.setClickable(true);
        zoneView.setText("+86");
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int padding = DisplayUtils.dpToPx(getContext(), 5);
        zoneView.setPadding(padding, padding, padding, padding);
        // setCompoundDrawables needs explicit bounds; the intrinsic size draws the down arrow at
        // its natural size to the right of the code.
        Drawable drawableRight = getResources().getDrawable(R.drawable.arrow_down);
        drawableRight.setBounds(0, 0, drawableRight.getIntrinsicWidth(),
                drawableRight.getIntrinsicHeight());
        zoneView.setCompoundDrawables(null, null, drawableRight, null);
        zoneView.setGravity(Gravity.CENTER_VERTICAL);
        addView(zoneView, params);

        // The row itself is the listener, and onClick filters by view; PhoneInputLine relies on
        // this when it adds its own clickable button.
        zoneView.setOnClickListener(this);
    }

    public void showZonePicker() {
        ZonePickerDialog dialog = new ZonePickerDialog(getContext(), getZone());
        dialog.setOnZoneSelectListener(zoneListener);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v == zoneView) {
            showZonePicker();
        }
    }

    @Override
    public void setData(FormItem item) {
        super.setData(item);
        // A missing or empty "zone" extra resets the view to "+86", so a reused row does not keep
        // the previous item's zone.
        String zone = item.getExtra("zone");
        zone = TextUtils.isEmpty(zone) ? "+86" : zone;
        zoneView.setText(zone);
    }
}
