/*
 * Hosts the safe box open screen. It inflates the layout, forwards open-button clicks to the
 * presenter, and carries out the presenter's navigation and feedback calls. The password setup and
 * phone binding screens are started for a result with request codes 100 and 101, and
 * onActivityResult routes each code's success flag back to the matching presenter callback. The
 * presenter is started when the view is created and stopped when the view is destroyed.
 */
package safebox.open;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.pay.PayWebViewActivity;
import com.qihoo.cloudisk.function.safebox.check.SafeBoxCheckOpenActivity;
import com.qihoo.cloudisk.function.safebox.password.bind.phone.BindMobileActivity;
import com.qihoo.cloudisk.function.safebox.password.setup.SafeBoxPwdSetupActivity;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.common.dialog.ToastUtils;
import app.mvp.status.MvpFragment;
import app.ui.dialog.CurrentDialog;

public class OpenFragment extends MvpFragment<OpenPresenter> implements OpenView {

    public Button openButton;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 is the one openPwdSetup passes; any result other than RESULT_OK, including a
        // cancel, counts as not finished.
        if (requestCode == 100) {
            boolean resultOK = resultCode == Activity.RESULT_OK;
            presenter.onPwdSetResult(resultOK);
        } else if (requestCode == 101) {
            boolean resultOK = resultCode == Activity.RESULT_OK;
            presenter.onBindPhoneResult(resultOK);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.safe_box_open_fragment, container, false);
        TitleBarLayout titleBarLayout = view.findViewById(R.id.title_bar);
        titleBarLayout.setTitle(R.string.safe_box);

        openButton = view.findViewById(R.id.btn_open);
        openButton.setOnClickListener(clickListener);

        // The presenter starts only after openButton is assigned, because presenter callbacks
        // reach the button through setOpenButtonEnabled.
        presenter.start();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the presenter cancels pending requests, so their results no longer reach this
        // view once it is gone.
        presenter.stop();
    }

    @Override
    public void openPwdSetup() {
        SafeBoxPwdSetupActivity.startInitPassword(this, 100);
    }

    @Override
    public void finishOpenCheck() {
        Activity activity = getActivity();
        // Skipped when the fragment is detached or its activity is already finishing, so the check
        // screen is not started twice; otherwise this activity closes right after starting it.
        if (activity != null && !activity.isFinishing()) {
            SafeBoxCheckOpenActivity.start(activity);
            getActivity().finish();
        }
    }

    @Override
    public void showLoading(boolean show) {
        if (show) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                CurrentDialog.showLoadingDialog(activity, true);
            }
        } else {
            // Dismissal takes no activity, so it still runs after detachment, as when stop() fires
            // from onDestroyView.
            CurrentDialog.dismissCurrent();
        }
    }

    @Override
    public void showMessage(String message) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ToastUtils.showText(activity, message);
        }
    }

    @Override
    public void openBindPhone() {
        BindMobileActivity.startFromFragment(this, 101);
    }

    @Override
    public void setOpenButtonEnabled(boolean enabled) {
        openButton.setEnabled(enabled);
    }

    @Override
    public void openPayPage() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            PayWebViewActivity.launch(activity, "https://storage.example/mapp/buy/mtype/ecs_android");
        }
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            presenter.startOpen();
        }
    };
}
