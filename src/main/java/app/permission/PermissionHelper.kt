/*
 * Checks a set of runtime permissions and, if any are missing, shows an explanatory dialog before
 * asking the system for them through PermissionRequests. checkAndRequest drives the flow.
 * filterDeniedPermissions finds what is missing, showRationaleDialog runs the request only if the
 * user accepts, and requestFromActivity unpacks the result Intent for the caller. The activity is
 * kept in the context field, which the dialog and request helpers read, so checkAndRequest assigns
 * it first. If the answer comes back suspiciously fast, a second dialog offers to open the app's
 * system settings page.
 */
package app.permission

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.ui.dialog.DialogUtils

class PermissionHelper {

    /**
     * Assigned by checkAndRequest and setActivityAndRequest. Reading it before either has run
     * throws UninitializedPropertyAccessException.
     */
    lateinit var context: FragmentActivity

    fun checkAndRequest(
        context: FragmentActivity,
        permissions: Array<String>,
        desc: String,
        callback: ((Array<out String>, IntArray) -> Unit)?
    ) {
        this.context = context
        val deniedPermissions = filterDeniedPermissions(context, permissions)

        // With nothing denied, no dialog is shown and the callback gets the original array with a
        // GRANTED entry for each one, e.g. two permissions give [GRANTED, GRANTED].
        if (deniedPermissions.isEmpty()) {
            callback?.invoke(permissions, IntArray(permissions.size) { PackageManager.PERMISSION_GRANTED })
        } else {
            // If the user declines the rationale dialog, the callback is never invoked.
            showRationaleDialog(deniedPermissions) {
                val startTime = System.currentTimeMillis()
                // The full permissions array is requested again, not only the denied subset.
                setActivityAndRequest(context, permissions) { permission, grantResult ->
                    callback?.invoke(permission, grantResult)
                    // 请求在300毫秒内就返回时，视为系统未弹出授权框，提示去设置中开启
                    val interval: Long = 300
                    // The callback always runs first. Then, if the result arrived within 300 ms of
                    // the user tapping the dialog button, a second dialog shows desc and offers to
                    // open settings.
                    if (System.currentTimeMillis() - startTime < interval) {
                        DialogUtils.showTitleDialogWithButtons(
                            context, "", desc,
                            "去开启", { dialog, _ -> openAppSettings(context)
                            dialog.dismiss()
                            },
                            "取消", { dialog, _ ->
                                dialog.dismiss() }
                        )
                    }
                }
            }
        }
    }

    /**
     * Keeps the input order. An empty input gives an empty array.
     */
    fun filterDeniedPermissions(context: Context, permissions: Array<String>): Array<String> {
        val deniedPermissions = mutableListOf<String>()
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission)
            }
        }
        return deniedPermissions.toTypedArray()
    }

    private fun setActivityAndRequest(
        context: FragmentActivity,
        permissions: Array<String>,
        callback: (Array<out String>, IntArray) -> Unit
    ) {
        this.context = context
        requestFromActivity(permissions, callback)

    }

    private fun requestFromActivity(
        permissions: Array<String>,
        callback: (Array<out String>, IntArray) -> Unit
    ) {
        // Uses request code 1. A null result Intent is dropped without calling back, and a missing
        // "permission" or "result" extra makes the !! throw.
        PermissionRequests.requestPermissions(context, permissions, 1) { _, data ->
            if (data != null) {
                val permission = data.getStringArrayExtra("permission")
                val grantResult = data.getIntArrayExtra("result")
                callback.invoke(permission!!, grantResult!!)
            }
        }
    }

    private fun showRationaleDialog(permissions: Array<String>, action: () -> Unit) {
        val message = mapOf(
            Manifest.permission.CAMERA to
                    "您好：使用文档扫描功能需要使用摄像头，需要同意“拍摄照片和录制视频”权限，请确认是否同意使用。",
            Manifest.permission.WRITE_EXTERNAL_STORAGE to
                    "使用上传、备份、下载功能，需要访问您的设备上的照片、媒体内容和文件，请确认是否同意使用。",
            Manifest.permission.READ_EXTERNAL_STORAGE to
                    "使用上传、备份、下载功能，需要访问您的设备上的照片、媒体内容和文件，请确认是否同意使用。",
            Manifest.permission.READ_CONTACTS to
                    "使用通讯录备份功能，需要 访问您的通讯录，包括新建/修改/删除联系人和读取联系人，请确认是否同意使用。",
            Manifest.permission.WRITE_CONTACTS to
                    "使用通讯录备份功能，需要 访问您的通讯录，包括新建/修改/删除联系人和读取联系人，请确认是否同意使用。"
        )

        // The text is chosen by the first denied permission only. A permission absent from the map
        // yields a null message.
        DialogUtils.showTitleDialogWithButtons(
            context,
            "提示",
            message[permissions.first()],
            "去授权", { dialog, _ ->
                action()
                dialog.dismiss()
            },
            "不同意",
            { dialog, _ -> dialog.dismiss() })
    }

    fun openAppSettings(context: Context) {
        val intent = Intent().apply {
            // NEW_TASK allows starting the settings screen from a non-activity Context.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            data = Uri.fromParts("package", context.packageName, null)
        }
        context.startActivity(intent)
    }
}
