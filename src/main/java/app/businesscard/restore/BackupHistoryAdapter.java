/*
 * Lists contact backup versions, lets the user pick rows in a selection mode, and restores a
 * chosen version into the device contacts. A row's restore button opens a confirmation dialog.
 * Confirming shows a non-cancelable progress dialog and starts fetchBackup on a background thread,
 * which checks contact write access and hands a successful response to downloadAndRestore. That
 * method reads a two-byte status, decrypts the body, verifies its embedded MD5 and un-gzips it,
 * then feeds the result to VCardRestorer, whose callbacks update progressText and finally show a
 * result dialog. The progressDialog and progressText fields are shared by these steps, so
 * confirmRestore must set them before the download starts.
 */
package app.businesscard.restore;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.contact.BackupHistoryHolder;
import com.qihoo.cloudisk.contact.ContactBackupActivity;
import com.qihoo360.mobilesafe.businesscard.util.IoStreamUtils;
import com.qihoo360.mobilesafe.businesscard.util.SecurityUtil;
import com.qihoo360.mobilesafe.businesscard.util.ZipUtil;

import app.cloud.client.feature.account.AccountManager;
import app.common.dialog.DateFormats;
import app.common.dialog.ToastUtils;
import app.common.util.Analytics;
import app.common.util.ThreadUtils2;
import app.ui.dialog.DialogUtils;
import app.common.recycler.BaseViewHolder;
import app.common.recycler.ItemView;
import app.common.recycler.ItemViews;
import app.common.recycler.MultiTypeAdapter;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Binds each ContactRecord to a BackupHistoryHolder inflated from the row_backup_history layout.
 */
@ItemViews(@ItemView(holder = BackupHistoryHolder.class, layout = R.layout.row_backup_history))
public class BackupHistoryAdapter extends MultiTypeAdapter<ContactRecord> {

    /**
     * When true, rows show the checkbox and hide the restore button; toggleSelectionMode flips it.
     */
    public boolean selectionMode;

    /**
     * Selected records keyed by adapter position; the selected count and the list handed to
     * callers both come from this map.
     */
    public Map<Integer, ContactRecord> selected = new ArrayMap<>();
    public SelectionListener listener;
    /**
     * Replaced on each confirmRestore and dismissed on the failure paths and when the restore
     * completes.
     */
    public Dialog progressDialog;
    public TextView progressText;

    public BackupHistoryAdapter(final Context context) {
        super(context);
    }

    /**
     * Marks every current record as selected, keyed by its index, then rebinds the rows so every
     * checkbox shows as checked.
     */
    public void loadItems() {
        List<ContactRecord> records = getDataList();
        for (int i = 0; i < records.size(); i++) {
            selected.put(i, records.get(i));
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selected.size();
    }

    /**
     * Returns a new list, so later changes to the map do not alter what the caller holds.
     */
    public ArrayList<ContactRecord> getSelectedItems() {
        return new ArrayList<>(selected.values());
    }

    /**
     * Checkbox and restore button visibility are mutually exclusive, and the checked state comes
     * from whether this position is a key in selected. Listeners are set again on every bind
     * because a holder is reused for other positions.
     */
    @Override
    public void onBindData(BaseViewHolder<?> holder, final ContactRecord data, final int position) {
        super.onBindData(holder, data, position);

        CheckBox checkBox = (CheckBox) holder.getView(R.id.cb_delete);
        View restoreButton = holder.getView(R.id.btn_restore);

        checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        restoreButton.setVisibility(checkBox.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        checkBox.setChecked(selected.containsKey(position));

        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRestoreConfirm(data);
            }
        });

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles by record value: a record already present is removed through the map's
                // values view, which drops its key as well; otherwise the record is stored under
                // this row's position.
                if (selected.values().contains(data)) {
                    selected.values().remove(data);
                } else {
                    selected.put(position, data);
                }
                if (listener != null) {
                    listener.onSelectionChanged();
                }
            }
        });
    }

    /**
     * 恢复确认
     */
    public void showRestoreConfirm(final ContactRecord log) {
        // createTime holds seconds; multiplying by 1000 gives the milliseconds Date expects, so
        // 1700 becomes 1700000, and the long literal keeps the product in long arithmetic.
        String backupTime = DateFormats.dateFormat.format(new Date(log.createTime * 1000l));
        String title = "确认恢复此版本到本机联系人吗？";
        String msg = backupTime + "\n" + log.count + "个联系人\n来自：" + log.deviceName;

        // The confirm button starts the restore; the other button only closes the dialog.
        DialogUtils.showTitleDialog(getContext(),
                title,
                msg,
                (dialogInterface, i) -> confirmRestore(log, dialogInterface, i),
                (dialogInterface, i) -> dialogInterface.dismiss());
    }

    /**
     * 恢复通讯录增加进度显示
     *
     * @param dialogInterface dialog
     * @param i               i dialog button type
     */
    private void confirmRestore(ContactRecord log, DialogInterface dialogInterface, int i) {
        // The confirmation closes first, so only the progress dialog remains on screen.
        dialogInterface.dismiss();

        Pair<Dialog, TextView> contactProgressDialog = DialogUtils.createContactProgressDialog(getContext(), false);
        progressDialog = contactProgressDialog.first;
        progressText = contactProgressDialog.second;
        progressText.setText("");

        // The user cannot dismiss this dialog; only the restore code closes it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // started once the progress dialog exists: the restore thread reports through progressText
        fetchBackup(log.txlVersion);

        // Tracked as soon as the restore is started, before its outcome is known.
        Analytics.track(App.getInstance(), "recover.contact");
    }

    /**
     * 获取备份文件
     */
    public final void fetchBackup(String version) {
        // Network and file work run off the main thread. Each outcome either proceeds to
        // downloadAndRestore or dismisses the progress dialog and shows a toast.
        ThreadUtils2.runInBackground(new Runnable() {
            @Override
            public void run() {
                String email = AccountManager.getInstance().getEmail();
                String userId = AccountManager.getInstance().getUserId();

                Call<ResponseBody> backupCall = ContactRestoreClient.
                        getInstance().
                        requestRestore(email, userId, version);

                try {
                    // execute() blocks this background thread until the server responds.
                    final Response<ResponseBody> response = backupCall.execute();
                    if (response.isSuccessful()) {
                        boolean writeContactPermission = ContextCompat.
                                checkSelfPermission(getContext(), "android.permission.WRITE_CONTACTS") == PackageManager.PERMISSION_GRANTED;

                        boolean isWriting;
                        // On devices whose model name contains this lowercase string, write access
                        // is probed through VCardRestorer instead of the runtime permission check;
                        // lowercasing the model makes the match ignore case.
                        if (Build.MODEL.toLowerCase().contains("huawei")) {
                            isWriting = new VCardRestorer().canWriteContacts(getContext().getContentResolver());
                        } else {
                            isWriting = writeContactPermission;
                        }

                        if (isWriting) {
                            downloadAndRestore(response);
                        } else {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            ToastUtils.showWithType(getContext(), "联系人写入权限被关闭", 3);
                        }
                    } else {
                        ToastUtils.showErrorText(getContext(), "通讯录恢复失败");
                        if (progressDialog != null) progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showErrorText(getContext(), "通讯录恢复失败");
                    if (progressDialog != null) progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * 下载备份文件，解密并校验后恢复到本机联系人
     *
     * @param response ApiResponse
     */
    public final void downloadAndRestore(Response<ResponseBody> response) {
        ResponseBody body = null;
        InputStream is = null;
        File encryptFileTemp = null;
        File decryptFileTemp = null;
        File unGzipFileTemp = null;
        File fileWithoutMd5 = null;
        try {
            // Four temp files hold the stages: the raw encrypted body, the decrypted data, the
            // un-gzipped output and the data after its MD5 prefix is stripped.
            encryptFileTemp = File.createTempFile(String.valueOf(System.currentTimeMillis()), "dat1");
            decryptFileTemp = File.createTempFile(String.valueOf(System.currentTimeMillis()), "dat2");
            unGzipFileTemp = File.createTempFile(String.valueOf(System.currentTimeMillis()), "dat3");
            fileWithoutMd5 = File.createTempFile(String.valueOf(System.currentTimeMillis()), "dat4");

            // deleteOnExit is only a fallback; the finally block deletes these files as soon as
            // this method ends.
            encryptFileTemp.deleteOnExit();
            decryptFileTemp.deleteOnExit();
            unGzipFileTemp.deleteOnExit();
            fileWithoutMd5.deleteOnExit();

            body = response.body();

            long contentLength = body.contentLength();
            is = body.byteStream();
            // The first two bytes form a status code sent low byte first. They are swapped so that
            // ByteBuffer's big-endian getShort reads the value; for example, bytes 0x01 then 0x00
            // give 1.
            byte b = (byte) is.read();
            byte b1 = (byte) is.read();

            byte[] bytes = new byte[2];
            bytes[0] = b1;
            bytes[1] = b;

            ByteBuffer wrap = ByteBuffer.wrap(bytes);
            short s = wrap.getShort();

            // 非零状态码时，其余内容为错误信息
            if (s != 0) {
                // Reads the rest of the stream as message text in the platform default charset and
                // shows it instead of restoring.
                ByteArrayOutputStream errorOut = new ByteArrayOutputStream();
                IoStreamUtils.copyStream(is, errorOut);
                String errorMessage = new String(errorOut.toByteArray());
                ToastUtils.showWithType(getContext(), errorMessage, 2);

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                return;
            }

            // Everything after the status code is the encrypted payload, saved to disk so it can
            // be decrypted file to file.
            IoStreamUtils.copyStream(is, new FileOutputStream(encryptFileTemp.getAbsolutePath()));
            SecurityUtil.desDecryptFile(encryptFileTemp.getAbsolutePath(), decryptFileTemp.getAbsolutePath(), ContactBackupActivity.SEAL_KEY);

            // 解密后的前 32 字节为其余内容的 MD5
            byte[] md5Bytes = new byte[32];
            // Reads exactly 32 bytes one at a time, leaving the stream positioned at the payload
            // that follows.
            FileInputStream fileInputStream = new FileInputStream(decryptFileTemp);
            for (int j = 0; j < 32; j++) {
                md5Bytes[j] = (byte) fileInputStream.read();
            }
            String expectedMd5 = new String(md5Bytes);

            // The remainder is copied to its own file so its MD5 can be computed and compared as
            // an exact string with the prefix.
            IoStreamUtils.copyStream(fileInputStream, new FileOutputStream(fileWithoutMd5));
            if (!expectedMd5.equals(SecurityUtil.getFileMD5(fileWithoutMd5.getAbsolutePath()))) {
                if (progressDialog != null) progressDialog.dismiss();
                ToastUtils.showWithType(getContext(), "文件校验失败", 2);
                return;
            }

            // Only verified data is decompressed, producing the file that VCardRestorer reads by
            // path.
            ZipUtil.unGzipFile(new FileInputStream(fileWithoutMd5), unGzipFileTemp);

            new VCardRestorer().restore(getContext().getContentResolver(),
                    unGzipFileTemp.getAbsolutePath(), new VCardRestorer.RestoreListener() {

                        @Override
                        public void onProgress(final int curProgress, int success, int total) {
                            // Both callbacks post to progressText, so view and dialog changes run
                            // on the thread that owns the views; progress appears as
                            // current/total, such as 12/40.
                            progressText.post(() -> showProgress(curProgress, total));
                        }

                        @Override
                        public void onComplete(int processed, int added, int removed, int modified, final int ignored) {
                            // Only the ignored, added and modified counts reach the result dialog;
                            // processed and removed are not shown.
                            progressText.post(() -> finishRestore(ignored, added, modified));
                        }

                        private void finishRestore(int ignored, int added, int modified) {
                            progressDialog.dismiss();
                            showRestoreDone(ignored, added, modified);
                        }

                        private void showProgress(int curProgress, int total) {
                            String format = String.format("%d/%d", curProgress, total);
                            progressText.setText(format);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showErrorText(getContext(), "通讯录恢复失败");
            if (progressDialog != null) progressDialog.dismiss();
        } finally {
            // Temp files are removed whether the restore went ahead, stopped at a check or threw.
            for (File temp : new File[]{encryptFileTemp, decryptFileTemp, unGzipFileTemp, fileWithoutMd5}) {
                if (temp != null) {
                    temp.delete();
                }
            }
            // Both the body and its stream are closed; an IOException here is only logged.
            try {
                if (body != null) {
                    body.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示恢复结果对话框
     *
     * @param ignore 忽略的联系人数
     * @param add    添加的联系人数
     * @param modify 替换的联系人数
     */
    public final void showRestoreDone(int ignore, int add, int modify) {
        String title = "恢复完成！";
        // For example, ignore 3, modify 1 and add 5 report 3 excluded, 1 updated and 5 added.
        String msg = "排除" + ignore + "个相同联系人，更新" + modify + "个联系人，本地共新增" + add + "个联系人";
        String leftText = "立即查看";
        String rightText = "确认";

        // The left button opens the system contacts list; NO_HISTORY keeps that screen off the
        // back stack once the user leaves it.
        DialogUtils.showTitleDialogWithButtons(
                getContext(), title, msg, leftText, (dialog1, which) -> {
                    dialog1.dismiss();
                    Intent contacts = new Intent();
                    contacts.setAction(Intent.ACTION_VIEW);
                    contacts.setData(ContactsContract.Contacts.CONTENT_URI);
                    contacts.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    getContext().startActivity(contacts);
        }, rightText, (dialog12, which) -> dialog12.dismiss())
                .setNegativeButtonTextColor(getContext().getResources().getColor(R.color.text_dark_gray));
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Rebinds every row so the checkboxes and restore buttons swap visibility; the selection map
     * is kept.
     */
    public void toggleSelectionMode() {
        selectionMode = !selectionMode;
        notifyDataSetChanged();
    }

    /**
     * Rebinds only when something was actually selected.
     */
    public void clearSelection() {
        if (selected.size() > 0) {
            selected.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Called through the listener field after each checkbox click.
     */
    public interface SelectionListener {
        void onSelectionChanged();
    }
}
