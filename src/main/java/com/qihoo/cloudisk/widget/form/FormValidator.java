/*
 * Checks one field's string, can attach to an EditText, and supplies the failure message.
 */
package com.qihoo.cloudisk.widget.form;

import android.widget.EditText;

public interface FormValidator {
  void bindTo(EditText editText);
  boolean validate(String value);
  String getErrorMessage();
}
