/*
 * Collects a four-character lock code, one character per box, and asks for it twice before saving
 * it. Each character typed into the enabled box is appended to inputPassword. That box is then
 * cleared, marked as filled, and disabled, and the next box is enabled. After the fourth box, a
 * delayed message 1001 reaches the handler. On the first round the handler keeps the entry and
 * asks for it again. On the second round it compares the two entries: a match is passed to
 * ScreenLock.setLockCode and the screen closes, while a mismatch restarts from the first round.
 * The watcher and the handler share inputPassword, firstPassword and inputRound.
 */
package com.qihoo.cloudisk.function.set.lock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.common.dialog.ToastUtils;
import app.lock.ScreenLock;

public class SetPasswordActivity extends LockBaseActivity implements TextWatcher {
    public TitleBarLayout titleBar;
    /**
     * Counts finished four-character entries: 0 before the first, 1 after it; a mismatch resets it
     * to 0.
     */
    public int inputRound = 0;
    /**
     * Holds the first entry until the second one is compared with it; it is empty again after a
     * mismatch.
     */
    public String firstPassword = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = (TitleBarLayout) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.lock_pwd_setting));

        contentText.setText(R.string.set_password_input_first);
        promptText.setText(R.string.set_password_info1);
        promptText.setTextColor(getResources().getColor(R.color.set_password_prompt));
        // One watcher serves all four boxes, so afterTextChanged finds the box that fired by
        // checking which one is enabled, not from the Editable.
        pinBox1.addTextChangedListener(this);
        pinBox2.addTextChangedListener(this);
        pinBox3.addTextChangedListener(this);
        pinBox4.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only a single character counts; clearing a box with setText("") below fires this
        // callback again with empty text, and this check skips it.
        if (s.length() == 1) {
            // Appends the typed character, so typing 1, 2, 3, 4 across the boxes builds "1234".
            inputPassword += s;
            // The chain below leaves one box enabled at a time, so the first enabled box in order
            // is the one that was just typed into.
            if (pinBox1.isEnabled()) {
                pinBox1.setEnabled(false);
                pinBox2.setEnabled(true);
                pinBox3.setEnabled(false);
                pinBox4.setEnabled(false);
                pinBox2.requestFocus();
                // The box is emptied after its character is recorded, and the background marks it
                // as filled.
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
                // All boxes are now disabled, so no input is counted during the 300 ms before the
                // handler checks the round.
                handler.sendEmptyMessageDelayed(1001, 300);
            }
        }
    }

    /**
     * A Handler built without a Looper uses the looper of the thread that creates the activity, so
     * handleMessage runs on that thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                // The first round stores the code, the second round has to repeat it.
                inputRound++;
                // The first completed entry raises inputRound to 1 and takes this branch; the
                // second raises it to 2 and goes to the comparison.
                if (inputRound < 2) {
                    contentText.setText(R.string.set_password_input_second);
                    promptText.setText("");
                    // The first entry is kept and inputPassword is emptied, so the second round
                    // builds a fresh string.
                    firstPassword = inputPassword;
                    inputPassword = "";
                    resetInputs();
                } else {
                    if (inputPassword.equals(firstPassword)) {
                        // Only a stored code clears lockRequired and returns RESULT_OK; a failed
                        // store shows an error and leaves the caller's result cancelled.
                        if (ScreenLock.setLockCode(firstPassword)) {
                            ToastUtils.showWarningRes(SetPasswordActivity.this, R.string.set_password_success);
                            ScreenLock.lockRequired.set(false);
                            setResult(Activity.RESULT_OK);
                        } else {
                            ToastUtils.showErrorRes(SetPasswordActivity.this, R.string.operation_failed);
                        }
                        // Both store outcomes close the screen; a failed store does not restart
                        // entry.
                        finish();
                    } else {
                        // On a mismatch, both entries and the round counter are cleared, so the
                        // next entry counts as a new first round, with the error prompt shown.
                        inputRound = 0;
                        firstPassword = "";
                        inputPassword = "";
                        contentText.setText(R.string.set_password_input_first);
                        promptText.setText(R.string.set_password_input_error);
                        resetInputs();
                    }
                }
            }
        }
    };
}
