/*
 * Settings screen shown as a grouped recycler list: clear cache, download path, purchase records,
 * update check, about, two agreement pages, account removal and logout. onCreate creates the
 * adapter in initViews and fills it in initSettingItems. It then measures the cache folders on a
 * background thread and writes the formatted total into the cache row's subtitle on the main
 * thread. That row is kept in cacheSizeItem, so both the size pass and clearLocalData can rewrite
 * it and call rebuildItems. Update checks share one lazily created UpdateChecker.
 */
package com.qihoo.cloudisk.function.mine;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.base.BrowserActivity;
import com.qihoo.cloudisk.base.H5Activity;
import com.qihoo.cloudisk.function.mine.viewholder.AccountExitHolder;
import com.qihoo.cloudisk.function.mine.viewholder.AccountMenuItemHolder;
import com.qihoo.cloudisk.function.mine.viewholder.AccountSwitchHolder;
import com.qihoo.cloudisk.function.pay.record.BuyRecordActivity;
import com.qihoo.cloudisk.function.set.AboutActivity;
import com.qihoo.cloudisk.utils.CloudGlideModule;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;
import com.qihoo360.mobilesafe.businesscard.util.FileUtils;

import app.ui.dialog.DialogUtils;
import app.common.recycler.ItemView;
import app.common.recycler.ItemViews;
import app.common.recycler.PagedRecyclerHelper;
import app.ui.group.GroupedListAdapter;
import app.cloud.client.feature.account.AccountManager;
import app.ui.menu.MenuItemConfig;
import ui.sdcard.SdcardSelectDialog;
import app.update.UpdateChecker;
import app.update.api.UpdateInfo;
import app.permission.PermissionHelper;
import app.account2.SessionManager;
import app.common.dialog.ToastUtils;
import app.common.util.SizeFormatter;
import app.log.LogHelper;

import java.io.File;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SettingActivity extends BaseActivity {

    /**
     * Set in onCreate. getExternalCacheDir can return null, so an entry may be null, and both
     * cache pipelines allow for that.
     */
    public File[] cacheDirs;
    /**
     * Null until initSettingItems runs, which is why both subscribers check it before writing.
     */
    public MenuItemConfig cacheSizeItem;
    public Dialog clearDialog;
    public GroupedListAdapter adapter;
    /**
     * Subtitle shown on the cache row until the background size pass delivers its result.
     */
    public String calculatingLabel = "正在计算";
    /**
     * The update row's click handler and the listener from createUpgradeListener both use this
     * without a null check.
     */
    public UpdateChecker upgradeHelper;

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * Deletes each folder on a new thread. On the main thread, every emitted entry resets the row
     * to "0KB" and rebuilds the list. A throw during a delete is only printed and ends the stream,
     * so the cleared toast is not shown.
     */
    public final void clearLocalData() {
        Observable.from(cacheDirs)
                .subscribeOn(Schedulers.newThread())
                .doOnNext(new Action1<File>() {
                    @Override
                    public void call(File cacheDir) {
                        // A null entry still goes downstream, so the subtitle reset runs for it as
                        // well; only the delete is skipped.
                        if (cacheDir != null) {
                            FileUtils.deleteDir(cacheDir.getAbsolutePath());
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<File>() {
                    @Override
                    public void call(File file) {
                        if (cacheSizeItem != null) {
                            cacheSizeItem.setSubtitle("0KB");
                            adapter.rebuildItems();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        // Reached only after every entry was emitted without an error.
                        ToastUtils.showWarningText(SettingActivity.this, getString(R.string.setting_cleared_local_data));
                    }
                });
    }

    /**
     * find view by given id
     *
     * @param resId view id
     * @param <T>   view type
     * @return returns found view, or null if there is none
     */
    public final <T> T findView2(int resId) {
        // The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
        // assignment rather than here.
        View found = findViewById(resId);
        if (found == null) {
            return null;
        }
        return (T) found;
    }


    /**
     * On a found update the dialog is closed, and only download state 0 goes on to checkUpdate;
     * other states just close it. On an error the dialog is closed and the message is shown as an
     * error toast.
     */
    public UpdateChecker.UpdateListener createUpgradeListener() {
        return new UpdateChecker.UpdateListener() {
            @Override
            public void onUpdateFound(UpdateInfo updateInfo, int downloadState) {
                upgradeHelper.dismissUpdateDialog();
                switch (downloadState) {
                    case 0:
                        upgradeHelper.checkUpdate(SettingActivity.this, updateInfo);
                        break;
                }

            }

            @Override
            public void onError(int code, String msg) {
                upgradeHelper.dismissUpdateDialog();
                ToastUtils.showErrorText(SettingActivity.this, msg);
            }
        };
    }

    /**
     * Recurses into subfolders and adds up file lengths in bytes. A folder whose listFiles returns
     * null counts as 0. Example: a folder holding a 300-byte file and a subfolder with a 200-byte
     * file gives 500.
     */
    public long computeSize(File dir) {
        if (dir.isDirectory()) {
            long total = 0;
            File[] files = dir.listFiles();
            if (files == null) {
                return total;
            }
            for (File file : files) {
                total += computeSize(file);
            }
            return total;
        } else {
            return dir.length();
        }
    }

    /**
     * Creates the checker on the first call only, so later calls get the same instance and its
     * download state.
     */
    public final UpdateChecker initUpgradeHelper() {
        if (upgradeHelper == null) {
            upgradeHelper = new UpdateChecker(this, 0);
        }
        return upgradeHelper;
    }

    /**
     * Maps view types to layouts and holders: 2 is a menu row, 5 a switch row and 6 the logout
     * button. This class adds rows only with types 2 and 6.
     */
    @ItemViews({
            @ItemView(
                    viewType = 2,
                    layout = R.layout.setting_list_menu_item,
                    holder = AccountMenuItemHolder.class),
            @ItemView(
                    viewType = 5,
                    layout = R.layout.mine_list_switch_item,
                    holder = AccountSwitchHolder.class),
            @ItemView(
                    viewType = 6,
                    layout = R.layout.mine_exit_login_btn,
                    holder = AccountExitHolder.class),
    })
    public class SettingListAdapter extends GroupedListAdapter {

        public SettingListAdapter(Context context) {
            super(context);
        }
    }

    /**
     * Adds rows under the group keys Group1 to Group5 and needs the adapter from initViews. The
     * purchase-record row is added only for auto-renew accounts. rebuildItems is called once after
     * all rows are added.
     */
    public final void initSettingItems() {
        MenuItemConfig clearCacheItem = new MenuItemConfig();
        clearCacheItem.setSortOrder(R.string.mine_clear_cache);
        clearCacheItem.setSubtitle(calculatingLabel);
        clearCacheItem.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearDialog();
            }
        });
        cacheSizeItem = clearCacheItem;
        adapter.addItem("Group1", 2, clearCacheItem);

        MenuItemConfig sdcardItem = new MenuItemConfig();
        sdcardItem.setSortOrder(R.string.sdcard_download_path);
        sdcardItem.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without read access, the click asks for read and write storage permission and
                // returns. The folder picker opens on a later click once access is granted.
                if (ContextCompat.checkSelfPermission(v.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    PermissionHelper permissionHelper = new PermissionHelper();
                    String message = "需要开启存储访问权限";
                    String[] permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    permissionHelper.checkAndRequest(SettingActivity.this, permission, message, null);
                    return;
                }
                new SdcardSelectDialog(SettingActivity.this, R.style.dialog).show();
            }
        });
        adapter.addItem("Group1", 2, sdcardItem);

        if(AccountManager.getInstance().isAutoRenew()){
            MenuItemConfig buyRecordItem = new MenuItemConfig();
            buyRecordItem.setSortOrder(R.string.buy_record);
            buyRecordItem.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BuyRecordActivity.start(SettingActivity.this);
                }
            });
            adapter.addItem("Group2", 2, buyRecordItem);
        }
        // 检查更新
        MenuItemConfig upgradeItem = new MenuItemConfig();
        upgradeItem.setSortOrder(R.string.upgrade_check_title);
        upgradeItem.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a download runs, a new check is refused and a progress toast is shown
                // instead.
                if (!upgradeHelper.isDownloading()) {
                    upgradeHelper.checkForUpdate();
                    upgradeHelper.setListener(createUpgradeListener());
                } else {
                    ToastUtils.showInfoRes(SettingActivity.this, R.string.upgrade_processing);
                }
            }
        });
        adapter.addItem("Group3", 2, upgradeItem);

        MenuItemConfig aboutItem = new MenuItemConfig();
        aboutItem.setSortOrder(R.string.mine_about);
        aboutItem.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.start(SettingActivity.this);
            }
        });
        adapter.addItem("Group3", 2, aboutItem);

        MenuItemConfig protocolItem = new MenuItemConfig();
        protocolItem.setSortOrder(R.string.about_eyun_protocol);
        protocolItem.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserActivity.startBrowserWithTitle(v.getContext(), "https://portal.example/mapp/agreement", getString(R.string.about_eyun_protocol), H5Activity.class);
            }
        });
        adapter.addItem("Group4", 2, protocolItem);

        MenuItemConfig privacyItem = new MenuItemConfig();
        privacyItem.setSortOrder(R.string.about_eyun_protocol_private);
        privacyItem.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserActivity.startBrowserWithTitle(v.getContext(), "https://cloud.example/index/privateagreement",
                        getString(R.string.about_eyun_protocol_private), H5Activity.class);
            }
        });
        adapter.addItem("Group4", 2, privacyItem);

        MenuItemConfig removeAccountItem = new MenuItemConfig();
        removeAccountItem.setSortOrder(R.string.remove_account);
        removeAccountItem.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                H5Activity.Companion.start(v.getContext(), "https://" + "cloud.example" + "/user/nullifyindex");
            }
        });
        adapter.addItem("Group4", 2, removeAccountItem);

        MenuItemConfig logoutItem = new MenuItemConfig();
        logoutItem.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionManager.logoutAndShowSplash(SettingActivity.this);
            }
        });
        // Type 6 binds the exit-button layout rather than a menu row.
        adapter.addGroupItem("Group5", 6, logoutItem, false);

        adapter.rebuildItems();
    }

    public final void initViews() {
        // Must run before initSettingItems, which adds rows to this adapter.
        adapter = new SettingListAdapter(this);
        PagedRecyclerHelper.Builder builder = new PagedRecyclerHelper.Builder();
        builder.bindRecyclerView(this, R.id.setting_recycler_view);
        builder.setOrientation(LinearLayoutManager.VERTICAL);
        builder.setSpanCount(1);
        builder.setDataAdapter(adapter);
        builder.build(this);
        // setTitle has no null check, so the layout must contain title_bar.
        TitleBarLayout titleBar = findView2(R.id.title_bar);
        titleBar.setTitle(R.string.setting);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cacheDirs = new File[]{CloudGlideModule.imageCacheDir, getExternalCacheDir()};

        setContentView(R.layout.setting_activity);
        // Order matters: the rows are added to the adapter that initViews creates.
        initViews();
        initSettingItems();
        upgradeHelper = initUpgradeHelper();

        // Drops null and non-folder entries, sizes each folder on a new thread, then collects and
        // sums the results. Example: 1,500,000 and 500,000 bytes give 2,000,000, formatted by
        // SizeFormatter before reaching the main thread. If no folder is left, toList emits an
        // empty list and the total is 0.
        Observable.from(cacheDirs)
                .subscribeOn(Schedulers.newThread())
                .filter(new Func1<File, Boolean>() {
                    @Override
                    public Boolean call(File dir) {
                        return dir != null;
                    }
                })
                .filter(new Func1<File, Boolean>() {
                    @Override
                    public Boolean call(File file) {
                        LogHelper.debug("file:" + (file.exists() && file.isDirectory()));
                        return file.exists() && file.isDirectory();
                    }
                })
                .map(new Func1<File, Long>() {
                    @Override
                    public Long call(File file) {
                        return computeSize(file);
                    }
                })
                .toList()
                .map(new Func1<List<Long>, String>() {
                    @Override
                    public String call(List<Long> longs) {
                        long total = 0;
                        for (long length : longs) {
                            total += length;
                        }
                        return SizeFormatter.formatFileSize(total);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String cacheSize) {
                        // The row config is changed in place, and rebuildItems is called so the
                        // list shows the new subtitle.
                        if (cacheSizeItem != null) {
                            cacheSizeItem.setSubtitle(cacheSize);
                            adapter.rebuildItems();
                        }
                    }
                });
    }

    /**
     * OK dismisses the dialog and starts clearLocalData; Cancel uses the shared dismiss listener.
     * Each call builds a new dialog and replaces the one held in clearDialog.
     */
    public final void showClearDialog() {
        clearDialog = DialogUtils.createMessageDialog(this, getString(R.string.setting_clear_local_title),
                getString(R.string.setting_clear_local_cache_tip), R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        clearLocalData();
                    }
                }, R.string.cancel, DialogUtils.DISMISS_LISTENER);
        clearDialog.show();
    }
}
