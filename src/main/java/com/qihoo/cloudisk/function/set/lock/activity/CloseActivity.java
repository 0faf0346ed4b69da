/*
 * Turns the lock code off after the user re-enters the current four-digit code, one digit per pin
 * box inherited from LockBaseActivity. Each digit is appended to inputPassword and moves the focus
 * to the next box. The fourth digit posts message 1001, whose handler verifies the code. A match
 * clears the code and returns RESULT_OK. A miss decrements a static counter shared across
 * instances, and reaching zero resets every lock screen's counter, clears the code and logs out.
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
 * 关闭密码
 */
public class CloseActivity extends LockBaseActivity implements TextWatcher {
   /**
    * Remaining attempts, static so that leaving and reopening the screen does not restore them.
    * Only a correct code or LockActivity.resetLockState puts it back to 5.
    */
   public static int attemptCount = 5;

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
    * Receives the delayed 1001 posted by afterTextChanged once all four digits are in.
    * inputPassword then holds the full entry.
    */
   public final Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         switch (msg.what) {
         case 1001:
            if (ScreenLock.verifyCode(inputPassword)) {
               setAttemptCount(5);
               ScreenLock.setLockCode("");
               ToastUtils.showWarningRes(CloseActivity.this, R.string.set_password_close_success);
               setResult(RESULT_OK);
               finish();
            } else {
               // Trace from 5: each miss lowers the count, and the prompt shows 4, 3 and then 2
               // remaining. At 1 the last-chance text appears, and the fifth miss reaches 0 and
               // takes the logout branch.
               setAttemptCount(getAttemptCount() - 1);
               if (getAttemptCount() > 1) {
                  inputPassword = "";
                  resetInputs();
                  CloseActivity.this.promptText.setText(getString(R.string.set_password_change_error1, getAttemptCount()));
               } else if (getAttemptCount() == 1) {
                  inputPassword = "";
                  resetInputs();
                  CloseActivity.this.promptText.setText(R.string.set_password_change_error2);
               } else {
                  // 彻底清除加锁信息
                  LockActivity.resetLockState();
                  ScreenLock.setLockCode("");
                  SessionManager.logoutAndShowSplash(CloseActivity.this);
               }
            }
            break;
         }
      }
   };

   @Override
   public void afterTextChanged(Editable s) {
      // Each box is cleared with setText("") right after it is read, which fires afterTextChanged
      // again with length 0. The length check ignores that echo so a digit is never counted twice.
      if (s.length() == 1) {
         inputPassword += s;
         // Only one box is enabled at a time, so the enabled box is the one just typed in. It is
         // disabled and shown as filled, and the next box takes focus.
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
            // All four boxes are disabled here, so no further digit can arrive during the 300 ms
            // wait before verification.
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
      titleBar.setTitle(getString(R.string.close_lock_pwd));

      contentText.setText(R.string.set_password_old_pass);

      pinBox1.addTextChangedListener(this);
      pinBox2.addTextChangedListener(this);
      pinBox3.addTextChangedListener(this);
      pinBox4.addTextChangedListener(this);

      // Restores the warning when the counter was already lowered on an earlier visit. With 3
      // left, for example, error1 shows "3", while a full count of 5 shows no prompt.
      if (attemptCount == 1) {
         promptText.setText(R.string.set_password_change_error2);
      } else if (attemptCount < 5) {
         promptText.setText(getString(R.string.set_password_change_error1, attemptCount));
      }
   }
}
