/*
 * Password entry screen for the safe box, serving as the view of a presenter reached through the
 * inherited presenter field. onCreateView binds the views and listeners, starts the presenter and
 * raises the keyboard, and onDestroyView stops it. The submit button and the keyboard's Done
 * action both pass the typed text to the presenter. The presenter then drives navigation, the
 * loading dialog, toasts and the rounded avatar through the view methods. Phone binding is started
 * with request code 100, and its result goes back to the presenter so that a pending password can
 * be submitted again.
 */
package safebox.pwd.verify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import androidx.fragment.app.FragmentActivity;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.safebox.filelist.SafeBoxFileActivity;
import com.qihoo.cloudisk.function.safebox.password.bind.phone.BindMobileActivity;
import com.qihoo.cloudisk.function.safebox.password.forget.SafeBoxSmsVerifyActivity;
import com.qihoo.cloudisk.function.safebox.password.modify.SafeBoxPwdModifyVerifyActivity;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import app.core2.DisplayUtils;
import app.common.dialog.ToastUtils;
import app.common.util.ThreadUtils3;
import app.mvp.status.MvpFragment;
import app.ui.dialog.CurrentDialog;

public class SafeBoxPwdFragment extends MvpFragment<SafeBoxPwdPresenter> implements SafeBoxPwdView
{
    /**
     * View references, null until onCreateView assigns them.
     */
    public ImageView avatarView;
    public Button submitButton;
    public EditText pwdInput;
    public TextView changePwdView;
    public TextView forgetPwdView;
    public ImageView hideToggle;

    public View.OnClickListener submitListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            submitPassword();
        }
    };
    public View.OnClickListener changePwdListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // getActivity is null while the fragment is detached, and the click is then ignored.
            FragmentActivity activity = getActivity();
            if (activity != null)
                SafeBoxPwdModifyVerifyActivity.start(activity);
        }
    };

    public View.OnClickListener forgetPwdListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (getActivity() != null)
                SafeBoxSmsVerifyActivity.start(getActivity());
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 100, the one gotoBindPhone uses, is handled; a RESULT_OK result lets
        // the presenter retry the last password.
        switch (requestCode)
        {
            case 100:
                presenter.onVisibilityChanged(resultCode == Activity.RESULT_OK);
                break;
        }
    }

    @Override
    public void gotoSafeBoxFiles()
    {
        FragmentActivity activity = getActivity();
        if (activity != null)
            SafeBoxFileActivity.start(activity);
    }

    @Override
    public void showAvatar(String avatarUrl)
    {
        RequestBuilder<Bitmap> request = Glide.with(this)
                .asBitmap()
                .load(avatarUrl);

        // The 40 dp radius is converted to pixels here, and the transform later rescales it to the
        // size of the loaded bitmap.
        request = request.transform(new RoundedCornerTransform(getContext(), DisplayUtils.dp2px(getContext(), 40.0F)));
        request = request.placeholder(R.drawable.avatar);
        request.into(avatarView);
    }

    @Override
    public void setSubmitEnabled(boolean enable)
    {
        submitButton.setEnabled(enable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.safe_box_pwd_input_frag, container, false);
        TitleBarLayout titleBar = (TitleBarLayout) view.findViewById(R.id.title_bar);
        titleBar.setTitle("");
        submitButton = (Button) view.findViewById(R.id.btn_submit);
        pwdInput = (EditText) view.findViewById(R.id.et_pwd);
        hideToggle = (ImageView) view.findViewById(R.id.btnHidePass);
        // Done on the soft keyboard submits just like the button; other actions return false so
        // their default handling continues.
        pwdInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    submitPassword();
                    handled = true;
                }
                return handled;
            }
        });
        changePwdView = (TextView) view.findViewById(R.id.tv_change_pwd);
        forgetPwdView = (TextView) view.findViewById(R.id.tv_forget_pwd);

        avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
        changePwdView.setOnClickListener(changePwdListener);
        forgetPwdView.setOnClickListener(forgetPwdListener);
        submitButton.setOnClickListener(submitListener);
        // Start only after avatarView and the other views are assigned, since the presenter's
        // start can call showAvatar.
        presenter.start();
        showKeyboard(pwdInput);
        // toggles between hidden and visible password
        hideToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the field has the hidden type 129, which is TYPE_CLASS_TEXT |
                // TYPE_TEXT_VARIATION_PASSWORD (1 | 128), it is made visible. Any other type is
                // set to that hidden type.
                if (pwdInput.getInputType() == 129){
                    hideToggle.setImageResource(com.qihoo.cloudisk.R.drawable.ic_pass_shown);
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    hideToggle.setImageResource(com.qihoo.cloudisk.R.drawable.ic_pass_hidden);
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Put the cursor back at the end of the text after the type change, then request
                // the keyboard again.
                pwdInput.setSelection(pwdInput.getText().length());
                showKeyboard(pwdInput);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Stopping the presenter drops its pending subscriptions, pairing with the start in
        // onCreateView.
        presenter.stop();
    }

    @Override
    public void showLoading(boolean show)
    {
        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            // Show or dismiss through CurrentDialog's static methods; nothing happens while
            // detached.
            if (show)
                CurrentDialog.showLoadingDialog(activity, true);
            else
                CurrentDialog.dismissCurrent();
        }
    }

    @Override
    public void showToast(String msg)
    {
        FragmentActivity activity = getActivity();
        if (activity != null)
            ToastUtils.showText(activity, msg);
    }

    @Override
    public void gotoBindPhone()
    {
        // This request code must match the case handled in onActivityResult.
        BindMobileActivity.startFromFragment(this, 100);
    }

    @Override
    public void finish()
    {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing())
            activity.finish();
    }

    public final void showKeyboard(final View view)
    {
        // The soft keyboard is requested for the view 200 ms after the call rather than at once.
        // Any exception from the request is printed and otherwise ignored.
        ThreadUtils3.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, 200L);
    }

    public final void submitPassword()
    {
        // The raw text goes to the presenter, which hashes it before checking; an empty field is
        // submitted too.
        presenter.submitPassword(pwdInput.getText().toString());
    }
}
