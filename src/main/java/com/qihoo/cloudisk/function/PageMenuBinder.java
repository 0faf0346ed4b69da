/*
 * Wires the buttons of a page menu view to the screens they open: safe box, online docs popup,
 * backup settings, tool box and scan upload. bindPageButtons sets each click listener and shows
 * the safe-box or the backup button by admin role. Scanning checks the camera permission first,
 * and startScan and startScanUpload both reach ScanUploadActivity only through a VIP check.
 */
package com.qihoo.cloudisk.function;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.PermissionChecker;
import android.view.View;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.backup.BackupSettingsActivity;
import com.qihoo.cloudisk.base.permission.PermissionHelper;
import com.qihoo.cloudisk.function.account.AccountManager;
import com.qihoo.cloudisk.function.file.OnlineDocPopup;
import com.qihoo.cloudisk.function.file.ToolBoxActivity;
import com.qihoo.cloudisk.function.safebox.check.SafeBoxCheckOpenActivity;
import com.qihoo.cloudisk.function.scan.ScanUploadActivity;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import com.qihoo.cloudisk.utils.vipgate.VipChecker;
import com.qihoo.cloudisk.utils.vipgate.VipExpireHandler;

public class PageMenuBinder {

    public static void bindPageButtons(View view, int spaceType, NodeModel parentNode) {
        final Context context = view.getContext();
        View showSafeBoxButton = view.findViewById(R.id.show_safe_box_page);
        showSafeBoxButton.setOnClickListener(v -> openSafeBox(view, v));
        // The popup gets the space type and parent node captured at bind time, so later clicks use
        // those values.
        view.findViewById(R.id.show_docs_page).setOnClickListener(v -> openDocsPage(spaceType, parentNode, v));
        View backupButton = view.findViewById(R.id.show_backup_page);
        backupButton.setOnClickListener(v -> openBackupPage(v));
        view.findViewById(R.id.show_more_page).setOnClickListener(v -> openToolBox(v));
        boolean isAdmin = AccountManager.getInstance().isAdmin();
        // Exactly one of the two buttons is visible: admins see the safe box, others see backup.
        // The role is read once here, so a role change needs a rebind.
        if (isAdmin) {
            showSafeBoxButton.setVisibility(View.VISIBLE);
            backupButton.setVisibility(View.GONE);
        } else {
            showSafeBoxButton.setVisibility(View.GONE);
            backupButton.setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.show_scan_page).setOnClickListener(v -> openScanPage(context, v));
    }

    private static void openSafeBox(View view, View button) {
        SafeBoxCheckOpenActivity.start(view.getContext());
    }

    /**
     * The cast requires the button to sit in an Activity context; any other context throws
     * ClassCastException.
     */
    private static void openDocsPage(int spaceType, NodeModel parentNode, View anchorView) {
        (new OnlineDocPopup((Activity) anchorView.getContext(), spaceType, parentNode)).show();
    }

    private static void openBackupPage(View button) {
        Context context = button.getContext();
        BackupSettingsActivity.start(context);
    }

    private static void openToolBox(View button) {
        Context context = button.getContext();
        ToolBoxActivity.start(context);
    }

    /**
     * Starts the scan at once when the camera permission is held; otherwise the context must be a
     * FragmentActivity for the request, and the scan starts only if the first result is granted.
     */
    private static void openScanPage(Context context, View button) {
        int result = PermissionChecker.checkSelfPermission(context, Manifest.permission.CAMERA);
        if (result == PackageManager.PERMISSION_GRANTED) {
            startScan(context);
        } else {
            (new PermissionHelper())
                    .requestPermissions((FragmentActivity) context, new String[]{Manifest.permission.CAMERA},
                            "扫描功能需要使用相机权限", (permissions, grantResults) -> {
                                // A null or empty result array ends without scanning; the callback
                                // returns null in every case.
                                if (grantResults == null || grantResults.length == 0) {
                                    return null;
                                }
                                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                    PageMenuBinder.startScan(context);
                                }
                                return null;
                            });
        }
    }

    public static void startScanUpload(Context context, String path) {
        VipChecker checker = new VipChecker(context);
        // The upload screen opens only through the checker's start callback, so the added handler
        // decides whether it is reached.
        checker.addHandler(new VipExpireHandler())
                .start(() -> launchScanUpload(context, path));
    }

    private static void launchScanUpload(Context context, String path) {
        Intent intent = new Intent(context, ScanUploadActivity.class);
        intent.putExtra("path", path);
        context.startActivity(intent);
    }

    public static void startScan(Context context) {
        // A plain scan always uploads to the root path "/".
        startScanUpload(context, "/");
    }
}
