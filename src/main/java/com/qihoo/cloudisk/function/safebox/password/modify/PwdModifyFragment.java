/*
 * Screen that asks for the current safe box password and hands the typed text to the presenter.
 * The presenter calls back into the view to show a loading dialog, toast errors, or open the setup
 * screen and close this one. Both the keyboard Done action and the submit button go through
 * submitPassword. Callbacks that touch the activity return quietly once the fragment is detached.
 */
package com.qihoo.cloudisk.function.safebox.password.modify;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.safebox.password.setup.SafeBoxPwdSetupActivity;
import com.qihoo.cloudisk.mvp.BaseMvpFragment;
import com.qihoo.cloudisk.sdk.core.util.ToastUtils;
import com.qihoo.cloudisk.widget.dialog.LoadingDialogManager;

import rx.subscriptions.CompositeSubscription;

public class PwdModifyFragment extends BaseMvpFragment<PwdModifyContract.Presenter>
        implements PwdModifyContract.View2 {
    private View submitButton;
    private EditText pwdInput;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.safe_box_pwd_modify_frag, container, false);

        pwdInput = (EditText) view.findViewById(R.id.et_pwd);
        // Returning true only for Done consumes that action; other editor actions fall through to
        // default handling.
        pwdInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitPassword();
                    return true;
                }

                return false;
            }
        });

        // Started once per view creation, before the submit button is wired in onViewCreated.
        presenter.start();

        return view;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        submitButton = view.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                submitPassword();
            }
        });
    }

    @Override public void onDestroy() {
        super.onDestroy();
        subscriptions.clear();
    }

    private void submitPassword() {
        // Sends the text as typed; the presenter has the model hash it before any check.
        presenter.verify(pwdInput.getText().toString());
    }

    @Override public void showLoading(boolean loading) {
        // getActivity() is null once the fragment is detached, so late results from the
        // presenter's stream are dropped instead of failing.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (loading) {
            LoadingDialogManager.showLoadingCancelable(activity, true);
        } else {
            LoadingDialogManager.dismissLoading();
        }
    }

    @Override public void showError(String errMsg) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ToastUtils.showInfoToast(activity, errMsg);
    }

    @Override public void navigateToSetup(String oldPwdMd5) {
        // Passes request code 0 and the hash this screen verified to the setup screen.
        SafeBoxPwdSetupActivity.startModify(this, 0, oldPwdMd5);
    }

    @Override public void onVerified() {
        Activity activity = getActivity();
        // The presenter calls this right after navigateToSetup; an activity already finishing is
        // left alone.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.finish();
    }
}
