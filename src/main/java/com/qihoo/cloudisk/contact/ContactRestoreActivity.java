/*
 * Lists the account's contact backup versions from the server and lets the user delete any
 * selection of them or restore exactly one. onCreate wires the views and starts loadVersions,
 * which fills the adapter and records the first listed version in default shared preferences.
 * Selection changes reported by the adapter drive showBottomBar and hideBottomBar, and the bottom
 * layer's buttons lead to deleteVersions or the adapter's restore confirmation. Dismissing the
 * layer always runs resetSelection, so selection mode and the bottom layer are opened and closed
 * together.
 */
package com.qihoo.cloudisk.contact;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.widget.MultiStatusView;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.cloud.client.feature.account.AccountManager;
import app.businesscard.restore.BackupHistoryAdapter;
import app.businesscard.restore.ContactApiClient;
import app.businesscard.restore.ContactListResponse;
import app.businesscard.restore.ContactRecord;
import app.businesscard.restore.RestoreSelectLayer;
import app.common.dialog.ToastUtils;
import app.common.network.NetResponse;
import app.common.recycler.MultiTypeAdapter;
import app.net.api.ResultCallback;
import app.ui.dialog.DialogUtils;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import me.dkzwm.widget.srl.RefreshingListenerAdapter;
import me.dkzwm.widget.srl.SmoothRefreshLayout;

public class ContactRestoreActivity extends BaseActivity {
    public TitleBarLayout titleBar;
    public MultiStatusView statusView;
    public TextView descriptionView;
    public SmoothRefreshLayout refreshLayout;
    /**
     * Recreated by showBottomBar whenever it is null or not showing; its dismiss listener is
     * resetSelection, so every dismissal also leaves selection mode.
     */
    public RestoreSelectLayer bottomDialog;
    public BackupHistoryAdapter adapter;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, ContactRestoreActivity.class));
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_restore);

        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("选择要恢复的版本");
        // The right title action toggles selection mode; it is cleared whenever the list is empty
        // after a load or a delete.
        titleBar.setRightText("选择", this::onSelectToggle);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        statusView = findViewById(R.id.multiStatusView);
        descriptionView = findViewById(R.id.tv_description);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                // Selection is dropped before reloading so records selected in the old list do not
                // survive the refresh.
                adapter.clearSelection();
                loadVersions();
                hideBottomBar();
                refreshLayout.refreshComplete();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BackupHistoryAdapter(this);
        recyclerView.setAdapter(adapter);

        adapter.setListener(new BackupHistoryAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged() {
                // Example: with 3 versions listed, selecting all 3 marks the layer's check-all
                // state, and 2 unmarks it; bottomDialog is non-null here because showBottomBar has
                // just run.
                int selectCount = adapter.getSelectedCount();
                if(selectCount>0){
                    showBottomBar(selectCount);
                    if (selectCount == adapter.getItemCount()) {
                        bottomDialog.markAllChecked();
                    } else {
                        bottomDialog.markAllUnchecked();
                    }
                } else {
                    hideBottomBar();
                }
            }
        });

        loadVersions();
        statusView.showLoading();
    }

    private void onSelectToggle(View view) {
        adapter.toggleSelectionMode();
        adapter.notifyDataSetChanged();
    }

    /**
     * Dismiss handler for the bottom layer; leaves selection mode and clears every selected
     * record.
     */
    private Unit resetSelection() {
        adapter.toggleSelectionMode();
        adapter.clearSelection();
        return null;
    }

    public final void loadVersions() {
        // The request is identified by the account's email and user id, read fresh on each call.
        final String email = AccountManager.getInstance().getEmail();
        final String mid = AccountManager.getInstance().getUserId();
        ContactApiClient.getInstance().listContacts(new ResultCallback<ContactListResponse>() {
            @Override
            public void onSuccess(ContactListResponse contactListResponse) {
                statusView.showContent();
                List<ContactRecord> contacts = contactListResponse.contacts;
                // With no versions, the right title action is removed so selection mode cannot be
                // entered on an empty list.
                if(contacts.size() == 0){
                    statusView.showEmptyMessage(ContactRestoreActivity.this.getString(R.string.no_restore));
                    titleBar.setRightText("", null);
                } else {
                    // Items are replaced, not appended, so repeated refreshes do not duplicate
                    // versions.
                    adapter.clearItems();
                    adapter.addAllItems(contacts);
                    adapter.notifyDataSetChanged();
                    descriptionView.setVisibility(View.VISIBLE);
                    refreshDescription();
                    // The first record of the response is saved as the latest backup under these
                    // two keys, so the server's ordering decides which version is recorded.
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("contact_backup_latest_id", contacts.get(0).txlVersion).apply();
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putLong("contact_backup_latest_time", contacts.get(0).createTime).apply();
                }
            }

            @Override
            public boolean onFailure(int i, String s) {
                // The error view appears only when nothing is listed yet; a failed refresh keeps
                // the previous list visible.
                if(adapter.getItemCount() == 0){
                    statusView.showError();
                }
                return false;
            }
        }, email, mid);
    }

    public final void showBottomBar(int selectCount) {
        // A new layer is built and shown only when none is showing; later calls just update the
        // hint and buttons, and the click listeners below are reattached on every call.
        if(bottomDialog == null || !bottomDialog.isShowing()){
            bottomDialog = new RestoreSelectLayer(this);
            View view = View.inflate(this, R.layout.layout_contact_restore_bottom_bar, null);
            bottomDialog.setBottomView(view);
            bottomDialog.setListener(new RestoreSelectLayer.RestoreSelectListener() {
                @Override
                public void onCheckAllSelected() {
                    adapter.loadItems();
                    // After adapter.loadItems the count is read again, and the hint and restore
                    // button follow the same rule as in showBottomBar.
                    int selectCount = adapter.getSelectedCount();
                    bottomDialog.updateHintText(selectCount);
                    if(selectCount == 1){
                        findViewById(R.id.btn_recover).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.btn_recover).setVisibility(View.GONE);
                    }
                }

                @Override
                public void onDeselectAll() {

                }

                @Override
                public void onCancel() {

                }
            });
            bottomDialog.setOnDismissListener(this::resetSelection);
            bottomDialog.show();
        }
        bottomDialog.updateHintText(selectCount);
        // Restore needs exactly one version: 1 selected shows the button, 2 or more hide it, while
        // delete stays available for any count.
        if(selectCount == 1){
            findViewById(R.id.btn_recover).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_recover).setVisibility(View.GONE);
        }
        bottomDialog.getBottomView().findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion goes through an OK/Cancel dialog; only OK reaches confirmDelete, and
                // Cancel just dismisses it.
                DialogUtils.showOkCancelDialog(ContactRestoreActivity.this, "删除版本后不可再找回，确定要删除吗？",
                        this::confirmDelete, DialogInterface::dismiss);
            }

            private void confirmDelete(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Deletes whatever is selected when OK is pressed, not when the delete button was
                // tapped.
                ArrayList<ContactRecord> selections = adapter.getSelectedItems();
                deleteVersions(selections);
            }
        });
        bottomDialog.getBottomView().findViewById(R.id.btn_recover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The restore confirmation opens only for a single selection; the layer is
                // dismissed either way, which resets selection through resetSelection.
                if (adapter.getSelectedItems().size() == 1) {
                    adapter.showRestoreConfirm(adapter.getSelectedItems().get(0));
                }
                bottomDialog.dismiss(true);
            }
        });
    }

    public final void hideBottomBar() {
        if(bottomDialog != null) {
            bottomDialog.dismiss(true);
        }
    }

    public final void refreshDescription() {
        // The count shown comes from the adapter's current items, so after a delete it reflects
        // the versions that remain.
        if(adapter.getItemCount() == 0){
            findViewById(R.id.layout_amount).setVisibility(View.GONE);
        }
        descriptionView.setText(String.format("当前有%s个版本，云盘总共为您保留10个备份版本", adapter.getItemCount()));
    }

    public final void deleteVersions(List<ContactRecord> selections) {
        // Returns without a request for a null or empty selection.
        if(selections == null || selections.size() == 0){
            return;
        }
        final String email = AccountManager.getInstance().getEmail();
        final String mid = AccountManager.getInstance().getUserId();
        List<String> ids = new ArrayList<>();
        for(ContactRecord contact: selections){
            ids.add(contact.txlVersion);
        }
        // All version ids go into one request, joined with "|": ids "a" and "b" become "a|b".
        String param = TextUtils.join("|", ids);
        ContactApiClient.getInstance().deleteContact(new ResultCallback<NetResponse>() {
            @Override
            public void onSuccess(NetResponse netResponse) {
                // Items are removed by matching against the adapter's selection map at the moment
                // of success; the iterator's remove avoids a ConcurrentModificationException while
                // traversing.
                Collection<ContactRecord> selected = adapter.selected.values();
                final Iterator<MultiTypeAdapter.DataItem<ContactRecord>> iterator = adapter.getItems().iterator();
                while(iterator.hasNext()){
                    if(selected.contains(iterator.next().data)){
                        iterator.remove();
                    }
                }
                adapter.clearSelection();
                adapter.notifyDataSetChanged();
                refreshDescription();
                // Selection mode is toggled here only when no layer is showing, because dismissing
                // a showing layer runs resetSelection, which toggles it already.
                if (bottomDialog == null || !bottomDialog.isShowing()) {
                    adapter.toggleSelectionMode();
                }
                hideBottomBar();
                ToastUtils.showWarningText(ContactRestoreActivity.this, "删除成功");
                // If the delete emptied the list, show the empty message and remove the title's
                // selection action.
                if(adapter.getItems().size() == 0){
                    statusView.showEmptyMessage(ContactRestoreActivity.this.getString(R.string.no_restore));
                    titleBar.setRightText("", null);
                }
            }

            @Override
            public boolean onFailure(int i, String s) {
                // On failure the list and the selection stay as they were.
                return false;
            }
        }, email, mid, param);
    }
}
