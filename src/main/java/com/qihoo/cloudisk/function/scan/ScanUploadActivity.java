/*
 * Hosts a document-scanning session and reacts to its callbacks. onCreate builds a ScanSession in
 * the stored auto or manual mode and points it at android.R.id.content. It registers this activity
 * as the session's observer and configures ScanConfig with the external cache directory, 25 and a
 * resolver from library keys to app strings. onPostCreate shows the first page and toasts the
 * current mode. Each observer update saves the session's auto-scan flag, a finished PDF swaps in a
 * ScanUploadFragment, and onDestroy empties the picture folder.
 */
package com.qihoo.cloudisk.function.scan;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;

import app.upload.scan.ScanUploadFragment;
import app.common.dialog.ToastUtils;
import app.common.util.Analytics;
import app.ui.dialog.DialogUtils;
import scan.session.ScanCallback;
import scan.session.ScanConfig;
import scan.session.ScanSession;
import scan.session.StringKey;
import scan.session.StringResolver;
import app.scan.ui.BaseScanFragment;
import d.e.util.FileUtils2;

import java.util.Observable;
import java.util.Observer;

public class ScanUploadActivity extends BaseActivity implements ScanCallback,Observer {

    /**
     * Null until onCreate. getSession, onBackPressed, onPostCreate and update all dereference it.
     */
    public ScanSession scanController;
    /**
     * Starts as the root "/" and is replaced only by a non-empty "path" intent extra, whether null
     * or empty. It is read back through getCurrentPath.
     */
    public String currentPath = "/";

    /**
     * A static bridge that lets the confirmation dialog reach the base-class back handling. This
     * skips this class's override and its confirmation check.
     */
    public static void exitScanFromDialog(ScanUploadActivity activity) {
        activity.callSuperOnBackPressed();
    }

    @Override
    public void onResult(boolean pdf, String path) {

    }

    @Override
    public void onPdfCreated(String path) {
        // The PDF path travels to ScanUploadFragment as its "path" argument, and the session
        // performs the replacement in its container.
        Fragment fragment = new ScanUploadFragment();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        fragment.setArguments(bundle);
        scanController.replaceWith(fragment);
    }

    @Override
    public void onImageSaved(String path) {
        // onPostCreate also calls this to show the mode text, so any string passed in appears as
        // an info toast.
        ToastUtils.showInfoText(this, path);
    }

    @Override
    public ScanSession getSession() {
        return scanController;
    }

    @Override
    public void onError(Exception e) {
        // The exit button dismisses the dialog and finishes the activity directly, without the
        // back-press confirmation. The cancel button only dismisses the dialog.
        DialogUtils.showTitleDialogWithButtons(
                this, "",
                "无法获取相机数据，请检查是否已经打开相机权限",
                "退出扫描", (dialog, which) -> {
                    dismissAndFinish(dialog, which);
                }, "取消", (dialog, which) -> {
                    dialog.dismiss();
                });
    }

    private void dismissAndFinish(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    @Override
    public void onBackPressed() {
        Fragment currentFragment = getSupportFragmentManager()
                .findFragmentById(android.R.id.content);

        // A BaseScanFragment in android.R.id.content gets the first claim on back. If its
        // handleBackPressed returns true, the activity does nothing more.
        if (!(currentFragment instanceof BaseScanFragment
                && ((BaseScanFragment) currentFragment).handleBackPressed())) {
            // Confirmation is shown only when scanController.getCount() is above zero and the
            // fragment back stack is empty. Otherwise back proceeds without asking.
            if (scanController.getCount() > 0
                    && getSupportFragmentManager().getBackStackEntryCount() <= 0) {
                DialogUtils.showTitleDialogWithButtons(
                        this, "",
                        "确定退出并删除所有扫描的图片吗？", "退出扫描",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Calling this.onBackPressed here would re-check the count and
                                // show the same dialog again, so the base handler is reached
                                // through callSuperOnBackPressed.
                                ScanUploadActivity.exitScanFromDialog(ScanUploadActivity.this);
                            }
                        }, "暂不", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButtonTextColor(
                        Color.parseColor("#FF2700")
                );
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        // The session starts in auto mode only when the stored preference is true. A missing
        // preference means manual mode.
        scanController=new ScanSession(preferences
                .getBoolean("document_scan_auto_mode", false));
        scanController.setFragmentContainer(getSupportFragmentManager(), android.R.id.content);
        scanController.addObserver(this);
        ScanConfig.setDebug(false);
        String path = getIntent().getStringExtra("path");
        if(!TextUtils.isEmpty(path)){
            this.currentPath = path;
        }
        ScanConfig.init(this, getExternalCacheDir().getAbsolutePath(), 25,
                new StringResolver() {
                    @Override
                    public int resolve(StringKey key) {
                        // Each StringKey maps to an app string resource. A key not listed falls
                        // out of the switch and returns 0, which is never a valid resource id.
                        switch (key) {
                            case string_cancel:
                                return R.string.cancel;
                            case string_identifying:
                                return R.string.identifying;
                            case string_scanning:
                                return R.string.scanning;
                            case string_max_page_tip:
                                return R.string.max_page_tip;
                            case string_crop:
                                return R.string.crop;
                            case string_optimize:
                                return R.string.optimize;
                            case string_restore:
                                return R.string.restore;
                            case string_rotate:
                                return R.string.rotate;
                            case string_delete:
                                return R.string.delete;
                            case string_complete:
                                return R.string.complete;
                            case string_edit_over:
                                return R.string.edit_over;
                            case string_generating:
                                return R.string.generating;
                            case string_pdf_name:
                                return R.string.pdf_name;
                            case string_auto_scan:
                                return R.string.auto_scan;
                            case string_mode_auto:
                                return R.string.current_mode_is_auto;
                            case string_mode_manual:
                                return R.string.current_mode_is_manual;
                        }
                        return 0;
                    }
                });
        Analytics.onEvent(App.getInstance(),
                "scan_show_page");
    }

    @Override
    public void onDestroy() {
        // The picture folder is emptied every time onDestroy runs.
        super.onDestroy();
        //清理缓存
        FileUtils2.deleteContentsAt(FileUtils2.getPicturePath(this));
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        scanController.showDefaultPage();
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        // The toast uses the same preference the session was built from. True gives the auto-mode
        // text, and false or missing gives the manual-mode text.
        onImageSaved(getString(preferences
                .getBoolean("document_scan_auto_mode",
                        false) ? R.string.current_mode_is_auto
                : R.string.current_mode_is_manual));
    }

    @Override
    public void update(Observable o, Object arg) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        // Every notification from the session overwrites the preference with its current auto-scan
        // flag, ignoring o and arg. The next onCreate therefore starts in the last saved mode.
        preferences.edit().putBoolean("document_scan_auto_mode",
                scanController.isAutoScan()).apply();
    }

    public String getCurrentPath() {
        return currentPath;
    }

    private void callSuperOnBackPressed() {
        super.onBackPressed();
    }
}
