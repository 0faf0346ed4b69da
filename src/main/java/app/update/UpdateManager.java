/*
 * Downloads an update package after the user confirms, shows its progress in a dialog and in a
 * status-bar notification, then checks the file's MD5 and package name before opening it for
 * installation. startUpgrade prepares the download folder and, on confirmation, starts a
 * DownloadTask held in the static task field, which isDownloading reads. The task's background
 * step reuses an existing file whose MD5 matches or streams the URL into the file, reporting
 * progress both to UpdateNotifier and, through publishProgress, to the dialog. onPostExecute
 * either verifies and opens the file or clears state and shows an error dialog whose retry button
 * runs the whole flow again; a force-update flag keeps the dialogs from being hidden and exits the
 * app when the user cancels.
 */
package app.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;

import app.common.dialog.DigestUtils;
import app.common.dialog.ToastUtils;
import app.common.util.SizeFormatter;
import app.update.api.UpdateInfo;
import com.qihoo.cloudisk.widget.dialog.DialogFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class UpdateManager {

    public Context context;                    // 上下文

    public UpdateNotifier notifier;  // notification提示管理类

    /**
     * Static, so every UpdateManager instance shares it; a retry from the error dialog builds a
     * new manager but overwrites this same field.
     */
    public static DownloadTask task;
    public String downloadDir;

    /**
     * 构建函数
     *
     * @param cx 上下文
     */
    public UpdateManager(Context cx) {
        context = cx;
        notifier = new UpdateNotifier(cx);
        // Concatenating the File returned by getExternalFilesDir yields its path, so the package
        // goes into a hidden subfolder of the app's external files directory.
        downloadDir = cx.getExternalFilesDir("") + "/.acme-app-update/";
    }

    /**
     * 确认后下载升级包，并显示下载的进度，下载完成后校验并提示安装
     *
     * @param info 升级信息
     */
    public void startUpgrade(final UpdateInfo info) {
        File filePath = new File(downloadDir);
        // The file name is fixed, which lets later runs find a previous download and lets
        // deleteDownloadedApk match it by name.
        File file = new File(filePath, "acmedrive_android.apk");
        // 判断相应的路径是否存在，如果没有，新建路径
        if ((!filePath.exists() && !filePath.mkdirs())) { // 创建新文件夹失败
            ToastUtils.showInfoRes(context, R.string.upgrade_err_sd);
            return;
        }
        // 显示确定对话框
        new ConfirmDialog(context, R.string.upgrade,
                R.string.upgrade_confirm, new ConfirmDialog.Listener() {
            @Override
            public void onConfirm() { // 确认
                // Each confirmation creates a fresh task, since an AsyncTask can be executed only
                // once.
                task = new DownloadTask(info);
                // Order matters: index 0 is the URL and index 1 the local path, as doInBackground
                // reads them.
                task.start(new String[]{info.getUrl(), file.getAbsolutePath()});
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 检查任务是否在执行中
     *
     * @return 下载任务正在执行时返回 true
     */
    public boolean isDownloading() {
        // False when no task has been started and after a task reaches a finished or cancelled
        // state.
        return task != null
                && task.getStatus() == AsyncTask.Status.RUNNING;
    }

    /**
     * 下载升级包的异步任务
     */
    public class DownloadTask extends BaseAsyncTask<String, Integer, String> {
        /**
         * The view fields are filled by showProgressDialog in onPreExecute and then read by
         * updateProgress, so progress can only be drawn after the dialog is built.
         */
        public ProgressBar progressBar;
        public TextView percentText;
        public TextView sizeText;
        public UpdateInfo info;
        public Dialog dialog;

        public DownloadTask(UpdateInfo info) {
            this.info = info;
        }

        @Override
        public void onPreExecute(){
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog and its views exist
            // before the first progress update arrives.
            showProgressDialog(info, this);
        }

        @Override
        public String doInBackground(String... strings) {
            // strings 参数由string0，string1 构成，其中string0为要下载的url地址，string1为下载要保存的路径
            InputStream inputStream = null;
            OutputStream outputStream = null;

            File saveFile = new File(strings[1]);
            int downloadedSize = 0;
            try {
                // The shortcut needs both an existing file and a non-empty expected MD5; on a
                // match the path is returned without downloading, and onPostExecute still verifies
                // it again.
                if (saveFile.exists()
                        && !TextUtils.isEmpty(info.getMd5())) {
                        if (info.getMd5().equals(DigestUtils.md5File(saveFile))) {
                            dismissDialog();
                            // 直接返回文件已下载完整
                            return strings[1];
                        }
                }
                // 删除该路径下已有的文件
                saveFile.delete();
            } catch (IOException e1) {
                // If hashing throws, the delete is skipped, but the download below still
                // overwrites the file because FileOutputStream truncates it.
                e1.printStackTrace();
            }
            // Percent 0 with size -1 makes the notifier show an indeterminate bar while the
            // connection opens.
            notifier.updateNotification(0, -1, saveFile);
            try {

                URLConnection urlConnection = new URL(strings[0]).openConnection();
                long lastNotifyTime = 0;
                // getContentLength returns -1 when the server sends no length.
                int totalSize = urlConnection.getContentLength();
                boolean confirmTotalSize = false;
                if (totalSize == -1) {
                    // 无法获取文件大小，无法通过总大小算进度百分比，
                    // 下载结束时总是通知下载完成
                    confirmTotalSize = true;
                } else {
                    // 检测文件大小
                    if (totalSize <= 10240 || totalSize > 536870912) {
                        // Only known sizes above 10240 bytes and up to 536870912 bytes pass; the
                        // early return happens before any stream is opened, so the finally block
                        // has nothing to close.
                        return "err:upgrade_err_apk_size";
                    }
                }

                inputStream = urlConnection.getInputStream();
                outputStream = new FileOutputStream(saveFile);

                byte[] buffer = new byte[1024];
                int len;
                // The loop ends when read reports end of stream or when the task has been
                // cancelled.
                while ((len = inputStream.read(buffer)) > 0 && !isCancelled()) {
                    outputStream.write(buffer, 0, len);
                    downloadedSize += len;
                    // 计算百分比，大小未知时为 0
                    int percent;
                    if (confirmTotalSize) {
                        percent = 0;
                    } else {
                        // Computed in double so downloadedSize * 100 cannot overflow int; e.g.
                        // 500000 of 2000000 bytes gives 50000000.0 / 2000000 = 25.
                        percent = (int) ((downloadedSize * 100d) / totalSize);
                    }
                    // 控制通知及进度条的间隔，防止频繁刷新
                    long now = System.currentTimeMillis();
                    // Updates within 250 ms of the last one are skipped, except at 100 percent so
                    // completion is never dropped; lastNotifyTime starts at 0, so the first chunk
                    // always reports.
                    if (Math.abs(now - lastNotifyTime) < 250 && percent != 100) {
                        continue;
                    }
                    lastNotifyTime = now;
                    notifier.updateNotification(percent, totalSize, saveFile);
                    // Passes totalSize unchanged, so -1 reaches updateProgress and selects the
                    // indeterminate display.
                    publishProgress(percent, downloadedSize, totalSize);
                }

                // 下载完成，通知
                if (confirmTotalSize && !isCancelled()) {
                    // With an unknown size the loop only reported 0 percent, so completion is sent
                    // here: percent 100 switches the notifier to its install notification, and
                    // passing downloadedSize as the total makes the dialog show 100% and close.
                    notifier.updateNotification(100, downloadedSize, saveFile);
                    publishProgress(100, downloadedSize, downloadedSize);
                }
                // The path is returned even after a cancel; onPostExecute checks isCancelled
                // before using it.
                return strings[1];
            } catch (IOException ie) {
                ie.printStackTrace();
                // Failures come back as strings with an "err:" prefix, which onPostExecute maps to
                // messages.
                return "err:upgrade_err_network";
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit, including the early returns, so the streams are closed
                // whether the copy succeeded or failed.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached only when a non-IO exception was caught above.
            return "err:upgrade_err_unknow";
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            // 更新进度
            Integer percent = progress[0];
            Integer downloadSize = progress[1];
            Integer totalSize = progress[2];
            // Each of the three values must be present; a shorter or partial publish is ignored.
            if(percent != null&& downloadSize!=null && totalSize !=null) {
                updateProgress(percent,totalSize,downloadSize);
            }
        }

        /**
         * 下载进度条
         *
         * @param info      升级信息
         * @param asyncTask 当前的下载任务
         */
        public void showProgressDialog(final UpdateInfo info, final DownloadTask asyncTask) {

            View v = View.inflate(context, R.layout.upgrade_progress, null);
            // 更新状态栏要显示的文字
            percentText = (TextView) v
                    .findViewById(R.id.upgrade_progress_percent);
            // 更新状态栏进度条
            progressBar = (ProgressBar) v
                    .findViewById(R.id.progress_bar);

            // 更新状态栏要显示的apk总大小
            sizeText = (TextView) v
                    .findViewById(R.id.file_size);
            dialog = DialogFactory.createUpgradeDialog(context, v,
                    context.getString(R.string.upgrade_dlg_updating_title));
            // 放到后台，继续下载
            Button btn1 = (Button) dialog.findViewById(R.id.btn_1);
            btn1.setText(context.getString(R.string.upgrade_dlg_dismiss));
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For a forced update the hide button does nothing; otherwise it only closes
                    // the dialog, and the download carries on with the notification still showing
                    // progress.
                    if(info.getForceUpdate().intValue() > 0 ) {
                        // 强制升级，阻止用户隐藏对话框
                        return;
                    }
                    // 让进度条对话框消失
                    dialog.dismiss();
                }
            });
            // 或者取消下载
            Button btn2 = (Button) dialog
                    .findViewById(R.id.btn_2);
            btn2.setText(context.getString(R.string.upgrade_cancel));
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Cancelling the task and closing the dialog come first; a forced update then
                    // also closes the app.
                    asyncTask.cancel(true);
                    if (dialog != null)
                        dialog.dismiss();
                    if(info.getForceUpdate().intValue()>0) {
                        // 强制升级被取消，退出应用
                        exitApp();
                    }
                }
            });
            // Forced updates also keep a touch outside the dialog from closing it.
            if(info.getForceUpdate().intValue() > 0 ) {
                // 强制升级，阻止用户取消对话框
                dialog.setCanceledOnTouchOutside(false);
            }
            dialog.show();
        }

        public void updateProgress(int percent, int totalSize,
                               int downloadSize) {
            // -1 is the unknown-size marker from doInBackground; it switches the bar to
            // indeterminate and shows placeholder text instead of a percentage.
            boolean indeterminate = (totalSize == -1);
            progressBar.setIndeterminate(indeterminate);// 不确定进度
            progressBar.setProgress(percent);
            if(totalSize == -1 ) {
                percentText.setText(R.string.upgrade_no_progress_percent);
            } else {
                // The formatted resource string gets a "%" appended, e.g. 25 becomes the resource
                // text for 25 followed by "%".
                percentText.setText(context.getString(R.string.upgrade_progress_percent, percent) + "%");
            }
            // e.g. downloadSize 1048576 with an unknown total shows the formatted size followed by
            // " / 未知".
            sizeText.setText(SizeFormatter.formatFileSize(downloadSize) + " / " +
                    (totalSize == -1 ? "未知" : SizeFormatter.formatFileSize(totalSize)));
            // Reaching 100 closes the progress dialog; installation is handled later in
            // onPostExecute.
            if(percent >= 100) {
                // 完成了，关闭对话框
                dialog.dismiss();
            }
        }

        /**
         * 关闭进度对话框
         */
        public void dismissDialog() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        /**
         * 清除通知、关闭对话框并删除下载的缓存文件
         */
        public final void cleanUp() {
            // Used on the failure path: removes the notification, closes the dialog and deletes
            // any partial package.
            notifier.cancel();
            dismissDialog();
            deleteDownloadedApk();
        }

        /**
         * The dialog is not touched here, since the cancel button that triggers this has already
         * dismissed it.
         */
        @Override
        public void onCancelled(String s) {
            // 升级被取消，清除相应的通知
            notifier.cancel();
            // 删除下载的缓存文件
            deleteDownloadedApk();
        }

        @Override
        public void onPostExecute(String path) {
            // A result counts as success only when it is non-empty and lacks the "err:" prefix.
            if (!TextUtils.isEmpty(path) && !path.startsWith("err:")) { // 下载完成
                if (isCancelled()) { // 任务已经被取消了
                    return;
                }

                // 校验APK，通过后弹出系统安装对话框
                verifyAndInstall(context, new File(path), info);
                // Cleared only on this path; after a failure the field keeps the finished task,
                // and isDownloading still reports false because its status is no longer RUNNING.
                task = null;
            } else { // 下载失败
                // Partial files are deleted before any error is shown, so a retry starts from an
                // empty folder.
                cleanUp();
                // Codes other than the network and size ones, including the unknown error, fall
                // through to the generic message.
                if("err:upgrade_err_network".equals(path)) {
                    showTextError(info, context.getString(R.string.network_disabled));
                } else if("err:upgrade_err_apk_size".equals(path)) {
                    showHtmlError(info, Html.fromHtml(context.getString(R.string.upgrade_file_check)));
                } else {
                    showTextError(info, context.getString(R.string.unknown_err));
                }
            }
        }

        public void showHtmlError(UpdateInfo info, Spanned msg) {

            // The context must be an Activity for this cast; if that Activity is finishing, a
            // toast replaces the dialog.
            if (((Activity) context).isFinishing()) {
                ToastUtils.showText(context, msg.toString());
                return;
            }

            View view = View.inflate(context,
                    R.layout.update_error_info_dlg, null);
            TextView tvContent = (TextView) view
                    .findViewById(R.id.tv_content);
            tvContent.setText(msg);
            // Makes links inside the HTML message clickable.
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            showErrorDialog(info, view);
        }

        public void showTextError(UpdateInfo info, String msg) {
            if (((Activity) context).isFinishing()) {
                ToastUtils.showText(context, msg);
                return;
            }
            View view = View.inflate(context,
                    R.layout.update_error_info_dlg, null);
            TextView tvContent = (TextView) view
                    .findViewById(R.id.tv_content);
            tvContent.setText(msg);
            showErrorDialog(info, view);
        }

        public final void showErrorDialog(final UpdateInfo info, View view) {

            final Dialog downloadErrorDlg = DialogFactory.createUpgradeDialog(context, view,
                    context.getString(R.string.upgrade_err_title));

            Button btn1 = (Button) downloadErrorDlg
                    .findViewById(R.id.btn_1);
            btn1.setText(context.getString(R.string.retry));
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Retry goes back through startUpgrade, so the user sees the confirmation
                    // dialog again and a new task replaces the static one.
                    UpdateManager manager = new UpdateManager(context);
                    manager.startUpgrade(info);
                    downloadErrorDlg.dismiss();
                }
            });
            Button btn2 = (Button) downloadErrorDlg.findViewById(R.id.btn_2);
            btn2.setText(context.getString(R.string.cancel));
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // For a forced update, cancelling means the app cannot keep running on the old
                    // version, so it exits.
                    if(info.getForceUpdate().intValue() > 0) {
                        // 强制升级被取消，退出应用
                        exitApp();
                    }
                    downloadErrorDlg.dismiss();
                }
            });

            // Only forced updates make the error dialog ignore touches outside it.
            if(info.getForceUpdate().intValue() > 0) {
                downloadErrorDlg.setCanceledOnTouchOutside(false);
            }

            downloadErrorDlg.show();
        }

        /**
         * 检测是否是合法的APK文件并自动提示安装
         *
         * @param context 上下文
         * @param file    下载的升级包
         * @param info    升级信息
         */
        public final void verifyAndInstall(final Context context, final File file, final UpdateInfo info) {
            try { // 尝试进行安装，首先验证文件是否完整.
                // 确保压缩包是完整的
                if (TextUtils.isEmpty(info.getMd5()) || TextUtils.isEmpty(info.getMd5().trim())
                        || !info.getMd5().trim().equalsIgnoreCase(DigestUtils.md5File(file))) {

                    showHtmlError(info, Html.fromHtml(context.getString(R.string.upgrade_file_check)));
                    return;
                }

                // A file that passes the MD5 check must also declare the app's own package name.
                if(!isOwnPackage(context,file)) {
                    showHtmlError(info, Html.fromHtml(context.getString(R.string.upgrade_file_check)));
                    return;
                }

            } catch (IOException e) {
                // A hashing failure is treated like a failed check and shows the same message.
                e.printStackTrace();
                showHtmlError(info, Html.fromHtml(context.getString(R.string.upgrade_file_check)));
                return;
            }

            // Reached only after both checks pass.
            FileOpener.openFile(context, file.getAbsolutePath());
        }

        public final boolean isOwnPackage(Context context,File file) {
            PackageManager pm = context.getPackageManager();
            // getPackageArchiveInfo returns null when the file cannot be parsed as a package,
            // which makes this return false.
            PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                    PackageManager.GET_ACTIVITIES);
            if (info != null) {
                ApplicationInfo appInfo = info.applicationInfo;
                String packageName = appInfo.packageName; // 得到安装包名称
                Log.v("test", "packageName:" + packageName);
                // Only an archive whose package name equals the hard-coded name is accepted.
                return packageName.equals("com.qihoo.cloudisk");
            }
            return false;
        }
    }

    /**
     * 退出应用
     */
    public final void exitApp() {
        // Closing is delegated to BaseActivity's close-all broadcast.
        BaseActivity.sendCloseAllBroadcast(context);
    }

    /**
     * 删除更新的文件
     */
    public final void deleteDownloadedApk() {
        // A missing folder or an unreadable listing leaves nothing to delete and returns quietly.
        File sdcardDir = new File(downloadDir);
        if (!sdcardDir.exists()) {
            return;
        }
        File[] files = sdcardDir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Deletes every file whose name contains the fixed package file name and leaves other
            // files alone.
            if (f.getName().contains("acmedrive_android.apk")) {
                f.delete();
            }
        }
    }

}
