/*
 * Wires the home page buttons to their screens and gates scanning behind a VIP expiry check and
 * the camera permission. bindHomePage sets click listeners on the safe box, docs, backup, more and
 * scan buttons, and shows either safe box or backup depending on the account's auto-renew flag.
 * Scan taps go through startScan to startScanAt, which runs a VipChecker with the expiry step
 * before opening ScanUploadActivity with the target path.
 */
package homepage;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import androidx.core.content.ContextCompat;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.backup.BackupSettingsActivity;
import com.qihoo.cloudisk.function.file.ToolBoxActivity;
import com.qihoo.cloudisk.function.safebox.check.SafeBoxCheckOpenActivity;
import com.qihoo.cloudisk.function.scan.ScanUploadActivity;

import app.cloud.client.feature.account.AccountManager;
import app.file.ui.CreateDocDialog;
import app.permission.PermissionHelper;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import action.VipChecker;
import action.VipExpiryStep;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * 显示首页信息
 */

public class HomePageBinder {

    /**
     * 开始扫描
     *
     * @param context context
     */
    public static void startScan(Context context) {
        // Scans into the root path "/" when no folder is given.
        startScanAt(context, "/");
    }

    /**
     * 扫描并上传文件夹
     *
     * @param context 上下文
     * @param path    目标路径
     */
    public static void startScanAt(Context context, String path) {
        VipChecker checker = new VipChecker(context);
        checker.append(new VipExpiryStep());
        // The intent is built inside the callback passed to start, so whether and when the scan
        // screen opens is left to the checker.
        checker.start(() -> {
            Intent intent = new Intent(context, ScanUploadActivity.class);
            intent.putExtra("path", path);
            context.startActivity(intent);
        });
    }

    /**
     * 设置主界面各个按钮样式与功能
     */
    public static void bindHomePage(View mainView, int sourceType, NodeModel currentNode) {
        // This context is reused by the scan listener and the permission callback; the permission
        // request below casts it to FragmentActivity.
        Context context = mainView.getContext();

        //跳转到文件列表保险箱
        View btnSafeBox = mainView.findViewById(R.id.show_safe_box_page);
        btnSafeBox.setOnClickListener(v -> SafeBoxCheckOpenActivity.start(mainView.getContext()));
        //跳转到文档编辑
        mainView.findViewById(R.id.show_docs_page).setOnClickListener(v -> new CreateDocDialog((Activity) v.getContext(), sourceType,currentNode).show());

        // 显示不同的页面
        View btnBackup = mainView.findViewById(R.id.show_backup_page);
        btnBackup.setOnClickListener(v -> BackupSettingsActivity.start(v.getContext()));
        mainView.findViewById(R.id.show_more_page).setOnClickListener(v -> ToolBoxActivity.start(v.getContext()));

        // Exactly one of the two buttons is visible: auto-renew accounts see the safe box, all
        // others see backup.
        if (AccountManager.getInstance().isAutoRenew()) {
            btnSafeBox.setVisibility(View.VISIBLE);
            btnBackup.setVisibility(View.GONE);
        } else {
            btnSafeBox.setVisibility(View.GONE);
            btnBackup.setVisibility(View.VISIBLE);
        }

        mainView.findViewById(R.id.show_scan_page).setOnClickListener(v -> {
            int checkSelfPermission1 = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
            // With the camera already granted, scanning starts directly with no prompt.
            if (checkSelfPermission1 == PackageManager.PERMISSION_GRANTED) {
                startScan(context);
                return;
            }
            // The request shows the given rationale text and reports the outcome through the
            // Function2 callback.
            new PermissionHelper().checkAndRequest((FragmentActivity) context, new String[]{
                            Manifest.permission.CAMERA
                    },
                    "扫描功能需要使用相机权限",
                    new Function2<String[], int[], Unit>() {
                        @Override
                        public Unit invoke(String[] permissions, int[] results) {
                            // Only one permission is requested, so only the first result is
                            // checked; null or empty results leave the scan unstarted.
                            if (results != null
                                    && results.length != 0
                                    && results[0] == PackageManager.PERMISSION_GRANTED) {
                                startScan(context);
                            }
                            return null;
                        }
                    });
        });
    }
}
