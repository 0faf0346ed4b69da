/*
 * View side of the safe box open screen: it inflates the layout, sends open-button clicks to the
 * presenter and carries out what the presenter decides. It starts password setup (code 100) or
 * phone binding (code 101) for a result, opens a purchase page, or moves to the check screen.
 * Results for those two codes are passed back to the presenter as RESULT_OK-or-not booleans, and
 * the presenter is destroyed with the view.
 */
package com.qihoo.cloudisk.function.safebox.open;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.pay.PayWebViewActivity;
import com.qihoo.cloudisk.function.safebox.check.SafeBoxCheckOpenActivity;
import com.qihoo.cloudisk.function.safebox.password.bind.phone.BindMobileActivity;
import com.qihoo.cloudisk.function.safebox.password.setup.SafeBoxPwdSetupActivity;
import com.qihoo.cloudisk.mvp.BaseMvpFragment;
import com.qihoo.cloudisk.sdk.core.util.ToastUtils;
import com.qihoo.cloudisk.widget.dialog.LoadingDialogManager;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

public class SafeBoxOpenFragment extends BaseMvpFragment<SafeBoxOpenContract.SafeBoxOpenPresenter>
        implements SafeBoxOpenContract.SafeBoxOpenView {

    private Button openButton;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The whole decision is left to the presenter, which also disables and re-enables this
            // button while requests run.
            presenter.startOpen();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.safe_box_open_fragment, container, false);
        TitleBarLayout titleBarLayout = (TitleBarLayout) view.findViewById(R.id.title_bar);
        titleBarLayout.setTitle(R.string.safe_box);

        openButton = (Button) view.findViewById(R.id.btn_open);
        openButton.setOnClickListener(clickListener);
        // Called after openButton is assigned because presenter callbacks such as setOpenEnabled
        // use it.
        presenter.start();
        return view;
    }

    @Override
    public void goSetPassword() {
        // Request code 100 is matched in onActivityResult and reported through onPwdSetResult.
        SafeBoxPwdSetupActivity.startSetup(this, 100);
    }

    @Override
    public void setOpenEnabled(boolean enabled) {
        openButton.setEnabled(enabled);
    }

    @Override
    public void showError(String error) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ToastUtils.showInfoToast(activity, error);
        }
    }

    @Override
    public void showProgress(boolean show) {
        if (show) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // The loading dialog can be cancelled by the user; dismissing it needs no
                // activity.
                LoadingDialogManager.showLoadingCancelable(activity, true);
            }
        } else {
            LoadingDialogManager.dismissLoading();
        }
    }

    @Override
    public void navigateToCheck() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            // Starts the check screen and then finishes this activity, so back does not return
            // here.
            SafeBoxCheckOpenActivity.start(activity);
            getActivity().finish();
        }
    }

    @Override
    public void goBindPhone() {
        // Request code 101 is matched in onActivityResult and reported through onPhoneBindResult.
        BindMobileActivity.start(this, 101);
    }

    @Override
    public void goBuyVip() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            PayWebViewActivity.start(activity,
                    "https://pay.example/mapp/buy/mtype/ecs_android");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // Any result code other than RESULT_OK, including a cancel, is reported as failure.
            presenter.onPwdSetResult(resultCode == Activity.RESULT_OK);
        } else if (requestCode == 101) {
            presenter.onPhoneBindResult(resultCode == Activity.RESULT_OK);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // destroy clears the presenter's subscriptions so pending requests stop reaching this view
        // once it is gone.
        presenter.destroy();
    }
}
