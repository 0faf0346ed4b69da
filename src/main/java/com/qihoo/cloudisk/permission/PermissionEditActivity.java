/*
 * Screen that loads a shared folder's permission set from FileApiClient and shows it in three
 * PermissionEditView rows for types 2, 1 and 0, where the user can open PermissionAddActivity for
 * a row or cancel sharing. onCreate restores the node and tips flag from the saved bundle or the
 * launch intent, builds the views, resets FileStateManager and starts the first load.
 * Pull-to-refresh, the error view's retry and an OK result for request codes 0 to 2 all reload
 * through loadPermissionInfo. Each successful load stores the set in permissionInfo and calls
 * refreshViews, and the same field decides the result handed back on leaving.
 */
package com.qihoo.cloudisk.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hwangjr.rxbus.RxBus;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.permission.edit.PermissionEditView;
import com.qihoo.cloudisk.widget.MultiStatusView;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.net.api.ResultCallback;
import cloud.valvovik.api.FileApiClient;
import app.common.network.NetResponse;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.department.model.PermissionInfo;
import app.common.dialog.ToastUtils;
import app.file.state.FileStateManager;
import app.ui.dialog.CurrentDialog;
import app.ui.dialog.DialogUtils;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import me.dkzwm.widget.srl.SmoothRefreshLayout;

/**
 * Implements EditListener so each of the three rows reports its permission type back through
 * onEditClick.
 */
public class PermissionEditActivity extends BaseActivity implements PermissionEditView.EditListener {

    // VIEWS

    private TitleBarLayout titleBar;
    /**
     * Pull-to-refresh container; its listener reloads without the full-screen loading state, and
     * every load result ends its refresh animation.
     */
    private SmoothRefreshLayout refreshLayout;
    /**
     * Switches between loading, error-with-retry and content states for the first load and for
     * reloads started with showLoading true.
     */
    private MultiStatusView statusView;

    /**
     * Rows for permission types 2, 1 and 0 respectively; initViews binds each to its type through
     * setup.
     */
    private PermissionEditView editPermissionView;
    private PermissionEditView uploadPermissionView;
    private PermissionEditView readPermissionView;
    /**
     * Holds the cancel-sharing button; shown only while the loaded set grants any permission.
     */
    private View cancelLayout;
    private TextView cancelButton;

    // DATA

    private NodeModel nodeModel;
    /**
     * Last loaded permission set, null until the first successful load; it drives the rows, the
     * cancel button and the back-press result.
     */
    private PermissionInfo.PermissionSet permissionInfo;
    /**
     * When true, leaving with no permission set asks for confirmation first; kept across
     * recreation through onSaveInstanceState.
     */
    private boolean showTips = false;

    // ENTRANCE

    public static Intent createIntent(Activity activity, NodeModel nodeModel, boolean showTips) {
        // The extra keys here are the same ones readStateFromBundle and onSaveInstanceState use,
        // so one reader serves both the intent and a restored bundle.
        Intent intent = new Intent(activity, PermissionEditActivity.class);
        intent.putExtra("key.node.model", nodeModel);
        intent.putExtra("key.show.tips", showTips);
        return intent;
    }

    public static void start(Activity activity, NodeModel nodeModel, boolean showTips) {
        // The convenience launchers use request code 360; callers that need another code use the
        // ForResult variants.
        startForResult(activity, nodeModel, showTips, 360);
    }

    public static void startForResult(Activity activity, NodeModel nodeModel, boolean showTips, int code) {
        activity.startActivityForResult(createIntent(activity, nodeModel, showTips), code);
    }

    public static void startFromFragment(Fragment fragment, NodeModel nodeModel, boolean showTips) {
        startFromFragmentForResult(fragment, nodeModel, showTips, 360);
    }

    public static void startFromFragmentForResult(Fragment fragment, NodeModel nodeModel, boolean showTips, int code) {
        // Uses the fragment's activity as the intent context, so the fragment must be attached
        // when this is called.
        fragment.startActivityForResult(createIntent(fragment.getActivity(), nodeModel, showTips), code);
    }

    private void cancelSharing() {
        // Shows a blocking loading dialog that both callbacks dismiss before doing anything else.
        CurrentDialog.showLoading(this);

        FileStateManager.cancelShare(new ResultCallback<NetResponse>() {
            @Override
            public boolean onFailure(final int code, final String message) {
                CurrentDialog.dismissCurrent();
                return false;
            }

            @Override
            public void onSuccess(final NetResponse netData) {
                CurrentDialog.dismissCurrent();
                // On success the node is posted on the un_share_folder RxBus topic, then the
                // screen returns RESULT_CANCELED, the same code onBackPressed uses when nothing is
                // set.
                RxBus.get().post("un_share_folder", nodeModel);
                ToastUtils.showWithType(PermissionEditActivity.this, "取消成功", 4);
                setResult(RESULT_CANCELED);
                finish();
            }
        }, nodeModel);
    }

    /**
     * Fetches permissions for nodeModel.filePath; showLoading true puts the status view into its
     * loading state, while false leaves the refresh header as the only indicator.
     */
    private void loadPermissionInfo(boolean showLoading) {
        if (showLoading) {
            statusView.showLoading();
        }

        ResultCallback<PermissionInfo> callback = new ResultCallback<PermissionInfo>() {
            @Override
            public boolean onFailure(final int code, final String message) {
                refreshLayout.refreshComplete(false);

                // The message is shown as a toast only when non-empty, but it is always passed to
                // the error view, whose click retries with the loading state.
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showWithType(PermissionEditActivity.this, message, 2);
                }

                statusView.showErrorWithClick(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadPermissionInfo(true);
                    }
                });
                return true;
            }

            @Override
            public void onSuccess(PermissionInfo permissionInfo) {
                refreshLayout.refreshComplete(true);

                // A response without a permissions set is treated as a failure with code -1, so
                // the user sees the error view and can retry.
                PermissionEditActivity.this.permissionInfo = permissionInfo.permissions;
                if (PermissionEditActivity.this.permissionInfo == null) {
                    onFailure(-1, "无法获取权限信息");
                } else {
                    statusView.showContent();
                    refreshViews();
                }
            }
        };

        FileApiClient.getInstance().getPermission(callback, nodeModel.filePath);
    }

    private boolean isPermissionSet() {
        // True only when a set is loaded and it reports any granted permission; false before the
        // first successful load.
        return (permissionInfo != null) && permissionInfo.hasAnyPermission();
    }

    // LISTENER for PermissionEditView
    @Override
    public void onEditClick(int type) {
        // Opens the add screen for the clicked row's type with the currently loaded set, which may
        // still be null if no load has succeeded.
        PermissionAddActivity.start(PermissionEditActivity.this, nodeModel, permissionInfo, type);
    }

// LIFE CYCLE

    private void restoreState(Bundle bundle) {
        // A non-null bundle means the activity is being recreated, so saved state takes precedence
        // over the launch intent.
        if (bundle != null) {
            readStateFromBundle(bundle);
        } else {
            readStateFromIntent();
        }
    }

    /**
     * Leaves fields unchanged on null; a missing tips key reads as false and a missing node as
     * null, which onCreate rejects.
     */
    private void readStateFromBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        nodeModel = (NodeModel) bundle.getSerializable("key.node.model");
        showTips = bundle.getBoolean("key.show.tips", false);
    }

    private void readStateFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            readStateFromBundle(intent.getExtras());
        }
    }

    private void initViews() {
        titleBar = (TitleBarLayout) findView(R.id.title_bar);

        refreshLayout = (SmoothRefreshLayout) findView(R.id.refresh_view);
        statusView = (MultiStatusView) findView(R.id.status_view);

        editPermissionView = (PermissionEditView) findView(R.id.permission_edit);
        uploadPermissionView = (PermissionEditView) findView(R.id.permission_upload);
        readPermissionView = (PermissionEditView) findView(R.id.permission_read);
        cancelLayout = findView(R.id.cancel_layout);
        cancelButton = (TextView) findView(R.id.cancel_button);

        titleBar.setTitle("编辑共享权限");
        titleBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setRightText("权限说明", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionExplainDialog.show(PermissionEditActivity.this);
            }
        });

        refreshLayout.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                loadPermissionInfo(false);
            }
        });

        // The numbers 2, 1 and 0 passed here are also the getScope arguments in
        // updatePermissionViews and the title cases in PermissionEditView.
        editPermissionView.setup(this, 2);
        uploadPermissionView.setup(this, 1);
        readPermissionView.setup(this, 0);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelSharing();
            }
        });

        // Runs before any data arrives, so the cancel layout starts hidden and every row starts
        // empty.
        refreshViews();
    }

    private void updateCancelVisibility() {
        boolean visible = (permissionInfo != null) && permissionInfo.hasAnyPermission();
        cancelLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void updatePermissionViews() {
        // With no set loaded, every row is cleared rather than keeping stale entries.
        if (permissionInfo == null) {
            editPermissionView.setPermission(null);
            uploadPermissionView.setPermission(null);
            readPermissionView.setPermission(null);
        } else {
            editPermissionView.setPermission(permissionInfo.getScope(2));
            uploadPermissionView.setPermission(permissionInfo.getScope(1));
            readPermissionView.setPermission(permissionInfo.getScope(0));
        }
    }

    private void refreshViews() {
        updateCancelVisibility();
        updatePermissionViews();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for request codes 0, 1 or 2 with RESULT_OK reload; canceled results and
        // other codes keep the current data.
        if ((requestCode == 0) || (requestCode == 1) || (requestCode == 2)) {
            if (resultCode == RESULT_OK) {
                loadPermissionInfo(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Example: showTips true and nothing granted opens the confirmation dialog; showTips
        // false, or any permission granted, finishes at once with RESULT_OK if something is set
        // and RESULT_CANCELED otherwise.
        boolean tipsShown = showTips && (!isPermissionSet());
        if (!tipsShown) {
            setResult(isPermissionSet() ? RESULT_OK : RESULT_CANCELED);
            finish();
            return;
        }

        // Confirming leaves with RESULT_CANCELED; the negative button only closes the dialog and
        // keeps the user on this screen.
        DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                setResult(RESULT_CANCELED);
                finish();
            }
        };

        DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        };

        DialogUtils.showTitleDialog(this, "确定退出编辑共享权限吗？", "不编辑权限，该文件夹将默认为普通文件夹显示在我的文件中", positive, negative);
    }

    // LIFE CYCLE

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreState(savedInstanceState);

        // Without a node there is nothing to load, so the activity finishes before inflating its
        // layout and no view setup runs.
        if (nodeModel == null) {
            ToastUtils.showWithType(this, "无效的文件节点", 4);
            finish();
            return;
        }

        setContentView(R.layout.permission_edit_activity);
        // Views must exist before loadPermissionInfo, whose callbacks touch statusView and
        // refreshLayout.
        initViews();

        // Resets the shared FileStateManager state each time this screen is created, before the
        // first load.
        FileStateManager.getInstance().reset();

        loadPermissionInfo(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves under the same keys readStateFromBundle reads on recreation; the loaded permission
        // set is not saved and is fetched again.
        outState.putSerializable("key.node.model", nodeModel);
        outState.putBoolean("key.show.tips", showTips);
    }
}
