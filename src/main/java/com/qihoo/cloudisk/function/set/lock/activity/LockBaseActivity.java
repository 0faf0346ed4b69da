/*
 * Sets up a four-box numeric PIN entry screen. onCreate loads the user's avatar, prepares the four
 * boxes, builds a ten-key pad whose digit order is held in keyOrder, and routes every key to
 * onClick. A digit press goes from onClick to pressDigit to sendKeyEvent, which delivers a
 * synthetic key-down to whichever box is currently enabled. Startup, resetInputs and the back key
 * each leave exactly one box enabled, and that box is the one that receives the next digit.
 * inputPassword is shortened by back and emptied by clear.
 */
package com.qihoo.cloudisk.function.set.lock.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qihoo.cloudisk.R;
import weltatro.account.model.UserDetail;
import com.qihoo.cloudisk.base.BaseActivity;
import app.cloud.client.feature.account.AccountManager;
import app.core2.DisplayUtils;
import com.qihoo.cloudisk.function.safebox.password.input.CornerTransformation;
import app.manager.GlobalManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public abstract class LockBaseActivity extends BaseActivity implements View.OnClickListener {
    public TextView contentText;
    public TextView promptText;
    public EditText pinBox1;
    public EditText pinBox2;
    public EditText pinBox3;
    public EditText pinBox4;
    /**
     * Digits entered so far. Back removes the last character and clear empties it; when it is
     * already empty, back does nothing at all.
     */
    public String inputPassword = "";
    protected GlobalManager sdk;
    /**
     * Read only once, during onCreate. The pad is shuffled only if this is true by then; otherwise
     * the keys show 0 to 9 in order.
     */
    boolean randomKeypad = false;
    /**
     * Cleared by the unlock screen before super.onCreate; nothing here reads it.
     */
    boolean checkLock = true;
    /**
     * Maps key position to digit: position i shows the drawable for digit keyOrder[i], and its
     * button sends that same digit, so picture and input agree. After onCreate it holds each digit
     * 0 to 9 exactly once.
     */
    private int[] keyOrder = new int[10];
    public ImageView  faceImage;
    public RelativeLayout faceLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_base_activity);
        sdk = GlobalManager.getInstance();
        faceImage = (ImageView) findViewById(R.id.faceIV);
        // Any exception while loading the avatar is swallowed so the rest of the screen still gets
        // set up. A null user or an empty image URL leaves the layout's own image in place.
        try {
            UserDetail userDetail = AccountManager.getInstance().getSettings();
            if (userDetail != null && !TextUtils.isEmpty(userDetail.imageUrl)) {
                // Rounds the avatar corners by 40dp converted to pixels. The default avatar shows
                // while the image loads and if loading fails.
                CornerTransformation troundedCorners = new CornerTransformation(this, DisplayUtils.dpToPx(this, 40.0F));
                Glide.with(this).asBitmap().load(userDetail.imageUrl).transform(troundedCorners).placeholder(R.drawable.avatar_default).error(R.drawable.avatar_default).into(faceImage);
            }
        } catch (Exception e) {

        }
        faceLayout = (RelativeLayout) findViewById(R.id.faceLayout);
        contentText = (TextView) findViewById(R.id.contentTV);
        promptText = (TextView) findViewById(R.id.promptTV);
        pinBox1 = (EditText) findViewById(R.id.passEditText01);
        // Only the first box starts enabled. TYPE_NULL on every box keeps the system keyboard from
        // editing them, so digits arrive only from the on-screen pad.
        pinBox1.setEnabled(true);
        pinBox1.setInputType(InputType.TYPE_NULL);
        pinBox2 = (EditText) findViewById(R.id.passEditText02);
        pinBox2.setEnabled(false);
        pinBox2.setInputType(InputType.TYPE_NULL);
        pinBox3 = (EditText) findViewById(R.id.passEditText03);
        pinBox3.setEnabled(false);
        pinBox3.setInputType(InputType.TYPE_NULL);
        pinBox4 = (EditText) findViewById(R.id.passEditText04);
        pinBox4.setEnabled(false);
        pinBox4.setInputType(InputType.TYPE_NULL);

        // 随机排列数字键盘，凑不满10个不同数字时按顺序排列
        int remainder = 0;
        // Draws random digits and keeps only the first occurrence of each; remainder counts the
        // distinct digits placed. For example, draws 4, 4, 7 give keyOrder[0]=4, keyOrder[1]=7 and
        // remainder 2.
        if (randomKeypad) {
            Set<Integer> randomKeySet = new HashSet<Integer>();
            Random rand = new Random();
            for (int i = 0; i < 1000; i++) {
                int key = rand.nextInt(10);
                if (!randomKeySet.contains(key)) {
                    keyOrder[remainder++] = key;
                    randomKeySet.add(key);
                }
                // Stops as soon as all ten digits are placed.
                if (remainder > 9) {
                    break;
                }
            }
        }
        // If 1000 draws did not find all ten digits, or shuffling was off so remainder is 0, any
        // partial order is overwritten with 0 to 9 in order.
        if (remainder < 10) {
            for (int i = 0; i < 10; i++) {
                keyOrder[i] = i;
            }
        }

        List<Integer> imgids = new ArrayList<Integer>();
        imgids.add(R.id.imageView0);
        imgids.add(R.id.imageView1);
        imgids.add(R.id.imageView2);
        imgids.add(R.id.imageView3);
        imgids.add(R.id.imageView4);
        imgids.add(R.id.imageView5);
        imgids.add(R.id.imageView6);
        imgids.add(R.id.imageView7);
        imgids.add(R.id.imageView8);
        imgids.add(R.id.imageView9);
        List<Integer> keynos = new ArrayList<Integer>();
        keynos.add(R.drawable.key0);
        keynos.add(R.drawable.key1);
        keynos.add(R.drawable.key2);
        keynos.add(R.drawable.key3);
        keynos.add(R.drawable.key4);
        keynos.add(R.drawable.key5);
        keynos.add(R.drawable.key6);
        keynos.add(R.drawable.key7);
        keynos.add(R.drawable.key8);
        keynos.add(R.drawable.key9);

        // imgids and keynos are both indexed by digit 0 to 9, so view i gets the drawable of digit
        // keyOrder[i]. Views that are not found are skipped.
        for (int i = 0; i < 10; i++) {
            ImageView iv = (ImageView) this.findViewById(imgids.get(i));
            if (iv != null) {
                iv.setImageResource(keynos.get(keyOrder[i]));
            }
        }

        findViewById(R.id.imageButton0).setOnClickListener(this);
        findViewById(R.id.imageButton1).setOnClickListener(this);
        findViewById(R.id.imageButton2).setOnClickListener(this);
        findViewById(R.id.imageButton3).setOnClickListener(this);
        findViewById(R.id.imageButton4).setOnClickListener(this);
        findViewById(R.id.imageButton5).setOnClickListener(this);
        findViewById(R.id.imageButton6).setOnClickListener(this);
        findViewById(R.id.imageButton7).setOnClickListener(this);
        findViewById(R.id.imageButton8).setOnClickListener(this);
        findViewById(R.id.imageButton9).setOnClickListener(this);
        findViewById(R.id.btnClear).setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                // Moves the active box back one step. If box 2 was active, resetInputs returns to
                // box 1; box 3 goes back to box 2 and box 4 to box 3, each leaving one box
                // enabled. With box 1 active, only the string is shortened.
                if (inputPassword.length() > 0) {
                    inputPassword = inputPassword.substring(0, inputPassword.length() - 1);
                    if (pinBox2.isEnabled()) {
                        resetInputs();
                    } else if (pinBox3.isEnabled()) {
                        pinBox2.requestFocus();
                        pinBox2.setBackgroundResource(R.drawable.lock_edittext_bg);
                        pinBox1.setEnabled(false);
                        pinBox2.setEnabled(true);
                        pinBox3.setEnabled(false);
                        pinBox4.setEnabled(false);
                    } else if (pinBox4.isEnabled()) {
                        pinBox3.requestFocus();
                        pinBox3.setBackgroundResource(R.drawable.lock_edittext_bg);
                        pinBox1.setEnabled(false);
                        pinBox2.setEnabled(false);
                        pinBox3.setEnabled(true);
                        pinBox4.setEnabled(false);
                    }
                }
                break;
            case R.id.btnClear:
                // Empties the digits first, because resetInputs does not touch inputPassword.
                inputPassword = "";
                resetInputs();
                break;
            case R.id.imageButton0:
                // Sends the digit shown at this position, not the button's index. For example,
                // with keyOrder[0]=3 this sends 3.
                pressDigit(keyOrder[0]);
                break;
            case R.id.imageButton1:
                pressDigit(keyOrder[1]);
                break;
            case R.id.imageButton2:
                pressDigit(keyOrder[2]);
                break;
            case R.id.imageButton3:
                pressDigit(keyOrder[3]);
                break;
            case R.id.imageButton4:
                pressDigit(keyOrder[4]);
                break;
            case R.id.imageButton5:
                pressDigit(keyOrder[5]);
                break;
            case R.id.imageButton6:
                pressDigit(keyOrder[6]);
                break;
            case R.id.imageButton7:
                pressDigit(keyOrder[7]);
                break;
            case R.id.imageButton8:
                pressDigit(keyOrder[8]);
                break;
            case R.id.imageButton9:
                pressDigit(keyOrder[9]);
                break;
        }
    }

    /**
     * Builds a key-down event for the given key code and hands it to the onKeyDown of the first
     * enabled box, checked in order 1 to 4. If no box is enabled, the press is dropped.
     */
    private void sendKeyEvent(int number) {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, number);

        if (pinBox1.isEnabled()) {
            pinBox1.onKeyDown(number, event);
        } else if (pinBox2.isEnabled()) {
            pinBox2.onKeyDown(number, event);
        } else if (pinBox3.isEnabled()) {
            pinBox3.onKeyDown(number, event);
        } else if (pinBox4.isEnabled()) {
            pinBox4.onKeyDown(number, event);
        }
    }

    /**
     * Turns a digit 0 to 9 into KEYCODE_0 to KEYCODE_9. Any other value sends nothing.
     */
    private void pressDigit(int no) {
        switch (no) {
            case 0:
                sendKeyEvent(KeyEvent.KEYCODE_0);
                break;
            case 1:
                sendKeyEvent(KeyEvent.KEYCODE_1);
                break;
            case 2:
                sendKeyEvent(KeyEvent.KEYCODE_2);
                break;
            case 3:
                sendKeyEvent(KeyEvent.KEYCODE_3);
                break;
            case 4:
                sendKeyEvent(KeyEvent.KEYCODE_4);
                break;
            case 5:
                sendKeyEvent(KeyEvent.KEYCODE_5);
                break;
            case 6:
                sendKeyEvent(KeyEvent.KEYCODE_6);
                break;
            case 7:
                sendKeyEvent(KeyEvent.KEYCODE_7);
                break;
            case 8:
                sendKeyEvent(KeyEvent.KEYCODE_8);
                break;
            case 9:
                sendKeyEvent(KeyEvent.KEYCODE_9);
                break;
        }
    }

    /**
     * Moves focus to box 1, restores all four backgrounds and enables only box 1. It leaves
     * inputPassword unchanged.
     */
    public void resetInputs() {
        pinBox1.requestFocus();
        pinBox1.setBackgroundResource(R.drawable.lock_edittext_bg);
        pinBox2.setBackgroundResource(R.drawable.lock_edittext_bg);
        pinBox3.setBackgroundResource(R.drawable.lock_edittext_bg);
        pinBox4.setBackgroundResource(R.drawable.lock_edittext_bg);

        pinBox1.setEnabled(true);
        pinBox2.setEnabled(false);
        pinBox3.setEnabled(false);
        pinBox4.setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                finish();
                break;
        }
        // Returns false even after handling home, so the selection is not reported as consumed.
        return false;
    }
}
