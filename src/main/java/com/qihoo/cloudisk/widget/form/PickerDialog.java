/*
 * Base dialog that is anchored to the bottom at full width, wraps its content height and slides in
 * with a bottom animation. It has title, cancel and confirm text views. These are looked up only
 * in bindViews, so bindViews must run after a layout is set and before setTitle or setTitleText,
 * which both use titleView.
 */
package com.qihoo.cloudisk.widget.form;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.qihoo.cloudisk.R;

public class PickerDialog extends Dialog implements android.view.View.OnClickListener {
  protected TextView titleView;
  protected TextView cancelView;
  protected TextView confirmView;
  protected PickerListener listener = null;

  public PickerDialog(Context context) {
    super(context, R.style.Dialog);
    initWindow();
  }

  private void initWindow() {
    setCancelable(true);
    setCanceledOnTouchOutside(true);
    Window win = getWindow();
    win.setGravity(Gravity.BOTTOM);
    win.setWindowAnimations(R.style.Animation_Dialog_Bottom);
    WindowManager.LayoutParams lp = win.getAttributes();
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    win.setAttributes(lp);
  }

  protected void bindViews() {
    titleView = (TextView) findViewById(R.id.picker_title);
    cancelView = (TextView) findViewById(R.id.picker_cancel);
    confirmView = (TextView) findViewById(R.id.picker_confirm);
    // Both buttons send clicks to this dialog's onClick, which does nothing here.
    cancelView.setOnClickListener(this);
    confirmView.setOnClickListener(this);
  }

  @Override
  public void setTitle(int resId) {
    titleView.setText(resId);
  }

  public void setTitleText(String text) {
    titleView.setText(text);
  }

  @Override
  public void onClick(View v) {
  }

  /**
   * Declares no methods; the listener field starts as null.
   */
  public static interface PickerListener {

  }
}
