/*
 * Lets a view configure itself from attributes, display a FormItem, and write its value into a
 * shared map.
 */
package com.qihoo.cloudisk.widget.form;

import android.content.res.TypedArray;

import java.util.Map;

public interface FormItemView {
  void applyAttributes(TypedArray attributes);
  void setData(FormItem data);
  void collectData(Map<String, String> collection);
}
