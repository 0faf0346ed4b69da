/*
 * Screen where the user types a new safe box password twice and submits it. Done on the second
 * field and the submit button both read both fields and pass them to the presenter. The presenter
 * validates the pair, shows loading, disables the button during the request and sets the title. On
 * success the screen returns RESULT_OK to its activity and finishes it.
 */
package app.safebox.setup;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.common.dialog.ToastUtils;
import app.mvp.status.MvpFragment;
import app.ui.dialog.CurrentDialog;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

public class PwdSetupFragment extends MvpFragment<PwdSetupPresenter> implements PwdSetupView {

    private TextView titleView;
    private Button submitBtn;
    private EditText firstPwdInput;
    private EditText secondPwdInput;

    // 提交密码按钮
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            submitPwd();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All views, titleView in particular, are looked up before presenter.start() below,
        // because start() calls setTitleRes, which writes to titleView.
        View fragView = inflater.inflate(R.layout.safe_box_pwd_setup_frag, container, false);
        titleView = fragView.findViewById(R.id.tv_title);
        TitleBarLayout titleBar = fragView.findViewById(R.id.title_bar);
        submitBtn = fragView.findViewById(R.id.btn_submit);
        firstPwdInput = fragView.findViewById(R.id.et_first);

        secondPwdInput = fragView.findViewById(R.id.et_second);
        // Only the second field handles Done, since it is the last one filled; returning true
        // consumes that action.
        secondPwdInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitPwd();
                    return true;
                }
                return false;
            }
        });
        submitBtn.setOnClickListener(submitClickListener);
        presenter.start();
        return fragView;
    }

    private void submitPwd() {
        // Both strings are passed on unchecked; the presenter enforces the length, equality and
        // same-character rules.
        presenter.submit(firstPwdInput.getText().toString(), secondPwdInput.getText().toString());
    }

    @Override
    public void setSubmitEnabled(boolean enabled) {
        // The presenter calls this with false when a request starts and true when it ends, so
        // repeated taps cannot start overlapping submits.
        submitBtn.setEnabled(enabled);
    }

    @Override
    public void showLoading(boolean loading) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (loading) {
                CurrentDialog.showLoadingDialog(activity, true);
            } else {
                CurrentDialog.dismissCurrent();
            }
        }
    }

    @Override
    public void showError(String msg) {
        if (getActivity() != null) {
            ToastUtils.showText(getActivity(), msg);
        }
    }

    /**
     * Injects the presenter into MvpFragment's field; it must be set before onCreateView runs,
     * because onCreateView calls presenter.start().
     */
    public void setPresenter(PwdSetupPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setTitleRes(int res) {
        titleView.setText(res);
    }

    @Override
    public void onSetupSuccess() {
        Activity activity = getActivity();
        if (activity != null) {
            // RESULT_OK tells the code that started this activity for a result that the password
            // was saved.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
