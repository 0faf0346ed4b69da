/*
 * Changes the lock code in three four-digit entries: the current code, the new code, then the new
 * code again. oldPasswordVerified gates the first phase, and step counts the new-code entries.
 * Every entry arrives as a delayed message 1001 from the shared pin-box chain. Wrong old codes
 * lower a static counter with the same limits and logout path as CloseActivity.
 */
package com.qihoo.cloudisk.function.set.lock.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.account2.SessionManager;
import app.lock.ScreenLock;
import app.common.dialog.ToastUtils;

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends LockBaseActivity implements TextWatcher {
   public static int attemptCount = 5; // 剩余可尝试次数

   public static int getAttemptCount() {
      return attemptCount;
   }

   public static int setAttemptCount(int count) {
      attemptCount = count;
      return count;
   }

   public static void resetAttemptCount() {
      attemptCount = 5;
   }

   public TitleBarLayout titleBar;

   /**
    * Number of new-code entries made after the old code was verified. It is 0 before the first
    * entry and 1 while waiting for the confirmation, and a mismatch sets it back to 0.
    */
   public int step = 0;
   /**
    * First new-code entry, held until the confirmation is compared against it.
    */
   public String newPassword = "";

   public boolean oldPasswordVerified = false;

   public Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         switch (msg.what) {
         case 1001:
            // Trace after verification: the first 1001 raises step from 0 to 1, which is below 2,
            // so the entry is stored as newPassword. The second raises step to 2 and compares the
            // two entries.
            if (isOldPasswordVerified()) {
               step++;
               if (step < 2) {
                  contentText.setText(R.string.set_password_input_second_new);
                  promptText.setText("");
                  // Copied before inputPassword is cleared, because clearing it would lose the
                  // first entry.
                  newPassword = inputPassword;
                  inputPassword = "";
                  resetInputs();
               } else {
                  if (inputPassword.equals(newPassword)) {
                     // The screen finishes either way, but only a saved code returns RESULT_OK.
                     if (ScreenLock.setLockCode(getNewPassword())) {
                        ToastUtils.showWarningRes(ModifyPasswordActivity.this, R.string.set_password_change_success);
                        setResult(RESULT_OK);
                     } else {
                        ToastUtils.showErrorRes(ModifyPasswordActivity.this, R.string.operation_failed);
                     }
                     finish();
                  } else {
                     // On a mismatch only the new-code phase restarts. oldPasswordVerified stays
                     // true, so the old code is not asked for again.
                     step = 0;
                     inputPassword = "";
                     newPassword = "";
                     contentText.setText(R.string.set_password_input_first_new);
                     promptText.setText(R.string.set_password_input_error);
                     resetInputs();
                  }
               }
            } else {
               if (ScreenLock.verifyCode(inputPassword)) {
                  inputPassword = "";
                  setOldPasswordVerified(true);
                  // A correct old code refills the shared counter, so earlier misses on this or
                  // the close screen are forgiven.
                  setAttemptCount(5);
                  contentText.setText(R.string.set_password_input_first_new);
                  promptText.setText("");
                  resetInputs();
               } else {
                  // Same countdown as the close screen: prompts show 4, 3 and 2 remaining, 1 shows
                  // the last-chance text, and 0 clears the lock and logs out.
                  setAttemptCount(getAttemptCount() - 1);
                  if (getAttemptCount() > 1) {
                     inputPassword = "";
                     resetInputs();
                     promptText.setText(getString(R.string.set_password_change_error1, getAttemptCount()));
                  } else if (getAttemptCount() == 1) {
                     inputPassword = "";
                     resetInputs();
                     promptText.setText(R.string.set_password_change_error2);
                  } else {
                     // 彻底清除加锁信息
                     LockActivity.resetLockState();
                     ScreenLock.setLockCode("");
                     SessionManager.logoutAndShowSplash(ModifyPasswordActivity.this);
                  }
               }
            }
            break;
         }
      }
   };

   @Override
   public void afterTextChanged(Editable s) {
      if (s.length() == 1) {
         inputPassword += s;
         if (pinBox1.isEnabled()) {
            pinBox1.setEnabled(false);
            pinBox2.setEnabled(true);
            pinBox3.setEnabled(false);
            pinBox4.setEnabled(false);
            pinBox2.requestFocus();
            pinBox1.setText("");
            pinBox1.setBackgroundResource(R.drawable.edittext_pass);
         } else if (pinBox2.isEnabled()) {
            pinBox1.setEnabled(false);
            pinBox2.setEnabled(false);
            pinBox3.setEnabled(true);
            pinBox4.setEnabled(false);
            pinBox3.requestFocus();
            pinBox2.setText("");
            pinBox2.setBackgroundResource(R.drawable.edittext_pass);
         } else if (pinBox3.isEnabled()) {
            pinBox1.setEnabled(false);
            pinBox2.setEnabled(false);
            pinBox3.setEnabled(false);
            pinBox4.setEnabled(true);
            pinBox4.requestFocus();
            pinBox3.setText("");
            pinBox3.setBackgroundResource(R.drawable.edittext_pass);
         } else if (pinBox4.isEnabled()) {
            pinBox1.setEnabled(false);
            pinBox2.setEnabled(false);
            pinBox3.setEnabled(false);
            pinBox4.setEnabled(false);
            pinBox4.clearFocus();
            pinBox4.setText("");
            pinBox4.setBackgroundResource(R.drawable.edittext_pass);
            handler.sendEmptyMessageDelayed(1001, 300);
         }
      }
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      titleBar = findViewById(R.id.title_bar);
      titleBar.setTitle(getString(R.string.modify_lock_pwd));

      contentText.setText(R.string.set_password_old_pass);

      pinBox1.addTextChangedListener(this);
      pinBox2.addTextChangedListener(this);
      pinBox3.addTextChangedListener(this);
      pinBox4.addTextChangedListener(this);

      // Shows the remaining-attempt warning when a previous visit already lowered the shared
      // counter.
      if (attemptCount == 1) {
         promptText.setText(R.string.set_password_change_error2);
      } else if (attemptCount < 5) {
         promptText.setText(getString(R.string.set_password_change_error1, attemptCount));
      }
   }

   public String getNewPassword() {
      return newPassword;
   }

   public boolean isOldPasswordVerified() {
      return oldPasswordVerified;
   }

   public void setOldPasswordVerified(boolean oldPasswordVerified) {
      this.oldPasswordVerified = oldPasswordVerified;
   }

}
