/*
 * Screen with two password fields that forwards both texts to the presenter. The presenter drives
 * the title, the submit button's enabled state, a loading dialog, error toasts and the final
 * result. Submission comes from the button or from the Done key on the second field. Success sets
 * RESULT_OK on the host activity and finishes it.
 */
package com.qihoo.cloudisk.function.safebox.password.setup;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.mvp.BaseMvpFragment;
import com.qihoo.cloudisk.sdk.core.util.ToastUtils;
import com.qihoo.cloudisk.widget.dialog.LoadingDialogManager;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

public class PwdSetupFragment extends BaseMvpFragment<PwdSetupContract.Presenter>
        implements PwdSetupContract.View2 {
    private EditText firstInput;
    private EditText secondInput;
    private Button submitButton;
    private TitleBarLayout titleBar;
    /**
     * Kept as a field and attached in onCreateView once the button has been found.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            submit();
        }
    };
    private TextView titleView;

    private void submit() {
        // Both texts go through as typed; the presenter owns the length and match validation.
        presenter.submit(firstInput.getText().toString(), secondInput.getText().toString());
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.safe_box_pwd_setup_frag, container, false);

        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        titleBar = (TitleBarLayout) contentView.findViewById(R.id.title_bar);

        submitButton = (Button) contentView.findViewById(R.id.btn_submit);

        firstInput = (EditText) contentView.findViewById(R.id.et_first);
        secondInput = (EditText) contentView.findViewById(R.id.et_second);

        // Only the second field submits on Done; no listener is set on the first field here.
        secondInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit();
                    return true;
                }

                return false;
            }
        });

        submitButton.setOnClickListener(submitClickListener);

        // Started after every view is looked up, because the presenter's start calls setTitle,
        // which uses titleView.
        presenter.start();

        return contentView;
    }

    @Override public void showError(String msg) {
        // Skips the toast when the fragment is detached, since results can arrive after it leaves
        // its activity.
        if (getActivity() != null) {
            ToastUtils.showInfoToast(getActivity(), msg);
        }
    }

    @Override public void showLoading(boolean loading) {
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

    @Override public void finishWithResult() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Set before finish so the activity that started this screen receives RESULT_OK.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    /**
     * The presenter turns this off while a request is in flight and back on when the request ends.
     */
    @Override public void setSubmitEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
    }

    /**
     * Stores the presenter in the base class field that submit and onCreateView use.
     */
    @Override public void setPresenter(PwdSetupContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
