/*
 * Screen that takes the safe box's current password and passes the raw text to the presenter, and
 * serves as the ModifyPwdView the presenter reports back to. The keyboard Done action and the
 * submit button both lead to submitPwd. The presenter then drives the loading dialog and error
 * toasts, and on success calls openSetupPwd followed by finish. presenter.start() runs from
 * onCreateView, and onDestroy stops it along with the fragment.
 */
package app.safebox.modify;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.common.dialog.ToastUtils;
import app.mvp.status.MvpFragment;
import app.ui.dialog.CurrentDialog;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.safebox.password.setup.SafeBoxPwdSetupActivity;

import rx.subscriptions.CompositeSubscription;

public class ModifyPwdFragment extends MvpFragment<ModifyPwdPresenter2> implements ModifyPwdView {

    private EditText pwdInput;
    private View submitBtn;

    private final CompositeSubscription subscriptions = new CompositeSubscription();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.safe_box_pwd_modify_frag, container, false);
        pwdInput = v.findViewById(R.id.et_pwd);
        // Returning true only for IME_ACTION_DONE marks that action as handled; any other action
        // returns false, so the editor's default behaviour still runs.
        pwdInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitPwd();
                    return true;
                }
                return false;
            }
        });
        presenter.start();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.clear();
        // Stopping the presenter here lets it drop requests still in flight, so no callback later
        // reaches this destroyed view.
        presenter.stop();
    }

    @Override
    public void showLoading(boolean loading) {
        // getActivity() is null once the fragment is detached, so the dialog and toasts are
        // skipped then rather than failing.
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
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ToastUtils.showText(activity, msg);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        submitBtn = view.findViewById(R.id.btn_submit);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPwd();
            }
        });
    }

    private void submitPwd() {
        presenter.submitOldPwd(pwdInput.getText().toString());
    }

    @Override
    public void finish() {
        Activity activity = getActivity();
        // The isFinishing check avoids calling finish again on an activity that is already
        // closing.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public void openSetupPwd(String md5Old) {
        // md5Old is the encoded string the presenter verified, not the text the user typed.
        SafeBoxPwdSetupActivity.startModifyPassword(this, 0, md5Old);
    }
}
