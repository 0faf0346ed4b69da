/*
 * Tools screen that wires each button to a feature: safe box check, photo backup settings, contact
 * backup, camera scan upload, online document creation at the root node, and a PDF notice. The
 * scan upload only opens after a camera permission step and a VIP expiry check. onCreate shows the
 * last contact backup time read from session settings and records an analytics event. onResume
 * rereads the auto-backup state each time the screen returns, so the status label reflects changes
 * made while the screen was away.
 */
package com.qihoo.cloudisk.function.file;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import androidx.core.content.ContextCompat;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.backup.BackupSettingsActivity;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.contact.ContactBackupActivity;
import com.qihoo.cloudisk.function.safebox.check.SafeBoxCheckOpenActivity;
import com.qihoo.cloudisk.function.scan.ScanUploadActivity;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.permission.PermissionHelper;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.manager.GlobalManager;
import app.backup.media.BackupConditions;
import app.common.dialog.DateFormats;
import app.common.dialog.ToastUtils;
import app.cloud.client.feature.account.AccountManager;
import app.file.ui.CreateDocDialog;
import app.common.util.Analytics;
import action.VipChecker;
import action.VipExpiryStep;

import java.util.Date;

public class ToolBoxActivity extends BaseActivity {

    /**
     * Opens the tools screen with no extras; everything it shows comes from the account, session
     * settings and backup conditions.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ToolBoxActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_box);
        TitleBarLayout titleBarLayout = findViewById(R.id.title_bar);
        titleBarLayout.setTitle("工具");
        // The safe box button is held as autoRenewBtn because it is shown only for auto-renew
        // accounts.
        View autoRenewBtn = findViewById(R.id.btn_safe_box);
        View backupPhotoBtn = findViewById(R.id.btn_backup_photos);
        autoRenewBtn.setOnClickListener(v -> SafeBoxCheckOpenActivity.start(v.getContext()));
        if (!AccountManager.getInstance().isAutoRenew())
        {
            autoRenewBtn.setVisibility(View.GONE);
            // With the top item hidden, the photo backup item takes the top-item background so the
            // first visible row keeps its top styling.
            backupPhotoBtn.setBackgroundResource(R.drawable.selector_toolbox_item_top);
        }

        backupPhotoBtn.setOnClickListener(v -> BackupSettingsActivity.start(v.getContext()));
        findViewById(R.id.btn_backup_contacts).setOnClickListener(v -> ContactBackupActivity.launch(v.getContext()));
        findViewById(R.id.btn_scan).setOnClickListener(v -> {
            requestCameraThenScan(v);
        });
        // The view's context is cast to Activity, so these buttons must be hosted directly by an
        // Activity; the dialog gets the value 1 and the root node as given.
        findViewById(R.id.btn_online_edit).setOnClickListener(v -> new CreateDocDialog((Activity) v.getContext(),1, NodeModel.ROOT_NODE).show());
        findViewById(R.id.btn_pdf_convert).setOnClickListener(v -> ToastUtils.showWarningText(v.getContext(), "即将发布"));
        // The stored value is epoch milliseconds as a string. The empty default means no backup
        // has been recorded, and the backup time label is then left as laid out.
        String backupTime = GlobalManager.getSession().settings.getString(ContactBackupActivity.lastBackupTimeKey, "");
        if (!backupTime.isEmpty()) {
            ((TextView)findViewById(R.id.tvBackupTime)).setText("上次备份：" + DateFormats.dateFormat.format(new Date(Long.parseLong(backupTime))));
        }

        Analytics.trackEvent(getApplicationContext(), "tools_more");
    }


    /**
     * 检查是否有相机权限，没有则申请
     *
     * @param view View
     */
    private void requestCameraThenScan(final View view) {
        final Context context = view.getContext();
        // Asks for the camera only when it is not already granted; otherwise the scan starts at
        // once.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            PermissionHelper helper = new PermissionHelper();
            // The context is cast to FragmentActivity for PermissionHelper. The callback starts
            // the scan only when the first result is granted, and it returns null on both paths.
            helper.checkAndRequest((FragmentActivity) context, new String[]{Manifest.permission.CAMERA},
                    "扫描功能需要使用相机权限", (permissions, grantResults) -> {
                        //只判断权限都通过的情况
                        if (grantResults == null || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                            return null;
                        }
                        startScanUpload(context);
                        return null;
                    });
        } else {
            startScanUpload(context);
        }
    }

    /**
     * The expiry step is appended before start, and the scan upload screen is opened from the
     * callback passed to start rather than directly.
     */
    public final void startScanUpload(Context context) {
        VipChecker vipChecker = new VipChecker(context);
        vipChecker.append(new VipExpiryStep());
        vipChecker.start(() -> {
            Intent intent = new Intent(context, ScanUploadActivity.class);
            context.startActivity(intent);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        TextView tvBackupStatus = findViewById(R.id.is_auto_backup_enable);
        BackupConditions backupConditions = new BackupConditions();
        // Builds a new BackupConditions on each resume, so the label follows the current setting.
        tvBackupStatus.setText(backupConditions.isBackupEnabled() ? "已开启" : "未开启");
    }

}
