/*
 * Base activity that gives every subclass the same lifecycle wiring: a local broadcast that
 * finishes each live activity, an RxBus registration held from onCreate to onDestroy, status-bar
 * styling, and, while resumed, receivers for upload finished, upload failure and safe-box password
 * checks. When an account is logged in, onResume also registers a file-change listener that asks
 * in a dialog whether to upload a modified local file, and it cancels the app's notifications. The
 * isDialogShowing flag links the two upload receivers: a failure broadcast sets it, and a set flag
 * stops the success panel. showBackupSuccessPanel slides a panel down from the top of the window
 * and back up again.
 */
package com.qihoo.cloudisk.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hwangjr.rxbus.RxBus;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.safebox.password.input.SafeBoxPwdInputActivity;
import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;

import app.core2.DisplayUtils;
import app.file.ui.FileUtils2;
import app.update.FileOpener;
import app.manager.GlobalManager;
import app.backup.media.BackupConditions;
import app.client.core.sdk.module.transfer.listener.FileChangeListener;
import app.common.dialog.AppUtils;
import app.common.dialog.DateFormats;
import app.common.dialog.ToastUtils;
import app.ui.dialog.DialogUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;

public class BaseActivity extends AppCompatActivity {

    /**
     * Registered in onCreate and removed in onDestroy under the same action that
     * sendCloseAllBroadcast sends, so one broadcast finishes every BaseActivity between those two
     * calls.
     */
    public final BroadcastReceiver closeAllReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Set to this in onCreate and read through the static getActivityContext, which is how the
     * anonymous listeners in onResume reach the activity; it is null before onCreate.
     */
    public Context activityContext;//当前activity的context
    public boolean isResumed;//当前Activity是否可见 (read through the field; Activity.isResumed() is final)
    /**
     * Set true by uploadFailureReceiver; while it is true, uploadFinishedReceiver returns at once,
     * so it never reaches its own reset and only setDialogShowing can clear the flag.
     */
    public boolean isDialogShowing;

    /**
     * Registered only between onResume and onPause, so upload-finished broadcasts sent while the
     * activity is in the background never reach it.
     */
    public BroadcastReceiver uploadFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isDialogShowing) {
                return;
            }

            // The panel appears only when GlobalManager reports no logged-in account and no
            // earlier failure broadcast has set the flag.
            if (GlobalManager.getInstance().isLoggedIn()) {
                return;
            }

            showBackupSuccessPanel();

            isDialogShowing = false;
        }
    };

    /**
     * Also registered only while resumed; when the action matches, it opens the password input
     * screen over this activity.
     */
    public BroadcastReceiver verifySafeBoxReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.qihoo.cloudisk.action.ACTION_VERIFY_SAFE_BOX_PASSWORD".equals(action)) {
                SafeBoxPwdInputActivity.start(BaseActivity.this);
            }
        }
    };


    /**
     * This activity's own receiver is registered, so the broadcast finishes it along with all the
     * others.
     */
    public void closeAllActivities() {
        sendCloseAllBroadcast(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        // The colour change runs only on API 21 and 22; setStatusBarColor takes effect only once
        // the translucent flag is cleared and the window draws the system bar background.
        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP && currentApiVersion <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.parseColor("#F7F8FC"));

            // For a matching device brand, the light colour set just above is replaced with opaque
            // black.
            if (Build.BRAND.toLowerCase().contains("oppo")) {
                getWindow().setStatusBarColor(0xFF000000);
            }
        }
        // setupStatusBar runs after the API 21–22 branch, so its flag changes are applied last.
        LocalBroadcastManager.getInstance(this).registerReceiver(closeAllReceiver, new IntentFilter("action.close.all.activity"));
        RxBus.get().register(this);
        setupStatusBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onCreate; leaving the RxBus registration in place
        // would keep the bus pointing at a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeAllReceiver);
        RxBus.get().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The three receivers added in onResume are removed here, so each resume/pause pair
        // registers them exactly once.
        isResumed = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadFinishedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadFailureReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(verifySafeBoxReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (GlobalManager.getInstance().isLoggedIn()) {
            GlobalManager.getInstance()
                    .getAccountHolder().registerFileChangeListener(this, new FileChangeListener() {
                @Override
                public void onFileChanged(final String parentId, final String remotePath,
                                          final String remoteName, final File file, final boolean skipAllIfNeeded,
                                          final String action) {
                    final String fileName = file.getName();
                    final String size = AppUtils.formatFileSize(file.length()) + "   ";
                    final String date =
                            DateFormats.SHORT_DATE_FORMAT.format(new Date(file.lastModified()));
                    final String info = size + date;
                    String upload = getActivityContext(BaseActivity.this).getString(R.string.file_modify_detect_upload);
                    boolean isMobile = NetworkMonitor.isMobileConnected(getActivityContext(BaseActivity.this));
                    // On a mobile connection, the confirm button shows the mobile-network upload
                    // text instead.
                    if (isMobile) {
                        upload = getActivityContext(BaseActivity.this).getString(R.string.file_modify_detect_upload_on_mobile_network);
                    }
                    String giveUp = getActivityContext(BaseActivity.this).getString(R.string.file_modify_detect_give_up);
                    // With skipAllIfNeeded the second button reads as give-up rather than cancel;
                    // both texts lead to the same handler.
                    String cancel = skipAllIfNeeded
                            ? giveUp
                            : getActivityContext(BaseActivity.this).getString(R.string.file_modify_detect_cancel);
                    final Dialog dialog = DialogUtils.createDoubleVerticalDialog(getActivityContext(BaseActivity.this),
                            getActivityContext(BaseActivity.this).getString(R.string.file_modify_detect_msg), fileName, upload,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirm starts uploadFile on the network task fetched with
                                    // type 1, shows a toast with the file name, then reports to
                                    // the account holder through uploadChangedFile before closing
                                    // the dialog.
                                    GlobalManager.getInstance().getNetworkTaskByType(1)
                                            .uploadFile(action, file, remotePath);
                                    ToastUtils.showText(getActivityContext(BaseActivity.this), getActivityContext(BaseActivity.this).getString(R.string.file_modify_detect_start_upload) + fileName);
                                    GlobalManager.getInstance().getAccountHolder()
                                            .uploadChangedFile(parentId, remotePath, remoteName, skipAllIfNeeded, action);
                                    dialog.dismiss();
                                }
                            }, cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The second button skips the upload itself but makes the same
                                    // uploadChangedFile call with the same arguments.
                                    GlobalManager.getInstance().getAccountHolder()
                                            .uploadChangedFile(parentId, remotePath, remoteName, skipAllIfNeeded, action);
                                    dialog.dismiss();
                                }
                            }, true, info, FileUtils2.getFileCount(FileUtils2.getFileExtension(fileName)));
                    // Back and outside touches cannot close the dialog, so one of the two buttons
                    // must always be chosen.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            });
            FileOpener.resumePendingInstall(this);
        }
        isResumed = true;
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadFinishedReceiver, new IntentFilter("ACTION_UPLOAD_FINISHED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadFailureReceiver, new IntentFilter("ACTION_UPLOAD_FAILURE"));
        LocalBroadcastManager.getInstance(this).registerReceiver(verifySafeBoxReceiver, new IntentFilter("com.qihoo.cloudisk.action.ACTION_VERIFY_SAFE_BOX_PASSWORD"));
        // Every notification this app has posted is cancelled each time any BaseActivity resumes.
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    /**
     * Static accessors let code that holds only a BaseActivity reference read or change its flag;
     * setDialogShowing returns the value it stored.
     */
    public static boolean isDialogShowing(BaseActivity activity) {
        return activity.isDialogShowing;
    }

    public static boolean setDialogShowing(BaseActivity activity, boolean flag) {
        activity.isDialogShowing = flag;
        return flag;
    }

    public static void triggerBackupSuccessPanel(BaseActivity activity) {
        activity.showBackupSuccessPanel();
    }

    public static Context getActivityContext(BaseActivity activity) {
        return activity.activityContext;
    }

    /**
     * A field initialised at construction like the other receivers, so it already exists when
     * onResume registers it.
     */
    public BroadcastReceiver uploadFailureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setDialogShowing(BaseActivity.this, true);
        }
    };


    /**
     * The cast is unchecked, so a wrong type parameter fails with ClassCastException at the
     * caller's assignment, not here.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    /**
     * LocalBroadcastManager keeps the broadcast inside this app's process.
     */
    public static void sendCloseAllBroadcast(Context context) {
        Intent intent = new Intent("action.close.all.activity");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * On API 19 and up the translucent-status flag is cleared; on API 24 and up it is set again,
     * and reflection sets the decor view's semi-transparent status colour field to transparent. If
     * the class or field is missing, the exception is swallowed and the default colour stays.
     */
    public void setupStatusBar() {
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        if (currentApiVersion >= Build.VERSION_CODES.N) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Class decorViewClazz = Class.forName("com.android.internal.policy.DecorView");
                Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");
                field.setAccessible(true);
                field.setInt(getWindow().getDecorView(), Color.TRANSPARENT);  //改为透明
            } catch (Exception e) {
            }
        }
    }

    /**
     * The panel is inflated with no parent so that showSlidingPanel can add it to the decor view;
     * then stopUploadFlag is called on a new BackupConditions.
     */
    public final void showBackupSuccessPanel() {
        ViewGroup panel = (ViewGroup) View.inflate(this, R.layout.layout_auto_backup_success_panel, null);
        showSlidingPanel(panel);
        BackupConditions mBackupConditions = new BackupConditions();
        mBackupConditions.stopUploadFlag();
    }

    /**
     * The panel's height is the status bar plus the action bar, and it starts shifted up by that
     * height so it begins out of sight. For example, 24 + 56 = 80 px: after a 1000 ms delay it
     * moves from -80 to 0 over 600 ms, then when that ends it waits 3000 ms and slides back to -80
     * over 600 ms.
     */
    public final void showSlidingPanel(final View view) {
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        int statusBarHeight = DisplayUtils.getStatusBarHeight(this);
        int actionBarHeight = DisplayUtils.getActionBarHeight(this);
        final int panelHeight = statusBarHeight + actionBarHeight;
        decor.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight));
        view.setTranslationY(-panelHeight);
        view.animate().translationY(0).setDuration(600).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.animate().translationY(-panelHeight)
                        .setDuration(600).setStartDelay(3000)
                        .setInterpolator(new AccelerateDecelerateInterpolator()).start();
            }
        }).setStartDelay(1000).start();
    }

}
