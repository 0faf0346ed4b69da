/*
 * Lock settings menu with two buttons: change the code or turn the lock off. Both open a child
 * screen for result with request code 1002, and this menu closes itself when the child reports
 * RESULT_OK.
 */
package com.qihoo.cloudisk.function.set.lock.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

/**
 * 加密修改开关页面
 */
public class LockActivity extends BaseActivity implements View.OnClickListener {
   public TitleBarLayout titleBar;
   public Button changePassButton;
   public Button closeLockButton;

   public static void start(Context context) {
      context.startActivity(new Intent(context, LockActivity.class));
   }

   /**
    * Puts all three lock screens' static attempt counters back to 5. Each lock screen calls it
    * when its attempts run out, before clearing the code and logging out.
    */
   public static void resetLockState() {
      ModifyPasswordActivity.resetAttemptCount();
      CloseActivity.resetAttemptCount();
      InputPasswordActivity.resetAttemptCount();
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Both children share code 1002. Modify returns OK only after a new code is saved, and Close
      // only after a correct code, so a cancel or failure returns the user to this menu.
      if (requestCode == 1002 && resultCode == RESULT_OK) {
         finish();
      }
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
      case R.id.btnChangePass:
         startActivityForResult(new Intent(this, ModifyPasswordActivity.class), 1002);
         return;
      case R.id.btnCloseLock:
         startActivityForResult(new Intent(this, CloseActivity.class), 1002);
         return;
      default:
         return;
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.lock_choose_activity);
      initViews();
   }

   public final void initViews() {
      titleBar = findViewById(R.id.title_bar);
      titleBar.setTitle(getString(R.string.lock_pwd_setting));

      changePassButton = findViewById(R.id.btnChangePass);
      changePassButton.setOnClickListener(this);
      closeLockButton = findViewById(R.id.btnCloseLock);
      closeLockButton.setOnClickListener(this);
   }
}
