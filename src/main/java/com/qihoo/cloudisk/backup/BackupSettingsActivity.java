/*
 * Shows and edits the automatic album backup settings and mirrors the backup manager's progress in
 * a status row. Each switch listener writes to the shared BackupConditions object and then calls
 * startOrStopBackup, which starts or stops the backup depending on canBackup(). The activity
 * registers itself as a BackupListener in onCreate and removes itself in onDestroy; the callbacks
 * either call refreshStatus or set the status row directly. hasError and errorMessage carry a
 * failure from onBackupError to refreshStatus until the next start clears them.
 * updateSettingsViews copies the stored settings into the switches without firing their listeners,
 * then refreshes the status and the selected-album count.
 */
package com.qihoo.cloudisk.backup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.base.BrowserActivity;
import com.qihoo.cloudisk.function.search.SearchJump2FolderActivity;
import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;
import com.qihoo.cloudisk.sdk.core.util.PowerMonitor;
import com.qihoo.cloudisk.widget.SwitchButton;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.upload.select.album.AlbumListLoader;
import app.report.DeviceReporter;
import app.manager.GlobalManager;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.async2.ErrorCodes;
import app.backup.media.AlbumNameFormatter;
import app.backup.media.BackupConditions;
import app.backup.media.BackupManager;
import app.backup.media.MediaItemInfo;
import app.backup.media.MediaPaths;
import backup.listener.BackupListener;
import app.cloud.upload.UploadJobInfo;
import app.cloud.upload.UploadQueue;
import app.common.dialog.DateFormats;
import app.britelin.RotateLoadingDrawable;
import app.ui.dialog.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class BackupSettingsActivity extends BaseActivity implements BackupListener {

    public View backupStatusView;
    public ImageView statusIcon;
    public TextView statusText;
    public TextView lastTimeText;
    public View selectAlbumView;
    public View itemGroup;
    public TextView selectedAlbumCountText;
    public TextView showBackupAlbumText;
    public SwitchButton backupSwitch;
    public SwitchButton lowPowerSwitch;
    public SwitchButton includeVideoSwitch;
    public SwitchButton include4gSwitch;
    public TextView accessNetText;
    public View include4gWarning;
    public TitleBarLayout titleBar;
    /**
     * Set by onBackupError, cleared by startOrStopBackup before a start, and read by
     * refreshStatus, where a failure takes priority over every other status.
     */
    public boolean hasError;
    public String errorMessage;
    /**
     * Stored backup settings; BackupSwitchListener reads and writes this same instance through the
     * public field.
     */
    public BackupConditions settings = new BackupConditions();
    /**
     * True when the launching intent carries the boolean extra "from"; together with an enabled
     * backup it triggers a device-model report in updateSettingsViews.
     */
    public boolean fromNotification;

    public static void start(Context context) {
        context.startActivity(new Intent(context, BackupSettingsActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.backup_settings_activity);
        this.initViews();
        // Registered before any start so that callbacks caused by startOrStopBackup reach this
        // screen; onDestroy removes it.
        this.getBackupManager().addListener(this);
        // A backup is started on open only when the manager has no pending items, so a queue that
        // is already pending is left alone.
        if(!this.getBackupManager().hasPendingItems()) {
            this.startOrStopBackup();
        }

        // Read before updateSettingsViews, which is where this flag is used.
        this.fromNotification = this.getIntent() != null?this.getIntent().getBooleanExtra("from", false):false;
        this.updateSettingsViews();
    }

    public final void initViews() {
        this.itemGroup = this.findView(R.id.backup_item_group);
        this.titleBar = (TitleBarLayout) this.findView(R.id.title_bar);
        this.backupSwitch = (SwitchButton) this.findView(R.id.backup_open);
        this.selectAlbumView = this.findView(R.id.backup_select_album);
        this.selectedAlbumCountText = (TextView) this.findView(R.id.tv_selected_album_count);
        this.showBackupAlbumText = (TextView) this.findView(R.id.backup_show_backup_album);
        this.lowPowerSwitch = (SwitchButton) this.findView(R.id.backup_low_power);
        this.includeVideoSwitch = (SwitchButton) this.findView(R.id.backup_include_video);
        this.backupStatusView = this.findView(R.id.backup_status);
        this.statusIcon = (ImageView) this.findView(R.id.backup_status_icon);
        this.statusText = (TextView) this.findView(R.id.backup_status_text);
        this.lastTimeText = (TextView) this.findView(R.id.backup_last_time);
        this.accessNetText = (TextView) this.findView(R.id.tv_backup_access_net);
        this.include4gSwitch = (SwitchButton) this.findView(R.id.backup_include_4g);
        this.include4gWarning = this.findView(R.id.backup_include_4g_warning);
        this.titleBar.setTitle(R.string.backup_settings_auto);
        // The main switch is handled by BackupSwitchListener, which also requests the storage
        // permission.
        this.backupSwitch.setOnCheckedChangeListener(new BackupSwitchListener(this));
        // The 4G warning row is shown only while hasBackupOpened4gSetting() is false. Confirming the
        // dialog checks include4gSwitch, which fires its listener, and hides the row.
        if(!this.settings.hasBackupOpened4gSetting()) {
            this.include4gWarning.setVisibility(View.VISIBLE);
            this.include4gWarning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.showOkCancelDialog(BackupSettingsActivity.this, "开启后，在3G/4G网络下也会自动备份相册，这可能会消耗您的流量。确定开启吗？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            BackupSettingsActivity.this.include4gSwitch.setCheckedImmediately(true);
                            BackupSettingsActivity.this.include4gWarning.setVisibility(View.GONE);
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
                }
            });
        } else {
            this.include4gWarning.setVisibility(View.GONE);
        }

        this.include4gSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked sets setNetworkAllowed(true), unchecked sets false. After that the backup
                // is started or stopped again to apply it.
                if(isChecked) {
                    BackupSettingsActivity.this.accessNetText.setText("(WiFi和移动网络)");
                    BackupSettingsActivity.this.settings.setNetworkAllowed(true);
                } else {
                    BackupSettingsActivity.this.accessNetText.setText("(仅WiFi)");
                    BackupSettingsActivity.this.settings.setNetworkAllowed(false);
                }

                BackupSettingsActivity.this.startOrStopBackup();
            }
        });
        this.selectAlbumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 ties the picker result to onActivityResult.
                BackupSelectAlbumActivity.startForResult(BackupSettingsActivity.this, 1);
            }
        });
        this.showBackupAlbumText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a folder node for the backup folder directly under the root, with an
                // empty node id, and opens it in the folder browser.
                NodeModel model1 = new NodeModel();
                model1.filePath = File.separator + AlbumNameFormatter.backupFolderName;
                model1.nid = "";
                model1.type = 1L;
                SearchJump2FolderActivity.startWithOptions(BackupSettingsActivity.this, "我的文件", model1, false, true, 0);
            }
        });
        this.lowPowerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isChecked is ignored. The stored flag is flipped and the switch is set to match
                // without firing this listener again, so the switch and the setting stay in step.
                boolean status = BackupSettingsActivity.this.settings.isPowerSaveOn();
                boolean powerSave = !status;
                BackupSettingsActivity.this.lowPowerSwitch.setCheckedNoEvent(powerSave);
                BackupSettingsActivity.this.settings.setPowerSaveOn(powerSave);
                BackupSettingsActivity.this.startOrStopBackup();
            }
        });
        this.includeVideoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches store the inverse of isVideoBackupEnabled() as the video setting and
                // restart or stop the backup.
                boolean flag = BackupSettingsActivity.this.settings.isVideoBackupEnabled();
                boolean includeVideo = !flag;
                if(includeVideo) {
                    BackupSettingsActivity.this.includeVideoSwitch.setCheckedNoEvent(includeVideo);
                    BackupSettingsActivity.this.settings.setBackupVideo(includeVideo);
                    BackupSettingsActivity.this.startOrStopBackup();
                } else {
                    BackupSettingsActivity.this.includeVideoSwitch.setCheckedNoEvent(includeVideo);
                    BackupSettingsActivity.this.settings.setBackupVideo(includeVideo);
                    BackupSettingsActivity.this.startOrStopBackup();
                }

            }
        });
        this.findViewById(R.id.backup_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserActivity.startBrowserWithTitle(BackupSettingsActivity.this, "https://m.forum.example/faq/detail.html?questionid=1287&channelid=40", "问答详情页", BackupFaqActivity.class);
            }
        });
    }

    /**
     * Builds a status line with the failed count in red and a tappable retry word. Example: 3
     * failures give hint "3项失败" and result "备份已完成 (3项失败，重试)". The red span runs from index 7 to 11
     * and the retry word occupies indices 12 to 14.
     */
    public final void showFinishedStatus() {
        this.statusIcon.setImageResource(R.drawable.backup_status_finished);
        // getFailedCount returns 0 on any exception, which falls through to the plain finished
        // text.
        int failedCount = this.getFailedCount();
        if(failedCount > 0) {
            String hint = failedCount + "项失败";
            String result = "备份已完成 (" + hint + "，重试)";
            SpannableString spanString = new SpannableString(result);
            int start = result.indexOf(hint);
            int color = this.getResources().getColor(R.color.base_showRed);
            spanString.setSpan(new ForegroundColorSpan(color), start, start + hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int end = result.indexOf("重试");
            // Tapping retry runs startOrStopBackup again; updateDrawState paints the link in the
            // brand colour with no underline.
            spanString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    BackupSettingsActivity.this.startOrStopBackup();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(BackupSettingsActivity.this.getResources().getColor(R.color.brand_green));
                    ds.setUnderlineText(false);
                }
            }, end, end + 2, 33);
            // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
            this.statusText.setMovementMethod(LinkMovementMethod.getInstance());
            this.statusText.setText(spanString);
        } else {
            this.statusText.setText(R.string.backup_status_finished);
        }

        this.lastTimeText.setText(this.getLastTimeText());
    }

    public final void showRotatingIcon() {
        this.statusIcon.setImageDrawable(new RotateLoadingDrawable(this, R.drawable.backup_status_rotate, 1000));
    }

    /**
     * Picks the second line in order of priority. Mobile data while only WiFi is allowed comes
     * first. With a network, power saving on a low battery comes next, otherwise the last backup
     * time is shown. With no network at all the wait-for-WiFi text is shown.
     */
    public void showPausedStatus() {
        this.statusIcon.setImageResource(R.drawable.backup_status_paused);
        this.statusText.setText(R.string.backup_paused);
        if(NetworkMonitor.isMobileConnected(this) && !this.settings.isNetworkAllowed()) {
            this.lastTimeText.setText(R.string.backup_paused_in_wifi_only);
        } else if(NetworkMonitor.isNetworkAvailable(this)) {
            if(this.settings.isPowerSaveOn() && PowerMonitor.isLowBattery()) {
                // On a low battery with power saving on, the text stays empty unless the account
                // manager reports that the backup was paused for low power.
                if(GlobalManager.getSession().accountManager.isPausedOnLowPower()) {
                    this.lastTimeText.setText(R.string.backup_paused_in_low_power);
                } else {
                    this.lastTimeText.setText("");
                }
            } else {
                this.lastTimeText.setText(this.getLastTimeText());
            }
        } else {
            this.lastTimeText.setText(R.string.backup_paused_in_wifi_will);
        }

    }

    /**
     * Settings changes end up here. canBackup() on the stored settings decides whether to start or
     * stop, so a switch only has to write its setting before calling this.
     */
    public final void startOrStopBackup() {
        if(this.settings.canBackup()) {
            // Clearing the error before a start keeps refreshStatus from showing an old failure
            // once new callbacks arrive.
            this.hasError = false;
            this.errorMessage = "";
            this.lastTimeText.setVisibility(View.VISIBLE);
            this.getBackupManager().startBackup();
        } else {
            this.getBackupManager().stopBackup();
        }

    }

    /**
     * Chooses one of four displays: the stored error, live progress, paused or finished.
     */
    public final void refreshStatus() {
        if(this.hasError) {
            this.statusIcon.setImageResource(R.drawable.backup_status_failure);
            this.statusText.setText(this.errorMessage);
            this.lastTimeText.setVisibility(View.GONE);
        } else {
            this.lastTimeText.setVisibility(View.VISIBLE);
            if(this.getBackupManager().hasPendingItems()) {
                // Copies the manager's upload record into a new UploadQueue before reading running
                // and failCount.
                UploadQueue queueInfo = new UploadQueue();
                queueInfo.copyFrom(this.getBackupManager().getUploadRecord());
                // These conditions match the guard in onBackupProgress, so this call never goes
                // back into onBackupPrepared and refreshStatus.
                if(queueInfo.running && queueInfo.failCount > 0) {
                    this.onBackupProgress(queueInfo);
                    return;
                }
            }
            if(GlobalManager.getSession().accountManager.isBackupPaused()) {
                this.showPausedStatus();
            } else {
                this.showFinishedStatus();
            }
        }

    }

    @Override
    public void onDestroy() {
        // Pairs with the addListener call in onCreate, so the manager stops calling into this
        // screen's views once it is destroyed.
        this.getBackupManager().removeListener(this);
        super.onDestroy();
    }

    /**
     * Must run after initViews, since it writes to the view fields. The NoEvent setters matter
     * because the switch listeners flip the stored value regardless of isChecked. Firing them here
     * would invert the settings that were just loaded.
     */
    public final void updateSettingsViews() {
        this.lastTimeText.setText(this.getLastTimeText());
        boolean isChecked = this.settings.isBackupEnabled();
        this.backupSwitch.setCheckedImmediatelyNoEvent(isChecked);
        this.lowPowerSwitch.setCheckedImmediatelyNoEvent(this.settings.isPowerSaveOn());
        this.includeVideoSwitch.setCheckedImmediatelyNoEvent(this.settings.isVideoBackupEnabled());
        boolean cb = this.settings.isNetworkAllowed();
        this.include4gSwitch.setCheckedImmediatelyNoEvent(cb);
        this.refreshStatus();
        if(isChecked) {
            this.itemGroup.setVisibility(View.VISIBLE);
        } else {
            this.itemGroup.setVisibility(View.GONE);
        }

        if(cb) {
            this.accessNetText.setText("(WiFi和移动网络)");
        } else {
            this.accessNetText.setText("(仅WiFi)");
        }

        // The count matches stored paths against the mediaId of each loaded album and drops paths
        // that have no loaded album. Example: stored A, B and C with only A and C loaded gives 2.
        // With duplicate mediaIds the last album wins, and a path stored twice is counted twice.
        // The text is set on the main thread; an error only prints its stack trace and leaves the
        // old text in place.
        if(MediaPaths.readStoredPaths() != null) {
            (new AlbumListLoader(this)).loadAlbums(true).map(new Func1<List<MediaItemInfo>, Integer>() {
                @Override
                public Integer call(List<MediaItemInfo> resultList) {
                    Map map = new HashMap();

                    for (MediaItemInfo hashList : resultList) {
                        map.put(hashList.mediaId, hashList);
                    }

                    List<String> storedPaths = MediaPaths.readStoredPaths();
                    List selected = new ArrayList();
                    if (storedPaths != null) {
                        for (String path : storedPaths) {
                            MediaItemInfo btnList = (MediaItemInfo)map.get(path);
                            if (btnList != null) {
                                selected.add(btnList);
                            }
                        }
                    }

                    return Integer.valueOf(selected.size());
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer count) {
                    BackupSettingsActivity.this.selectedAlbumCountText.setText(BackupSettingsActivity.this.getString(R.string.selected_album_count, new Object[]{count}));
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
        } else {
            this.selectedAlbumCountText.setText(this.getString(R.string.selected_album_count, new Object[]{Integer.valueOf(0)}));
        }

        // The status row follows the account's backup-opened flag, not the switch state that was
        // just set.
        if(GlobalManager.getSession().accountManager.isBackupOpened()) {
            this.backupStatusView.setVisibility(View.VISIBLE);
        } else {
            this.backupStatusView.setVisibility(View.GONE);
        }

        // Reports the device model only when backup is enabled and the screen was opened with the
        // "from" extra.
        if(isChecked && this.fromNotification) {
            DeviceReporter.INSTANCE.reportDeviceModel();
        }

    }

    @Override
    public void onBackupPrepared(UploadQueue queueInfo) {
        this.refreshStatus();
    }

    @Override
    public void onBackupStart() {
        this.showRotatingIcon();
        this.statusText.setText("检查备份中...");
        this.lastTimeText.setText(this.getLastTimeText());
    }

    @Override
    public void onBackupError(Throwable throwable) {
        // Two error-code checks record a failure and fall back to a fixed message when the
        // throwable carries none. Any other error clears the failure state, so refreshStatus shows
        // progress, paused or finished instead.
        int errCode = ErrorCodes.getErrorCode(throwable);
        String errMsg = ErrorCodes.getErrorMessage(throwable);
        if(ErrorCodes.isCode32050(errCode)) {
            this.hasError = true;
            this.errorMessage = errMsg;
            if(TextUtils.isEmpty(errMsg)) {
                this.errorMessage = "会员已过期";
            }
        } else if(ErrorCodes.isLoginErrorCode(errCode)) {
            this.hasError = true;
            this.errorMessage = errMsg;
            if(TextUtils.isEmpty(errMsg)) {
                this.errorMessage = "安全云盘空间不足";
            }
        } else {
            this.hasError = false;
            this.errorMessage = "";
        }

        this.refreshStatus();
    }

    @Override
    public void onBackupProgress(UploadQueue queueInfo) {
        // Progress is shown only while the queue is running with a positive failCount. Otherwise
        // the status is rebuilt through onBackupPrepared, which calls refreshStatus.
        if(!queueInfo.running || queueInfo.failCount <= 0) {
            this.onBackupPrepared(queueInfo);
            return;
        }
        this.showRotatingIcon();
        // The number put into the in-progress text is queueInfo.failCount.
        this.statusText.setText(this.getString(R.string.backup_status_doing, new Object[]{Integer.valueOf(queueInfo.failCount)}));
        this.lastTimeText.setText(this.getLastTimeText());
    }

    @Override
    public void onBackupCancel() {
        // A cancel shows the waiting text with the spinner rather than a stopped state.
        this.showRotatingIcon();
        this.statusText.setText("等待备份...");
        this.lastTimeText.setText(this.getLastTimeText());
    }

    @Override
    public void onBackupItem(UploadQueue uploadQueue) {
        this.refreshStatus();
    }

    @Override
    public void onBackupEnd() {
        this.refreshStatus();
    }

    @Override
    public void onBackupResult(UploadJobInfo jobInfo) {
    }

    /**
     * Any exception from the session lookup yields 0 failures.
     */
    public final int getFailedCount() {
        try {
            return GlobalManager.getSession().accountManager.getLastFailureCount();
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * On an exception the current time is returned, so the last-time text shows now instead of
     * failing.
     */
    public final long getLastBackupTime() {
        try {
            return GlobalManager.getSession().accountManager.getLastTime();
        } catch (Exception ex) {
            ex.printStackTrace();
            return System.currentTimeMillis();
        }
    }

    /**
     * Formats the last backup time with DateFormats.dateFormat into the backup_last_time string.
     */
    public final String getLastTimeText() {
        Date date = new Date(this.getLastBackupTime());
        return this.getString(R.string.backup_last_time, new Object[]{DateFormats.dateFormat.format(date)});
    }

    /**
     * Listener registration, start, stop and hasPendingItems all go to this one global transfer
     * manager.
     */
    public final BackupManager getBackupManager() {
        return GlobalManager.getInstance().getTransferManager();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the album picker launched from selectAlbumView.
        if(requestCode == 1 && resultCode == RESULT_OK) {
            // Here the count is the size of the returned list, without the mediaId matching done
            // in updateSettingsViews. A non-empty list turns backup on and applies it. An empty
            // list stops the backup but leaves the enabled setting as it was.
            ArrayList<String> albumPaths = data.getStringArrayListExtra("data");
            this.selectedAlbumCountText.setText(this.getString(R.string.selected_album_count, new Object[]{Integer.valueOf(albumPaths.size())}));
            if(!albumPaths.isEmpty()) {
                this.settings.setBackupEnabled(true);
                this.startOrStopBackup();
            } else {
                this.getBackupManager().stopBackup();
            }
        }

    }
}
