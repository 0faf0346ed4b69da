/*
 * Password-entry screen for the safe box: it shows the user's avatar, reads the password and
 * passes it to the presenter when the submit button or the keyboard's done action is used. The
 * presenter answers through the view methods: loading dialog, toasts, submit-button state,
 * navigation and closing the activity. onCreateView wires every view before calling
 * presenter.start, so the avatar callback finds avatarView set. The bind-mobile screen is started
 * with request code 100, and its result in onActivityResult tells the presenter whether to resend
 * the pending password.
 */
package com.qihoo.cloudisk.function.safebox.password.input;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.safebox.filelist.SafeBoxFileActivity;
import com.qihoo.cloudisk.function.safebox.password.bind.phone.BindMobileActivity;
import com.qihoo.cloudisk.function.safebox.password.forget.SafeBoxSmsVerifyActivity;
import com.qihoo.cloudisk.function.safebox.password.modify.SafeBoxPwdModifyVerifyActivity;
import com.qihoo.cloudisk.mvp.BaseMvpFragment;
import com.qihoo.cloudisk.sdk.core.util.ToastUtils;
import com.qihoo.cloudisk.utils.MainThreadUtils;
import com.qihoo.cloudisk.widget.dialog.LoadingDialogManager;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;
import com.qihoo360.accounts.ui.tools.DensityUtil;

public class PwdFragment extends BaseMvpFragment<SafeBoxPwdContract.PwdPresenter> implements SafeBoxPwdContract.PwdView {

    private Button submitButton;
    private EditText pwdEditText;
    private TextView changePwdView;
    private TextView forgetPwdView;
    private ImageView avatarView;

    private ImageView toggleVisibilityButton;
    /**
     * Click handlers are kept as fields and attached in onCreateView; the activity-null checks
     * make taps while detached do nothing.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onSubmit();
        }
    };
    private View.OnClickListener changePwdClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                SafeBoxPwdModifyVerifyActivity.start(activity);
            }
        }
    };
    private View.OnClickListener forgetPwdClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                SafeBoxSmsVerifyActivity.start(getActivity());
            }
        }
    };

    /**
     * Sends the field text as typed, including an empty string; no length or format check happens
     * here.
     */
    private void onSubmit() {
        presenter.submitPassword(pwdEditText.getText().toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.safe_box_pwd_input_frag, container, false);
        TitleBarLayout titleBarLayout = (TitleBarLayout) root.findViewById(R.id.title_bar);
        titleBarLayout.setTitle("");
        submitButton = (Button) root.findViewById(R.id.btn_submit);
        pwdEditText = (EditText) root.findViewById(R.id.et_pwd);
        toggleVisibilityButton = (ImageView) root.findViewById(R.id.btnHidePass);
        // Only IME_ACTION_DONE submits; returning false for any other action leaves it to the
        // default editor handling.
        pwdEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onSubmit();
                    handled = true;
                }
                return handled;
            }
        });
        changePwdView = (TextView) root.findViewById(R.id.tv_change_pwd);
        forgetPwdView = (TextView) root.findViewById(R.id.tv_forget_pwd);
        avatarView = (ImageView) root.findViewById(R.id.iv_avatar);

        changePwdView.setOnClickListener(changePwdClickListener);
        forgetPwdView.setOnClickListener(forgetPwdClickListener);

        submitButton.setOnClickListener(submitClickListener);

        // Must come after avatarView is assigned, because start's subscription calls showAvatar,
        // which loads into avatarView.
        presenter.start();
        // Opens the soft keyboard on the password field once the screen is built, after the 200 ms
        // delay in showKeyboard.
        showKeyboard(pwdEditText);

        toggleVisibilityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the whole input type with exactly text plus password. Any other value,
                // including a layout-defined type that differs, falls to the else branch and
                // becomes a hidden password.
                if (pwdEditText.getInputType() == (InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    toggleVisibilityButton.setImageResource(R.drawable.ic_pass_shown);
                    pwdEditText.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    toggleVisibilityButton.setImageResource(R.drawable.ic_pass_hidden);
                    pwdEditText.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Moves the cursor back to the end of the text after the input-type switch, then
                // reopens the keyboard.
                int length = pwdEditText.getText().length();
                pwdEditText.setSelection(length);
                showKeyboard(pwdEditText);
            }
        });
        return root;
    }

    @Override
    public void showLoading(boolean visible) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (visible) {
                LoadingDialogManager.showLoadingCancelable(activity, true);
            } else {
                LoadingDialogManager.dismissLoading();
            }
        }
    }

    @Override
    public void showError(String errorMsg) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ToastUtils.showInfoToast(activity, errorMsg);
        }
    }

    @Override
    public void navigateToSafeBox() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            SafeBoxFileActivity.start(activity);
        }
    }

    @Override
    public void setSubmitEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
    }

    @Override
    public void showAvatar(String imageUrl) {
        // Loads the URL with a CornerTransformation whose radius is 40 dp converted to pixels for
        // this context; R.drawable.avatar and avatarView are passed in through the chained calls.
        Glide.with(this)
                .load(imageUrl)
                .l()
                .a(new CornerTransformation(getContext(), DensityUtil.dpToPx(getContext(), 40)))
                .a(R.drawable.avatar)
                .a(avatarView);
    }

    @Override
    public void navigateToBindMobile() {
        // Request code 100 is the one that onActivityResult matches.
        BindMobileActivity.start(this, 100);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK counts as a successful bind; any other result code passes false, so the
        // presenter does not resend the password.
        if (requestCode == 100) {
            boolean bind = (resultCode == Activity.RESULT_OK);
            presenter.onVisibilityChanged(bind);

        }
    }

    @Override
    public void finishPage() {
        Activity activity = getActivity();
        // The isFinishing check avoids calling finish again on an activity that is already
        // closing.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Posts to the main thread after 200 ms. Any exception from the service lookup or
     * showSoftInput is printed and swallowed, so a failed keyboard request never crashes the
     * screen.
     */
    private void showKeyboard(final View view) {
        MainThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 200);
    }
}
