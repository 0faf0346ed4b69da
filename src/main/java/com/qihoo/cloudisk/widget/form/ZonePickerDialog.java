/*
 * Shows a wheel of country or region entries and hands the chosen ZoneItem to a listener. The
 * shared static countries list is parsed once from an embedded JSON array. Each entry becomes a
 * "name  code" label in the same order, so a wheel position is also an index into countries. The
 * constructor preselects the entry whose code equals curVal, the wheel's scroll callback keeps
 * selectedIndex current, and a confirm click passes countries.get(selectedIndex) to the listener
 * before closing the dialog.
 */
package com.qihoo.cloudisk.widget.form;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bruce.pickerview.LoopScrollListener;
import com.bruce.pickerview.LoopView;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.utils.JsonUtils;

import java.util.ArrayList;

/**
 * 地区选择器
 */
public class ZonePickerDialog extends PickerDialog {
    /**
     * Static and filled lazily by initWindow, so every dialog instance shares one parsed list.
     */
    public static ArrayList<ZoneItem> countries;
    private LoopView wheelView;
    private ZoneSelectListener pickListener;
    /**
     * Index into countries; stays 0, the first entry, when no code matches curVal.
     */
    private int selectedIndex = 0;

    public ZonePickerDialog(Context context, String curVal) {
        super(context);
        setContentView(R.layout.dialog_zone_picker);
        // Must run before the loop below, which iterates countries and needs the list to be
        // loaded.
        initWindow();
        bindViews();

        setTitleText("请选择国家或地区");

        wheelView = (LoopView) findViewById(R.id.wheel_view);
        ArrayList<String> nameCodes = new ArrayList<String>();
        int index = 0;
        for (ZoneItem countryCode : countries) {
            nameCodes.add(countryCode.name + "  " + countryCode.code);
            // Every matching entry overwrites selectedIndex, so with a code listed twice, such as
            // "+1", the later of the two entries is preselected.
            if (curVal.equals(countryCode.code)) {
                selectedIndex = index;
            }
            index++;
        }
        wheelView.setDataList(nameCodes);
        wheelView.setInitPosition(selectedIndex);
        wheelView.setLoopListener(new LoopScrollListener() {
            @Override
            public void onItemSelect(int index) {
                // Wheel positions line up with countries because nameCodes was built in list
                // order.
                selectedIndex = index;
            }
        });
    }

    private void initWindow() {
        if (countries == null) {
            String content = "[{\"name\":\"中国大陆\",\"code\":\"+86\"},{\"name\":\"香港\",\"code\":\"+852\"},{\"name\":\"澳门\",\"code\":\"+853\"},{\"name\":\"台湾\",\"code\":\"+886\"},{\"name\":\"韩国\",\"code\":\"+82\"},{\"name\":\"日本\",\"code\":\"+81\"},{\"name\":\"美国\",\"code\":\"+1\"},{\"name\":\"新加坡\",\"code\":\"+65\"},{\"name\":\"巴西\",\"code\":\"+55\"},{\"name\":\"俄罗斯\",\"code\":\"+7\"},{\"name\":\"马来西亚\",\"code\":\"+60\"},{\"name\":\"加拿大\",\"code\":\"+1\"},{\"name\":\"澳大利亚\",\"code\":\"+61\"},{\"name\":\"英国\",\"code\":\"+44\"},{\"name\":\"意大利\",\"code\":\"+39\"},{\"name\":\"泰国\",\"code\":\"+66\"},{\"name\":\"德国\",\"code\":\"+49\"},{\"name\":\"墨西哥\",\"code\":\"+52\"},{\"name\":\"葡萄牙\",\"code\":\"+351\"},{\"name\":\"法国\",\"code\":\"+33\"},{\"name\":\"越南\",\"code\":\"+84\"},{\"name\":\"印度\",\"code\":\"+91\"},{\"name\":\"秘鲁\",\"code\":\"+51\"},{\"name\":\"菲律宾\",\"code\":\"+63\"},{\"name\":\"印尼\",\"code\":\"+62\"},{\"name\":\"文莱\",\"code\":\"+673\"},{\"name\":\"西班牙\",\"code\":\"+34\"}]";
            countries = new ArrayList<ZoneItem>();
            if (!TextUtils.isEmpty(content)) {
                // Replaces the empty list with the parsed one; the JSON keys match the
                // SerializedName fields of ZoneItem.
                countries = (ArrayList<ZoneItem>) JsonUtils.fromJson(content, new TypeToken<ArrayList<ZoneItem>>() {
                }.getType());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.picker_confirm:
                if (pickListener != null) {
                    // Uses the last index the wheel reported, or the preselected one if the user
                    // never scrolled.
                    pickListener.onZoneSelected(countries.get(selectedIndex));
                }
                dismiss();
                break;
            case R.id.picker_cancel:
                dismiss();
                break;
        }
    }

    public void setOnZoneSelectListener(ZoneSelectListener listener) {
        this.pickListener = listener;
    }

    public static class ZoneItem {
        @SerializedName("name")
        public String name;
        /**
         * Has no access modifier, so code outside this package reads it through getCode.
         */
        @SerializedName("code")
        String code;

        public String getCode() {
            return code;
        }
    }

    public interface ZoneSelectListener {
        void onZoneSelected(ZoneItem code);
    }

}
