/*
 * Checks the safe box state once at creation and routes to the matching screen. onCreate builds a
 * presenter over a status source wrapping the SafeBoxManager singleton and starts it; the
 * presenter then calls back showOpen, showNotOpen or showNeedVerify, which launch the file list,
 * the open page or the password input respectively. setLoading shows or dismisses a loading dialog
 * while the check runs, and onDestroy stops the presenter.
 */
package com.qihoo.cloudisk.function.safebox.check;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.cloudisk.function.safebox.filelist.SafeBoxFileActivity;
import com.qihoo.cloudisk.function.safebox.open.SafeBoxOpenActivity;
import com.qihoo.cloudisk.function.safebox.password.input.SafeBoxPwdInputActivity;

import app.common.dialog.ToastUtils;
import app.safebox.state.SafeBoxPresenter;
import app.safebox.state.SafeBoxPresenterImpl;
import app.safebox.state.SafeBoxStatusSourceImpl;
import app.safebox.state.SafeBoxView;
import app.ui.dialog.CurrentDialog;
import cloud.cyvizo.api.SafeBoxManager;

/**
 * 检查保险箱是否开通并跳转到对应页面的Activity
 */
public class SafeBoxCheckOpenActivity extends Activity implements SafeBoxView {

    public SafeBoxPresenter presenter;

    public static void start(Context context) {
        Intent intent = new Intent(context, SafeBoxCheckOpenActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must be assigned before start, since its callbacks and onDestroy use this
        // field.
        setPresenter(new SafeBoxPresenterImpl(this, new SafeBoxStatusSourceImpl(SafeBoxManager.getInstance())));
        presenter.start();
    }

    @Override
    public void showOpen() {
        SafeBoxFileActivity.start(this);
    }

    @Override
    public void setLoading(boolean loading) {
        // true shows the shared loading dialog; false dismisses whatever dialog CurrentDialog is
        // tracking.
        if (loading) {
            CurrentDialog.showLoadingDialog(this, true);
        }else {
            CurrentDialog.dismissCurrent();
        }
    }

    @Override
    public void showNotOpen() {
        SafeBoxOpenActivity.start(this);
    }

    @Override
    public void showError(String message, int errorCode) {
        ToastUtils.showWithType(this, message, errorCode);
    }

    public void setPresenter(SafeBoxPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.stop();
    }

    @Override
    public void showToast(int id, int type) {
        ToastUtils.showRes(this, id, type);
    }

    @Override
    public void showNeedVerify() {
        SafeBoxPwdInputActivity.start(this);
    }
}
