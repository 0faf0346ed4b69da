/*
 * Unlock screen shown while the app lock is active, accepting either the four-digit code or a
 * fingerprint. Code entry runs through the same pin-box chain as the other lock screens and ends
 * in message 1001. A fingerprint match posts 1003, and both paths converge on unlockSuccess. The
 * remaining-attempt count is held both in a static field and in the session settings, so misses
 * persist. Back and the title-bar back button send the task to the background with the lock still
 * required, and ScreenLock.lockEnabled stays false for the lifetime of this activity.
 */
package com.qihoo.cloudisk.function.set.lock.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.core2.DisplayUtils;
import app.account2.SessionManager;
import app.lock.ScreenLock;
import app.common.util.Analytics;
import app.log.LogHelper;
import app.ui.dialog.DialogUtils;
import app.manager.GlobalManager;
import app.fingerprint.lib.identify.core.FingerprintManager;
import app.fingerprint.lib.identify.core.base.listener.FingerprintCallback;
import app.fingerprint.lib.identify.core.base.listener.FingerprintListener;

/**
 * 输入解锁密码
 */
public class InputPasswordActivity extends LockBaseActivity implements TextWatcher {
   public static final String TAG = InputPasswordActivity.class.getName();
   /**
    * Loaded from the persisted session settings when the class is first used. Every miss and every
    * success writes it back, so a new process resumes with the same count.
    */
   public static int attemptCount = GlobalManager.getSession().settings.getPassLockRemainTimes();

   /**
    * Resets only the in-memory value. The persisted count is left unchanged here.
    */
   public static void resetAttemptCount() {
      attemptCount = 5;
   }

   public static int getAttemptCount() {
      return attemptCount;
   }

   public static int setAttemptCount(int count) {
      attemptCount = count;
      return count;
   }

   public static void start(Context context) {
      context.startActivity(new Intent(context, InputPasswordActivity.class));
   }

   public TitleBarLayout titleBar;

   public Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         switch (msg.what) {
         case 1001:
            if (ScreenLock.verifyCode(inputPassword)) {
               unlockSuccess();
            } else {
               setAttemptCount(getAttemptCount() - 1);
               // Persisted immediately after each miss so that restarting the app cannot refill
               // the attempts.
               GlobalManager.getSession().settings.setPassLockRemainTimes(getAttemptCount());

               if (getAttemptCount() > 1) {
                  inputPassword = "";
                  resetInputs();
                  InputPasswordActivity.this.promptText.setText(getString(R.string.set_password_change_error1, getAttemptCount()));
               } else if (getAttemptCount() == 1) {
                  inputPassword = "";
                  resetInputs();
                  InputPasswordActivity.this.promptText.setText(R.string.set_password_change_error2);
               } else {
                  // The task goes to the background first, which marks the lock as required again
                  // before the lock data is cleared and the session ends.
                  moveToBack();

                  // 彻底清除加锁信息与解锁信息
                  LockActivity.resetLockState();
                  ScreenLock.setLockCode("");
                  // resetLockState has just set every counter back to 5, so the value persisted
                  // here is 5, not 0.
                  GlobalManager.getSession().settings.setPassLockRemainTimes(getAttemptCount());
                  SessionManager.logoutAndShowSplash(InputPasswordActivity.this);
               }
            }
            break;
         case 1003:
            // A fingerprint match arrives here as a message, so unlockSuccess runs on the thread
            // that owns the handler rather than inside the fingerprint callback.
            unlockSuccess();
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
   public void onBackPressed() {
      moveToBack();
   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Set before super.onCreate so the flag is already false while the base class's onCreate
      // runs.
      checkLock = false;
      super.onCreate(savedInstanceState);

      titleBar = findViewById(R.id.title_bar);
      titleBar.setTitle(getString(R.string.lock_pwd_setting));
      contentText.setText(R.string.set_password_input_first);

      titleBar.showBackButton();
      titleBar.setOnBackListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            moveToBack();
         }
      });

      // The face layout is only shown on screens taller than 480 px.
      if (DisplayUtils.getScreenHeight(InputPasswordActivity.this) > 480) {
         faceLayout.setVisibility(View.VISIBLE);
      }

      pinBox1.addTextChangedListener(this);
      pinBox2.addTextChangedListener(this);
      pinBox3.addTextChangedListener(this);
      pinBox4.addTextChangedListener(this);

      if (attemptCount == 1) {
         promptText.setText(R.string.set_password_change_error2);
      } else if (attemptCount < 5) {
         promptText.setText(getString(R.string.set_password_change_error1, attemptCount));
      }
      // Cleared for as long as this screen exists and restored in onDestroy.
      ScreenLock.lockEnabled.set(false);

      fingerprintManager = new FingerprintManager(this);
      // Matches are not handled here directly: each one is forwarded to the handler as message
      // 1003, carrying the match type in arg1.
      fingerprintManager.setListener(new FingerprintListener() {
         @Override
         public void onVerified(final int type) {
            Message msg = new Message();
            msg.what = 1003;
            msg.arg1 = type;
            handler.sendMessage(msg);
         }
      });
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      ScreenLock.lockEnabled.set(true);
      // Removing all pending messages keeps a delayed 1001 or 1003 from reaching a destroyed
      // activity.
      fingerprintManager.cancel();
      handler.removeCallbacksAndMessages(null);
   }

   @Override
   public void onPause() {
      super.onPause();
      // Paired with onResume: the dialog and the sensor are stopped whenever the screen is hidden
      // and started again when it returns.
      dismissFingerprintDialog();
      fingerprintManager.cancel();
   }

   @Override
   public void onResume() {
      super.onResume();
      checkFingerprint();
   }

   public final void checkFingerprint() {
      // Without usable hardware, only code entry is available and no dialog is shown.
      if (!fingerprintManager.isHardwareAvailable()) {
         LogHelper.debugTagged(TAG, "can not use fingerprint");
         return;
      }

      showFingerprintDialog();
      startFingerprintListening();
   }

   public final void dismissFingerprintDialog() {
      if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
         fingerprintDialog.dismiss();
      }
   }

   public final void moveToBack() {
      moveTaskToBack(true);
      afterMoveTaskToBack();
   }

   /**
    * The app went to the background with this screen still locked: keep the lock armed so the
    * next return asks for the code again.
    */
   private void afterMoveTaskToBack() {
      ScreenLock.lockRequired.set(true);
   }

   public Dialog fingerprintDialog;

   public final void showFingerprintDialog() {
      // The first call builds the dialog and keeps it, and later calls only re-show that same
      // instance if it is hidden. Dismissing it, by any route, cancels fingerprint listening.
      if (fingerprintDialog == null) {
         fingerprintDialog = DialogUtils.showFingerprintDialog(this, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
               fingerprintManager.cancel();
            }
         });
      } else if (!fingerprintDialog.isShowing()) {
         fingerprintDialog.show();
      }
   }

   public final void startFingerprintListening() {
      // The callback's success hook is empty. Unlocking is driven by the FingerprintListener set
      // in onCreate.
      fingerprintManager.authenticate(5, new FingerprintCallback() {
         @Override
         public void onChallengeSuccess() {
         }
      });
   }

   public FingerprintManager fingerprintManager;

   public final void unlockSuccess() {
      // Clearing lockRequired before finishing lets the app continue without asking again. The
      // counter is then refilled to 5, both in memory and in the session settings.
      ScreenLock.lockRequired.set(false);
      finish();
      attemptCount = 5;
      GlobalManager.getSession().settings.setPassLockRemainTimes(attemptCount);
      Analytics.onEvent(getApplicationContext(), "lock_pass_success");
   }
}
