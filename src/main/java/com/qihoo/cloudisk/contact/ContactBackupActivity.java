/*
 * Backs up the phone's contacts to the cloud and shows the result. A tap on the circle asks for
 * contacts permissions, reads every contact, writes them as vCards to a temp file, gzips it,
 * writes its MD5 at the start, DES-encrypts it with SEAL_KEY and uploads the result. Progress,
 * success and the idle state are three view states switched by showBackingUpProgress,
 * showBackupSuccess and resetBackupState, and the backingUp flag they set stops double starts and
 * pause resets. The count and time of the last upload are kept in session settings for
 * loadLastBackupInfo. A server list check shows a "new" marker, and another tap opens the restore
 * screen.
 */
package com.qihoo.cloudisk.contact;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.contact.view.CircleBarView;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;
import com.qihoo360.mobilesafe.businesscard.model.ContactInfo;
import com.qihoo360.mobilesafe.businesscard.util.IoStreamUtils;
import com.qihoo360.mobilesafe.businesscard.util.SecurityUtil;
import com.qihoo360.mobilesafe.businesscard.util.ZipUtil;

import app.permission.PermissionHelper;
import app.net.api.ResultCallback;
import app.manager.GlobalManager;
import app.common.dialog.DateFormats;
import app.common.dialog.ToastUtils;
import app.businesscard.restore.ContactApiClient;
import app.businesscard.restore.ContactListResponse;
import app.businesscard.restore.ContactReader;
import app.businesscard.restore.ContactRecord;
import app.cloud.client.feature.account.AccountManager;
import app.common.util.Analytics;
import app.common.util.ThreadUtils2;
import app.ui.dialog.DialogUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录备份
 */
public class ContactBackupActivity extends BaseActivity {
    /** The key a contacts backup is sealed with; the restore opens it with the same. */
    public static final String SEAL_KEY = "KEY_HERE";
    public TitleBarLayout titleBar;

    public CircleBarView circleBar;
    public TextView oneKeyBackupText;
    public TextView percentText;
    public TextView percentMarkText;
    public ImageView backupSuccessImage;
    public TextView backupInfoText;
    public TextView backupTimeText;
    /**
     * Session settings keys. The time is stored as a milliseconds string and the count as an int;
     * both are written on upload success.
     */
    public static String lastBackupTimeKey = "LAST_CONTACT_BK_TIME";
    public static String lastBackupCountKey = "LAST_CONTACT_BK_COUNT";
    /**
     * True from the first progress update until success or reset. It is read by the circle click
     * handler and onPause.
     */
    public boolean backingUp;
    public View hasNewView;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, ContactBackupActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_backup);
        initViews();
        //检查是否有新的备份
        checkHasNewBackup();
    }

    /**
     * 检查是否有新的备份
     */
    public final void checkHasNewBackup() {
        String cliendId = AccountManager.getInstance().getEmail();
        String userId = AccountManager.getInstance().getUserId();
        // The list's first record is taken as the newest one.
        ContactApiClient.getInstance().listContacts(new ResultCallback<ContactListResponse>() {
            @Override
            public void onSuccess(ContactListResponse response) {
                List<ContactRecord> records = response.contacts;
                // The marker shows only if the server has at least one record whose txlVersion
                // differs from the stored "contact_backup_latest_id" and whose createTime is later
                // than "contact_backup_latest_time" (default 0, so any positive time passes).
                if (records.size() > 0 && !records.get(0).txlVersion.equals(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("contact_backup_latest_id", "")) && records.get(0).createTime > PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getLong("contact_backup_latest_time", 0)) {
                    hasNewView.setVisibility(View.VISIBLE);
                } else {
                    hasNewView.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean onFailure(int code, String msg) {
                // On failure the marker keeps whatever visibility it already had.
                return true;
            }
        }, cliendId, userId);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen mid-backup keeps the progress view so the running job's updates still
        // land. Otherwise the circle goes back to the idle "one key backup" state.
        if (!backingUp) resetBackupState();
    }

    public final void initViews() {
        titleBar = (TitleBarLayout) findViewById(R.id.title_bar);
        titleBar.setTitle("通讯录备份");

        backupInfoText = (TextView) findViewById(R.id.tv_backup_info);
        backupTimeText = (TextView) findViewById(R.id.tv_backup_time);
        circleBar = (CircleBarView) findViewById(R.id.big_circle);
        oneKeyBackupText = ((TextView) findViewById(R.id.tv_one_key_backup));
        percentText = ((TextView) findViewById(R.id.tv_percent));
        percentMarkText = ((TextView) findViewById(R.id.tv_percent_mark));
        backupSuccessImage = ((ImageView) findViewById(R.id.iv_backup_success));
        hasNewView = findViewById(R.id.has_new);

        loadLastBackupInfo();

        circleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.onEvent(App.getInstance(), "backup.contacts");

                // backingUp is set by showBackingUpProgress(0) before the worker starts, so a
                // second tap during a backup is ignored here.
                if (backingUp) return;

                PermissionHelper permissionHelper = new PermissionHelper();
                String[] permissions = {
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS
                };
                permissionHelper.checkAndRequest(ContactBackupActivity.this, permissions, "需要通讯录访问权限", new Function2<String[], int[], Unit>() {
                    @Override
                    public Unit invoke(final String[] permissions, final int[] result) {
                        if (result != null && result.length != 0) {

                            // Only the first result entry, READ_CONTACTS, is checked before
                            // backing up.
                            if (result[0] == PackageManager.PERMISSION_GRANTED) {
                                final ContactReader reader = new ContactReader();
                                // An empty address book is caught here, before any progress is
                                // shown. backupContacts checks again in case the read itself
                                // returns nothing.
                                if (reader.countContacts(ContactBackupActivity.this.getContentResolver()) <= 0) {
                                    //没有联系人
                                    showNoContactsDialog();
                                    return null;
                                }

                                //显示备份进度条
                                showBackingUpProgress(0);

                                // The read, compress, encrypt and upload work runs inside this
                                // Runnable, off the click handler; its UI changes go through post
                                // and runOnUiThread.
                                ThreadUtils2.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        backupContacts(reader);
                                    }
                                });
                            }
                        }
                        return null;
                    }
                });
            }
        });

        findViewById(R.id.layout_recover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionHelper permissionHelper = new PermissionHelper();
                String[] permissions = {
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS
                };
                permissionHelper.checkAndRequest(ContactBackupActivity.this, permissions, "需要通讯录访问权限", new Function2<String[], int[], Unit>() {
                    @Override
                    public Unit invoke(final String[] permissions, final int[] result) {
                        if (result != null && result.length != 0) {

                            // Restore needs both read and write permission. Opening it also clears
                            // the "new" marker.
                            if (result[0] == PackageManager.PERMISSION_GRANTED && result[1] == PackageManager.PERMISSION_GRANTED) {
                                ContactRestoreActivity.launch(ContactBackupActivity.this);
                                hasNewView.setVisibility(View.GONE);
                            }
                        }
                        return null;
                    }
                });
            }
        });
    }

    //恢复备份的状态
    public final void resetBackupState() {
        // Clears backingUp as well as the views, so a new tap can start a backup again.
        backingUp = false;
        oneKeyBackupText.setVisibility(View.VISIBLE);
        percentText.setVisibility(View.INVISIBLE);
        percentMarkText.setVisibility(View.INVISIBLE);
        backupSuccessImage.setVisibility(View.INVISIBLE);
        circleBar.setProgressNum(0);
    }

    //显示没有联系人的弹窗
    public final void showNoContactsDialog() {
        // Wrapped in runOnUiThread because this is called both from the permission callback and
        // from the backup Runnable. It also reloads the last backup text.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadLastBackupInfo();
                DialogUtils.showSingleButtonDialog(ContactBackupActivity.this,
                        "您的通讯录里没有联系人，先添加联系人后再备份吧~",
                        "确认",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
            }
        });
    }

    public final void loadLastBackupInfo() {
        // Reads what the last successful upload stored; see the keys above.
        String lastBackupTime = GlobalManager.getSession().settings.getString(lastBackupTimeKey, "");
        int lastBackupCount = GlobalManager.getSession().settings.getInt(lastBackupCountKey, 0);
        // With no stored time, or a stored count of 0, both texts are cleared and nothing else is
        // shown.
        if(TextUtils.isEmpty(lastBackupTime) || lastBackupCount == 0){
            backupInfoText.setText("");
            backupTimeText.setText("");
            return;
        }
        try {
            // On Lollipop and later the count is drawn in green between grey text. Older versions
            // use the plain last_backup_format string resource.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append("上次备份", new ForegroundColorSpan(Color.parseColor("#868B99")), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.append(String.valueOf(lastBackupCount), new ForegroundColorSpan(Color.parseColor("#1FB375")), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.append("人", new ForegroundColorSpan(Color.parseColor("#868B99")), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                backupInfoText.setText(builder);
            } else {
                backupInfoText.setText(getString(R.string.last_backup_format, lastBackupCount));
            }
            // The stored string is parsed as milliseconds; a malformed value throws and is caught
            // below, leaving the time text unchanged.
            backupTimeText.setText(DateFormats.DATE_TIME.format(new Date(Long.parseLong(lastBackupTime))));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public final void backupContacts(final ContactReader reader) {
        try {
            // Returns a LinkedHashMap, so vCards are written in the reader's order.
            LinkedHashMap<Long, ContactInfo> items = reader.readContacts(getContentResolver(), new ContactReader.ContactSource() {
            });


            final int[] progress = new int[]{0};
            // total is the divisor for progress, so the zero check below must come first to avoid
            // dividing by zero.
            final int total = items.entrySet().size();
            if (total == 0) {
                showNoContactsDialog();
                return;
            }
            // Three temp files hold the raw vCards, the gzip and the encrypted upload.
            // createTempFile adds random characters, so equal millisecond prefixes still give
            // distinct names.
            File tmpFile = File.createTempFile(String.valueOf(System.currentTimeMillis()), "");
            File gzipFile = File.createTempFile(String.valueOf(System.currentTimeMillis()), "");
            final File finalFile = File.createTempFile(String.valueOf(System.currentTimeMillis()), "");
            //退出虚拟机后删除
            tmpFile.deleteOnExit();
            gzipFile.deleteOnExit();
            finalFile.deleteOnExit();
            FileOutputStream fileOutputStream = new FileOutputStream(tmpFile);

            //取出Map中的每一个entry
            Iterator iterator = items.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                Object value = entry.getValue();
                ContactInfo info = (ContactInfo) value;
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                fileOutputStream.write(info.toVCardString().getBytes());
                // Each write posts one increment to the main thread. For example, the 3rd of 8
                // contacts gives 3 / 8 = 0.375, shown as (int) 37.5 = 37 percent, and the last
                // contact gives 100.
                circleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        progress[0]++;
                        double ratio = (1.0 * progress[0]) / (1.0 * total);
                        showBackingUpProgress((int) (ratio * 100));
                    }
                });
            }
            // The stream must be closed before gzipping so all vCard bytes are on disk.
            fileOutputStream.close();
            //压缩
            ZipUtil.GzipOneFile(tmpFile, gzipFile);

            // 添加签名
            String md5 = SecurityUtil.getFileMD5(gzipFile.getAbsolutePath());
            IoStreamUtils.insertToFile(gzipFile.getAbsolutePath(), 0L, md5);
            // 加密
            SecurityUtil.desEncryptFile(gzipFile.getAbsolutePath(), finalFile.getAbsolutePath(), SEAL_KEY);
            // Only the encrypted file is still needed once encryption is done; it is deleted in
            // both upload callbacks.
            tmpFile.delete();
            gzipFile.delete();

            String cliendId = AccountManager.getInstance().getEmail();
            String userId = AccountManager.getInstance().getUserId();
            ContactApiClient.getInstance().uploadContact(new ResultCallback<ContactRecord>() {
                @Override
                public boolean onFailure(int code, String msg) {
                    // On failure the circle goes back to idle, the previous backup info is shown
                    // again, and the server message is used as the toast if present, else a
                    // generic failure text.
                    finalFile.delete();
                    resetBackupState();
                    loadLastBackupInfo();
                    ToastUtils.showWithType(ContactBackupActivity.this, TextUtils.isEmpty(msg) ? "通讯录备份失败" : msg, 2);
                    return true;
                }

                @Override
                public void onSuccess(ContactRecord result) {
                    finalFile.delete();
                    // Stored in the format loadLastBackupInfo reads back, with createTime
                    // converted from seconds to milliseconds.
                    GlobalManager.getSession().settings.putInt(lastBackupCountKey, result.count);
                    GlobalManager.getSession().settings.putString(lastBackupTimeKey, String.valueOf(result.createTime * 1000L));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        builder.append("成功备份", new ForegroundColorSpan(Color.parseColor("#868B99")), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        builder.append(String.valueOf(result.count), new ForegroundColorSpan(Color.parseColor("#1FB375")), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        builder.append("人", new ForegroundColorSpan(Color.parseColor("#868B99")), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        backupInfoText.setText(builder);
                    } else {
                        backupInfoText.setText("成功备份" + result.count + "人");
                    }
                    // The time text is cleared while the success message is shown. The new time
                    // appears on the next loadLastBackupInfo.
                    backupTimeText.setText("");
                    hasNewView.setVisibility(View.VISIBLE);
                    showBackupSuccess();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 1200);
                }

            }, cliendId, userId, finalFile.getAbsolutePath());

        } catch (Exception e) {
            // Any failure while reading, writing, compressing or encrypting ends here. The reset
            // and toast run on the main thread.
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetBackupState();
                    ToastUtils.showWithType(ContactBackupActivity.this, "通讯录备份失败", 2);
                }
            });
        }
    }

    public final void showBackingUpProgress(int progress) {
        // Called with 0 before the worker starts and then with each percentage. Setting the flag
        // here is what blocks repeat taps and onPause resets.
        backingUp = true;
        oneKeyBackupText.setVisibility(View.INVISIBLE);
        percentText.setVisibility(View.VISIBLE);
        percentMarkText.setVisibility(View.VISIBLE);
        backupSuccessImage.setVisibility(View.INVISIBLE);
        circleBar.setProgressNum(progress);
        percentText.setText(String.valueOf(progress));
    }

    public final void showBackupSuccess() {
        // The flag is cleared but the success icon stays up until onPause resets the views.
        backingUp = false;
        oneKeyBackupText.setVisibility(View.INVISIBLE);
        percentText.setVisibility(View.INVISIBLE);
        percentMarkText.setVisibility(View.INVISIBLE);

        backupSuccessImage.setVisibility(View.VISIBLE);
    }
}
