/*
 * Lets the user choose which departments and members get one permission level on a shared node,
 * then uploads that choice. `start` passes the node, its permission set and the level. `onCreate`
 * reads them from saved state or else from the intent, binds them to the shared `FileStateManager`
 * selection and loads the department tree. A `PathStack` breadcrumb drives department navigation,
 * while the member adapter and the department tri-state box write permission codes into tree
 * nodes; each write refreshes the checked list and its count. Leaving compares the checked list
 * with the original scope and offers to save; saving uploads the state, posts an RxBus event and
 * finishes with `RESULT_OK`.
 */
package com.qihoo.cloudisk.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.RxBus;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.widget.MultiStatusView;
import com.qihoo.cloudisk.widget.indeterminate.IndeterminateCheckBox;
import com.qihoo.cloudisk.widget.location.LocationBarView;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.net.api.ResultCallback;
import app.common.network.NetResponse;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.department.model.PermissionInfo.AccessList;
import app.department.model.PermissionInfo.DepartItem;
import app.department.model.PermissionInfo.PermissionSet;
import app.department.model.PermissionInfo.UserItem;
import app.department.model.DepartmentTree.DepartNode;
import app.department.model.DepartmentTree.TreeNode;
import app.department.model.DepartmentTree.UserNode;
import app.common.dialog.ToastUtils;
import app.transfer.db.FileChecks;
import app.transfer.db.TriStateBooleans;
import app.file.state.FileStateManager;
import app.file.state.PathStack;
import app.permission.checked.CheckedPermissionList;
import app.permission.member.PermissionMemberAdapter;
import app.common.util.NumberHighlighter;
import app.ui.dialog.CurrentDialog;
import app.ui.dialog.DialogUtils;
import app.widget.model.IndexedItem;
import app.common.recycler.PagedRecyclerHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import me.dkzwm.widget.srl.RefreshingListenerAdapter;
import me.dkzwm.widget.srl.SmoothRefreshLayout;

public class PermissionAddActivity extends BaseActivity
        implements View.OnClickListener, PermissionMemberAdapter.MemberCallback, IndeterminateCheckBox.OnStateChangedListener, CheckedPermissionList.CheckedCallback {

    private NodeModel nodeModel;
    private PathStack locationSelector;
    private PermissionSet permissionGroup;

    private PermissionMemberAdapter memberAdapter;
    private CheckedPermissionList checkedAdapter;

    private TitleBarLayout titleBar;
    private LocationBarView locationBar;
    private TextView confirmButton;
    private SmoothRefreshLayout refreshLayout;
    private MultiStatusView statusView;
    private IndeterminateCheckBox departmentCheckBox;
    private TextView departmentName;
    private RecyclerView memberList;
    private View expandIndicator;
    private View checkedListLayout;
    private RecyclerView checkedList;
    private TextView checkedCount;

    /**
     * Defaults to 2 here and in `readArguments`; `getTitleText` maps 2 to the all-permissions
     * title, and `getMode` reports this value to collaborators.
     */
    private int permissionType = 2;
    /**
     * The first successful load must not reapply a selection, because nothing was captured yet;
     * every later load reselects the nodes captured before its request.
     */
    private boolean initialLoad = true;

    /**
     * The type is sent both as an extra and as the request code, so the caller's result handler
     * can tell which permission level came back; the node and set are read back with
     * `getSerializable`.
     */
    public static void start(Activity context, NodeModel model, PermissionSet permissionGroup, int type) {
        Intent starter = new Intent(context, PermissionAddActivity.class);
        starter.putExtra("key.node.model", model);
        starter.putExtra("key.permission.group", permissionGroup);
        starter.putExtra("key.permission.type", type);
        context.startActivityForResult(starter, type);
    }

    @Override
    public void onBackPressed() {
        // Back first moves up one breadcrumb level; only when `goBack` reports false does it fall
        // through to the unsaved-changes check.
        if (!locationSelector.goBack()) {
            confirmExit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the validation below, which tests the fields it fills.
        restoreState(savedInstanceState);

        // On any missing argument or an invalid level, a warning toast is shown and the screen
        // finishes before `setContentView`, so no view is ever set up.
        if (nodeModel == null || permissionGroup == null || !FileChecks.isValidStatus(permissionType)) {
            ToastUtils.showWarningText(this, "无效的文件节点");
            finish();
            return;
        }

        // Binding has to happen before `loadMembers`, which queries and loads through the same
        // manager.
        getSelectionManager().bind(nodeModel, permissionGroup, permissionType);

        setContentView(R.layout.permission_add_activity);

        initViews();
        // First load shows the full-screen loading state and passes `toRefresh` false.
        loadMembers(true, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys as the intent extras so `readArguments` can parse either bundle.
        outState.putSerializable("key.node.model", nodeModel);
        outState.putSerializable("key.permission.group", permissionGroup);
        outState.putInt("key.permission.type", permissionType);
    }

    private void restoreState(Bundle savedInstanceState) {
        // Saved state takes priority over the launching intent after recreation.
        if (savedInstanceState != null) {
            readArguments(savedInstanceState);
        } else {
            readIntent();
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            readArguments(intent.getExtras());
        }
    }

    private void readArguments(Bundle args) {
        if (args == null) return;
        nodeModel = (NodeModel) args.getSerializable("key.node.model");
        permissionGroup = (PermissionSet) args.getSerializable("key.permission.group");
        permissionType = args.getInt("key.permission.type", 2);
    }

    private void initViews() {
        titleBar = (TitleBarLayout) findView(R.id.title_bar);
        locationBar = (LocationBarView) findView(R.id.location_bar);
        refreshLayout = (SmoothRefreshLayout) findView(R.id.refresh_view);
        statusView = (MultiStatusView) findView(R.id.status_view);
        departmentCheckBox = (IndeterminateCheckBox) findView(R.id.department_check_box);
        departmentName = (TextView) findView(R.id.department_name);
        memberList = (RecyclerView) findView(R.id.member_list);
        expandIndicator = findView(R.id.expand_indicator);
        checkedListLayout = findView(R.id.checked_list_layout);
        checkedList = (RecyclerView) findView(R.id.checked_list);
        checkedCount = (TextView) findView(R.id.checked_count);
        confirmButton = (TextView) findView(R.id.confirm_button);

        titleBar.setTitle(getTitleText());
        titleBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

        statusView.setClickable(false);
        // Pull-to-refresh reloads without the full-screen loading view and with `toRefresh` true.
        refreshLayout.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                loadMembers(false, true);
            }
        });

        locationSelector = new PathStack(locationBar, new LocationBarView.LocationClickListener() {
            @Override
            public void onNodeClick(IndexedItem item) {
                // The breadcrumb payload must be a `DepartNode`, otherwise this cast throws
                // `ClassCastException`.
                DepartNode node = (DepartNode) item.payload;
                showDepartment(node);
            }

            @Override
            public boolean canNavigate() {
                return true;
            }
        });

        // `syncDepartmentCheckBox` detaches and reattaches this listener around programmatic
        // updates.
        departmentCheckBox.setOnStateChangedListener(this);

        memberAdapter = new PermissionMemberAdapter(this);
        memberAdapter.setCallback(this);
        PagedRecyclerHelper.Builder memberRecyclerHelper = new PagedRecyclerHelper.Builder();
        memberRecyclerHelper.setRecyclerView(memberList);
        memberRecyclerHelper.setDataAdapter(memberAdapter);
        memberRecyclerHelper.setOrientation(RecyclerView.VERTICAL);
        memberRecyclerHelper.build(this);

        checkedAdapter = new CheckedPermissionList(this);
        checkedAdapter.setCallback(this);
        PagedRecyclerHelper.Builder checkedRecyclerHelper = new PagedRecyclerHelper.Builder();
        checkedRecyclerHelper.setRecyclerView(checkedList);
        checkedRecyclerHelper.setDataAdapter(checkedAdapter);
        checkedRecyclerHelper.setOrientation(RecyclerView.VERTICAL);
        // The checked list is laid out with four spans, unlike the single-column member list.
        checkedRecyclerHelper.setSpanCount(4);
        checkedRecyclerHelper.build(this);

        expandIndicator.setOnClickListener(this);
        setExpanded(false);

        confirmButton.setOnClickListener(this);
    }

    /**
     * The current selection and breadcrumb top are captured before the request, so that a reload
     * can restore both after `loadNodes` rebuilds the tree.
     */
    private void loadMembers(boolean showLoading, boolean toRefresh) {
        if (showLoading) {
            statusView.showLoading();
        }

        final List<TreeNode> currentNodes = getSelectionManager().getCurrentNodes();
        final DepartNode topNode = locationSelector.top();
        getSelectionManager().loadNodes(new ResultCallback<DepartNode>() {
            @Override
            public boolean onFailure(int errCode, String errMsg) {
                // Ends any pull-to-refresh as failed and shows the error text; tapping it retries
                // with the loading view.
                refreshLayout.refreshComplete(false);
                statusView.showErrorWithClick(errMsg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadMembers(true, false);
                    }
                });
                return false;
            }

            @Override
            public void onSuccess(DepartNode response) {
                refreshLayout.refreshComplete();

                if (!initialLoad) {
                    // Reapplies the pre-request selection to the freshly loaded nodes on every
                    // load after the first.
                    getSelectionManager().selectNodes(currentNodes);
                }
                initialLoad = false;

                // Rebuilds the breadcrumb down to the previously shown department and shows its
                // last entry; for example, with D under root R the path is [R, D] and D is
                // displayed. An empty path would make `get(size - 1)` throw.
                List<DepartNode> path = getSelectionManager().getBreadcrumbs(topNode);
                locationSelector.setNodes(path);
                showDepartment(path.get(path.size() - 1));
                refreshCheckedCount();
            }
        }, toRefresh);
    }

    private FileStateManager getSelectionManager() {
        return FileStateManager.getInstance();
    }

    @Override
    public int getMode() {
        return permissionType;
    }

    private String getTitleText() {
        switch (permissionType) {
            case 0:
                return "选择“仅查看”的成员";

            case 1:
                return "选择“可上传”的成员";

            case 2:
                return "选择“全部权限”的成员";

            default:
                return "选择成员";
        }
    }

    @Override
    public Boolean isChecked(TreeNode model) {
        return TriStateBooleans.fromCode(model.getPermission(permissionType));
    }

    /**
     * Called by the member adapter when a row is toggled; the code is written to the node and
     * propagated. The top department box is then resynced, because a child change can alter its
     * state.
     */
    @Override
    public void setChecked(TreeNode model, Boolean checked) {
        model.setPermissionAndPropagate(permissionType, TriStateBooleans.toCode(checked));

        DepartNode top = locationSelector.top();
        if (top != null) {
            syncDepartmentCheckBox(top);
        }

        refreshCheckedCount();
    }

    @Override
    public void onItemSelected(TreeNode item) {
        if (item == null) return;

        List<TreeNode> memberNodes = memberAdapter.getDataList();
        if (memberNodes.size() > 0) {
            TreeNode firstChild = memberNodes.get(0);
            DepartNode itemParent = item.getParent();
            // If the item shares a parent with the first row shown, it is already in the current
            // department, so only a scroll is needed.
            if (itemParent != null && itemParent.equals(firstChild.getParent())) {
                scrollToItem(item);
                return;
            }
        }

        // Collects ancestors root-first by inserting at index 0; for an item under C, inside B,
        // inside A, this yields [A, B, C]. The breadcrumb is set to that path and C is shown.
        // Parentless items are only scrolled to.
        List<DepartNode> parentNodes = new ArrayList<>();
        DepartNode index = item.getParent();
        while (index != null) {
            parentNodes.add(0, index);
            index = index.getParent();
        }
        if (parentNodes.size() > 0) {
            locationSelector.setNodes(parentNodes);
            showDepartment(item.getParent());
        }

        scrollToItem(item);
    }

    @Override
    public void onStateChanged(IndeterminateCheckBox checkBox, Boolean newState) {
        TreeNode top = locationSelector.top();
        if (top != null) {
            top.setPermissionAndPropagate(permissionType, TriStateBooleans.toCode(newState));
            memberAdapter.notifyDataSetChanged();

            refreshCheckedCount();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.expand_indicator:
                // The indicator's selected flag doubles as the expanded state, so toggling inverts
                // it.
                setExpanded(!expandIndicator.isSelected());
                break;

            case R.id.confirm_button:
                // When `hasChecked` reports true, a dialog warns that conflicting member/team
                // permissions resolve to the highest. "Continue saving" proceeds to save; "View
                // conflicts" expands the checked list instead.
                if (checkedAdapter.hasChecked()) {
                    DialogUtils.showTitleDialogWithButtons(this, "", "有成员/团队权限冲突，将以其最高权限为准", "继续保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            saveChanges();
                        }
                    }, "查看冲突", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            setExpanded(true);
                        }
                    });
                } else {
                    saveChanges();
                }
                break;
        }
    }

    /**
     * Linear search using `equals`; if the item is not in the current department's rows, no scroll
     * happens.
     */
    private void scrollToItem(TreeNode item) {
        if (item == null) return;

        List<TreeNode> memberNodes = memberAdapter.getDataList();
        for (int i = 0, size = memberNodes.size(); i < size; i++) {
            if (item.equals(memberNodes.get(i))) {
                memberList.scrollToPosition(i);
                break;
            }
        }
    }

    private void syncDepartmentCheckBox(DepartNode top) {
        // Without detaching, `setState` would fire `onStateChanged`, which propagates the value
        // down and overwrites the children's individual choices.
        departmentCheckBox.setOnStateChangedListener(null);
        departmentCheckBox.setState(isChecked(top));
        departmentCheckBox.setOnStateChangedListener(this);
    }

    private void setExpanded(boolean expanded) {
        expandIndicator.setSelected(expanded);
        checkedListLayout.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }

    /**
     * @param grpCount 团队数目
     * @param itmCount 成员数目
     */
    public void showCheckedCount(int grpCount, int itmCount) {
        // Builds the sentence from the two counts and colours its digits with the brand green.
        String countText = buildCountText(grpCount, itmCount);

        SpannableString highlighted = NumberHighlighter.highlightNumbers(countText, getResources().getColor(R.color.brand_green));
        checkedCount.setText(highlighted);
    }

    /**
     * Reloads the checked list from the manager's current nodes. `DepartNode` entries count as
     * teams and the rest as members; for example, 5 nodes with 2 departments give "2 teams, 3
     * members".
     */
    private void refreshCheckedCount() {
        List<TreeNode> checkedNodes = getSelectionManager().getCurrentNodes();
        checkedAdapter.setItems(checkedNodes);

        int grpCount = 0;
        for (TreeNode model : checkedNodes) {
            if (model instanceof DepartNode) {
                grpCount++;
            }
        }
        showCheckedCount(grpCount, checkedNodes.size() - grpCount);
    }

    /**
     * Four cases: both zero, both nonzero, only teams, only members. Numbers are formatted with
     * the default locale.
     */
    private String buildCountText(int grpCount, int itmCount) {
        String countText;

        if (grpCount == 0 && itmCount == 0) {
            countText = "未选中任何团队或成员";
        } else if (grpCount != 0 && itmCount != 0) {
            countText = String.format(Locale.getDefault(), "已选中%d个团队，%d个成员", grpCount, itmCount);
        } else if (grpCount != 0) {
            countText = String.format(Locale.getDefault(), "已选中%d个团队", grpCount);
        } else {
            countText = String.format(Locale.getDefault(), "已选中%d个成员", itmCount);
        }
        return countText;
    }

    @Override
    public void selectGroup(DepartNode model) {
        locationSelector.push(model);

        showDepartment(model);
    }

    private void showDepartment(DepartNode model) {
        // Syncs the box before replacing the adapter data, so the header and rows describe the
        // same department.
        syncDepartmentCheckBox(model);
        departmentName.setText(model.getName());

        memberAdapter.setData(model);
        if (model.hasChildren()) {
            statusView.showContent();
        } else {
            // An empty department shows an "invite members first" message; tapping it reloads with
            // the loading view and refresh enabled.
            statusView.showEmptyMessage("该企业还没有成员哦，邀请成员后再编辑共享吧~");
            statusView.getEmptyView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMembers(true, true);
                }
            });
        }
    }

    private void confirmExit() {
        // Rebuilds the original scope for this level as nodes that carry only a department ID or
        // qid. The set lookup below therefore depends on `TreeNode` `equals` and `hashCode`
        // matching such nodes.
        AccessList prevList = permissionGroup.getScope(permissionType);
        List<TreeNode> nodeList = new ArrayList<>();

        // 部门
        for (DepartItem item : prevList.departs) {
            DepartNode departNode = new DepartNode();
            departNode.setDepartId(item.getDepartId());
            nodeList.add(departNode);
        }

        // 成员
        for (UserItem item : prevList.users) {
            UserNode userNode = new UserNode();
            userNode.setQid(item.getQid());
            nodeList.add(userNode);
        }

        boolean isChanged;

        List<TreeNode> checked = checkedAdapter.getDataList();
        // A size difference means changed. Otherwise each original node must be present in the
        // checked set: for example, 2 departments and 1 user originally, with the same three
        // checked, counts as unchanged and simply finishes.
        if (nodeList.size() != checked.size()) {
            isChanged = true;
        } else {
            // 相同操作数量相同，判断是否都包含在内
            Set<TreeNode> nodeSet = new HashSet<>();
            nodeSet.addAll(checked);

            isChanged = false;
            for (TreeNode node : nodeList) {
                if (!nodeSet.contains(node)) {
                    isChanged = true;
                    break;
                }
            }
        }

        if (!isChanged) {
            finish();
            return;
        }

        int grpCount = 0;
        for (TreeNode model : checked) {
            if (model instanceof DepartNode) {
                grpCount++;
            }
        }
        String countText = buildCountText(grpCount, checked.size() - grpCount);

        // "Save" routes through `performClick` on the confirm button, so the conflict check in
        // `onClick` still runs. "Don't save" finishes and discards the edits.
        DialogUtils.showTitleDialogWithButtons(this, "", countText + "，是否保存本次编辑？", "保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                confirmButton.performClick();
            }
        }, "不保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    /**
     * A blocking loading dialog covers the upload. A failure only dismisses it, leaving the screen
     * open for another attempt.
     */
    private void saveChanges() {
        CurrentDialog.showLoading(this);

        getSelectionManager().uploadState(new ResultCallback<NetResponse>() {
            @Override
            public boolean onFailure(int errCode, String errMsg) {
                CurrentDialog.dismissCurrent();
                return false;
            }

            @Override
            public void onSuccess(NetResponse response) {
                CurrentDialog.dismissCurrent();
                ToastUtils.showWarningText(PermissionAddActivity.this, "保存成功");

                // Posts the node under the "share_folder" tag, then returns `RESULT_OK` to the
                // caller that started this screen with the level as its request code.
                RxBus.get().post("share_folder", nodeModel);
                PermissionAddActivity.this.setResult(RESULT_OK);
                PermissionAddActivity.this.finish();
            }
        });
    }

}
