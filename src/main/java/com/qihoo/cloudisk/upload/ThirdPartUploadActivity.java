/*
 * Receives files or text that other apps share or open with it, and uploads the files to the cloud
 * drive. onCreate resets state and sorts the intent's content into readable files, unreadable
 * paths or shared text. It then checks login and privilege and builds the views and the summary.
 * Content URIs become local paths, copied into private storage on Android 11+, and other URIs are
 * path-checked first. The path bar gets and sets the destination through getCurrentNode and
 * setCurrentNode, and confirming the traffic dialog starts the upload and closes the screen.
 */
package com.qihoo.cloudisk.upload;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.base.SplashActivity;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.cloud.client.feature.account.AccountManager;
import app.file.ui.DocumentChecker;
import app.file.ui.FileUtils2;
import app.update.TrafficWarningDialog;
import app.cloud.upload.UploadJobWrapper;
import app.common.dialog.AppUtils;
import app.cloud.client.sdk.core.util.ImageScaler;
import app.common.dialog.ToastUtils;
import app.manager.GlobalManager;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.common.util.Analytics;
import app.common.util.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class ThirdPartUploadActivity extends BaseActivity implements UploadPathBar.OnUploadListener {

    /**
     * Destination space type reported to the path bar; onCreate sets it to 1, and startUpload
     * always uses the type-1 network task.
     */
    public int spaceType = 1;
    /**
     * Destination folder; starts at the root node and changes through setCurrentNode.
     */
    public NodeModel nodeModel;

    public TitleBarLayout titleBar;
    public UploadPathBar uploadPathBar;

    public ImageView previewImage, fileIcon;
    public TextView fileName, multiFilesTips, errorFilesName;

    /**
     * Set only for ACTION_SEND without a stream extra; when non-empty it takes over the summary
     * and no files are shown.
     */
    public String sharedText;
    /**
     * Only paths that exist as regular files end up here, and only these are uploaded.
     */
    public final List<File> files = new ArrayList<>();
    /**
     * Everything else addPath received, including "" when resolving a content URI failed; shown as
     * errors, never uploaded.
     */
    public final List<String> errorPaths = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.third_part_upload_activity);

        spaceType = 1;
        nodeModel = NodeModel.ROOT_NODE;

        errorPaths.clear();
        files.clear();

        // A false result from parsing closes the screen before any login check.
        if (!parseIntent()) {
            finish();
            return;
        }

        // Logged-in users without privileges are turned away at once. Users who are not logged in
        // get the login screen with request code 10, and the privilege check is repeated in
        // onActivityResult when it returns; the views are still built meanwhile.
        if (AccountManager.getInstance().isLoggedIn()) {
            if (!AccountManager.getInstance().isPrivileged()) {
                ToastUtils.showSuccessRes(this, R.string.third_part_buy_vip);
                finish();
                return;
            }
        } else {
            SplashActivity.startPickLogin(this, 10);
        }

        initViews();
        showFileInfo();

        Analytics.trackEvent(getApplicationContext(), "upload_from_file_manager");
    }

    /**
     * Returns false when a non-content URI points into this app's own data, or when anything
     * throws, e.g. a missing stream list or missing extras. Otherwise it returns true, even if
     * nothing was collected; unknown actions also give true with empty lists, which showFileInfo
     * reports as no file.
     */
    public final boolean parseIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        try {
            if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                for (Uri uri : uris) {
                    // Directory URIs are skipped silently rather than recorded as errors.
                    if (FileUtils2.isDirectoryUri(uri)) {
                        continue;
                    }
                    String path;
                    if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                        path = getPathFromUri(uri);
                    } else {
                        path = uri.getPath();
                        // One rejected URI aborts the whole parse, discarding the paths already
                        // collected.
                        if (!isSafePath(path)) {
                            return false;
                        }
                    }
                    addPath(path);
                }
            } else if (Intent.ACTION_SEND.equals(action)) {
                Uri uri = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);
                if (uri != null) {
                    String path;
                    if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                        path = getPathFromUri(uri);
                    } else {
                        path = uri.getPath();
                        if (!isSafePath(path)) {
                            return false;
                        }
                    }
                    addPath(path);
                } else {
                    // ACTION_SEND with no stream is treated as a text share.
                    sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                }
            } else if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_EDIT.equals(action)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String path;
                    if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                        path = getPathFromUri(uri);
                    } else {
                        path = uri.getPath();
                        if (!isSafePath(path)) {
                            return false;
                        }
                    }
                    addPath(path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * On Android 11 (R) and later, the content is copied into the app's transfer directory and
     * that copy's path is returned. Earlier versions try to resolve the real file path and return
     * "" on failure, which addPath then records as an error path.
     */
    public final String getPathFromUri(Uri uri) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return copyUriToTransferFile(uri);
        } else {
            try {
                return AppUtils.resolveFilePath(this, uri);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    /**
     * In space type 2 the root "/" is not a valid target, so the selector opens to pick or create
     * a share folder. Otherwise the upload starts only on confirm, and cancel leaves the screen
     * open.
     */
    @Override
    public void onUploadClick() {
        if (spaceType == 2 && File.separator.equals(nodeModel.filePath)) {
            ToastUtils.showInfoRes(this, R.string.select_or_new_a_share_folder);
            uploadPathBar.openSelector();
            return;
        }
        new TrafficWarningDialog(this, R.string.upload, R.string.continue_to_upload, new TrafficWarningDialog.Listener() {
            @Override
            public void onConfirm() {
                startUploadFrom(ThirdPartUploadActivity.this);
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public final void initViews() {
        titleBar = (TitleBarLayout) findView(R.id.title_bar);
        titleBar.setTitle(R.string.third_part_label);

        previewImage = findViewById(R.id.preview_image);
        fileIcon = findViewById(R.id.file_icon);
        fileName = findViewById(R.id.file_name);
        multiFilesTips = findViewById(R.id.multi_files_tips);
        errorFilesName = findViewById(R.id.error_files_name);

        uploadPathBar = (UploadPathBar) findView(R.id.upload_path_bar);
        uploadPathBar.setOnUploadListener(this);

        // The count shown covers good files only; error paths are not included.
        uploadPathBar.refreshPath();
        uploadPathBar.setFileCount(files.size());
    }

    public final void reportUploadCount(List<File> files) {
        // The total arrives asynchronously from FileUtils2.getTotalFileCount, and the same count
        // string is sent under two event names.
        FileUtils2.getTotalFileCount(files).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer count) {
                Map<String, String> params = new HashMap<>();
                params.put("count", "" + count);
                Analytics.trackEventWithParams(ThirdPartUploadActivity.this, "positive.upload.all.count", params);
                Analytics.trackEventWithParams(ThirdPartUploadActivity.this, "upload.by.other.share", params);
            }
        });
    }

    /**
     * Precedence: shared text first, then the no-file tip when both lists are empty, then the
     * good-files view. The error line can appear together with the good-files view.
     */
    public final void showFileInfo() {
        if (!TextUtils.isEmpty(sharedText)) {
            showTipText(getString(R.string.third_part_open_send_text));
            return;
        }
        int fileCount = files.size();
        int errorCount = errorPaths.size();
        if (fileCount + errorCount <= 0) {
            showTipText(getString(R.string.third_part_open_no_file));
            return;
        }
        if (fileCount > 0) {
            // The last collected file supplies the name, extension and preview.
            String path = files.get(fileCount - 1).getAbsolutePath();
            String ext = FileUtils2.getFileExtension(path);
            if (fileCount == 1) {
                // A single image gets a preview decoded at the preview dimension; if decoding
                // returns null, it falls back to the type icon and the name.
                if (FileUtils2.isExtensionInList(FileUtils2.imageExtensions, ext)) {
                    int size = getResources().getDimensionPixelSize(R.dimen.third_part_preview_size);
                    Bitmap bitmap = ImageScaler.decodeSampledBitmap(path, size, size);
                    if (bitmap != null) {
                        previewImage.setImageBitmap(bitmap);
                        previewImage.setVisibility(View.VISIBLE);
                    } else {
                        fileIcon.setImageResource(DocumentChecker.getIconResId(ext));
                        fileIcon.setVisibility(View.VISIBLE);
                        fileName.setText(FileUtils2.getFileName(path));
                        fileName.setVisibility(View.VISIBLE);
                    }
                } else {
                    fileIcon.setImageResource(DocumentChecker.getIconResId(ext));
                    fileIcon.setVisibility(View.VISIBLE);
                    fileName.setText(FileUtils2.getFileName(path));
                    fileName.setVisibility(View.VISIBLE);
                }
            } else {
                // Several files show a generic multi-file icon, the last file's name and a tip
                // formatted with the count, e.g. 3 for three files.
                fileIcon.setImageResource(R.drawable.third_part_open_files);
                fileIcon.setVisibility(View.VISIBLE);
                fileName.setText(FileUtils2.getFileName(path));
                fileName.setVisibility(View.VISIBLE);
                multiFilesTips.setText(getString(R.string.third_part_open_multi_files_tips, fileCount));
                multiFilesTips.setVisibility(View.VISIBLE);
            }
        }
        if (errorCount > 0) {
            // The icon is taken from error paths only when no good file already set it.
            if (fileCount == 0) {
                String path = errorPaths.get(errorCount - 1);
                String ext = FileUtils2.getFileExtension(path);
                if (errorCount == 1) {
                    fileIcon.setImageResource(DocumentChecker.getIconResId(ext));
                    fileIcon.setVisibility(View.VISIBLE);
                } else {
                    fileIcon.setImageResource(R.drawable.third_part_open_files);
                    fileIcon.setVisibility(View.VISIBLE);
                }
            }
            // The error text names the first failed path, with line breaks and tabs removed.
            String name = FileUtils2.getFileName(errorPaths.get(0));
            name = name.replace("\n", "");
            name = name.replace("\r", "");
            name = name.replace("\t", "");
            // Long names keep the first 16 and last 10 characters around "...", so a 40-character
            // name becomes 29 characters; names of 32 or fewer characters stay whole.
            if (name.length() > 32) {
                name = name.substring(0, 16) + "..." + name.substring(name.length() - 10, name.length());
            }
            if (errorCount == 1) {
                errorFilesName.setText(getString(R.string.third_part_error_file_one, name));
            } else {
                errorFilesName.setText(getString(R.string.third_part_error_file_more, name, errorCount));
            }
            errorFilesName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reuses the multi-files tip view for status messages.
     */
    public final void showTipText(String text) {
        multiFilesTips.setText(text);
        multiFilesTips.setVisibility(View.VISIBLE);
    }

    @Override
    public int getSpaceType() {
        return spaceType;
    }

    @Override
    public NodeModel getCurrentNode() {
        return nodeModel;
    }

    @Override
    public void setCurrentNode(NodeModel model) {
        // Refreshes the bar so it shows the newly chosen folder.
        nodeModel = model;
        uploadPathBar.refreshPath();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Results are first offered to the path bar, and only unclaimed ones reach super and the login
     * check; if the path bar was never created, the result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (uploadPathBar != null && !uploadPathBar.onSelectResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);

            // Return from the login screen opened in onCreate: the screen closes if the account is
            // not ready, or if it is ready but not privileged.
            if (requestCode == 10) {
                if (AccountManager.getInstance().isReady()) {
                    if (!AccountManager.getInstance().isPrivileged()) {
                        ToastUtils.showSuccessRes(this, R.string.third_part_buy_vip);
                        finish();
                    }
                } else {
                    finish();
                }
            }
        }
    }

    public final void addPath(String path) {
        if (isRegularFile(path)) {
            files.add(new File(path));
        } else {
            errorPaths.add(path);
        }
    }

    /**
     * False for null, "", missing paths and directories.
     */
    public final boolean isRegularFile(String path) {
        if (path != null && !path.equals("")) {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Canonicalising first resolves ".." and links before comparing. Returns false when the
     * canonical path lies under /data/data/<package>, the app's dataDir or, from Android 7 (N),
     * its device-protected data dir, or when canonicalising throws. Returns true otherwise,
     * including for an empty path.
     */
    @SuppressLint("SdCardPath")
    public final boolean isSafePath(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            try {
                path = file.getCanonicalPath();
                if (path.startsWith("/data/data/" + getPackageName())) {
                    return false;
                }
                if (isInsideDir(path, getApplicationInfo().dataDir)) {
                    return false;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        && isInsideDir(path, getApplicationInfo().deviceProtectedDataDir)) {
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Matches the directory itself or anything below it; appending the separator keeps
     * "/data/user/0/appX" from matching the base "/data/user/0/app". An empty dir never matches.
     */
    private static boolean isInsideDir(String canonicalPath, String dir) throws IOException {
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        String base = new File(dir).getCanonicalPath();
        return canonicalPath.equals(base) || canonicalPath.startsWith(base + File.separator);
    }

    /**
     * Copies the URI's content into transferDir under the files dir, named after the URI's display
     * name, and returns the copy's absolute path.
     */
    public final String copyUriToTransferFile(Uri uri) throws IOException {
        InputStream inputStream = getContentResolver().openInputStream(uri);
        String name = AppUtils.getFileName(this, uri);
        File parent = new File(getFilesDir(), "transferDir");
        if (!parent.exists()) {
            parent.mkdir();
        }
        // Keep only the last path segment so the copy stays inside the transfer directory
        File out = new File(parent, new File(name).getName());
        // A file of the same name from an earlier share is removed so that the copy replaces it.
        if (out.exists()) {
            out.delete();
        }
        out.createNewFile();
        FileOutputStream outputStream = new FileOutputStream(out);
        StreamUtils.copyStream(inputStream, outputStream);
        return out.getAbsolutePath();
    }

    public final void startUpload() {
        // Only the files list is uploaded; errorPaths are left out.
        List<File> files = this.files;
        reportUploadCount(files);

        // Always uses network task type 1, with the chosen node's owner and path as the
        // destination.
        UploadJobWrapper wrapper = GlobalManager.getInstance().getNetworkTaskByType(1);
        wrapper.uploadFiles(nodeModel.ownerQid, files, nodeModel.filePath);
        ToastUtils.showWarningRes(this, R.string.third_part_start_uploading);
    }

    public static void startUploadFrom(ThirdPartUploadActivity activity) {
        activity.startUpload();
    }
}
