/*
 * Holds one form field's description as read-only values: key, label, value, hint, validators, the
 * View class that renders it, and string extras.
 */
package com.qihoo.cloudisk.widget.form;

import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Map;

public class FormItem {
  private String key;
  private String label;
  private String value;
  private String hint;
  private ArrayList<FormValidator> validators;
  private Class<? extends View> viewClass;
  private Map<String, String> extras;

  public String getKey() {
    return key;
  }

  public String getLabel() {
    return label;
  }

  public String getValue() {
    return value;
  }

  public String getHint() {
    return hint;
  }

  public ArrayList<FormValidator> getValidators() {
    return validators;
  }

  public Class<? extends View> getViewClass() {
    return viewClass;
  }

  /**
   * Returns "" for an empty key and for a missing or empty extra, so callers never get null. The
   * key is checked before the map is read.
   */
  public String getExtra(String key) {
    if (TextUtils.isEmpty(key)) {
      return "";
    }
    String value = extras.get(key);
    if (TextUtils.isEmpty(value)) {
      return "";
    }
    return value;
  }
}
