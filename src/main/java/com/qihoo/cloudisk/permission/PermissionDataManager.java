/*
 * Holds the enterprise organisation tree and the permission being edited for one node, shared
 * app-wide through a lazily created singleton. setup must come first: it supplies the node, the
 * permission group and the type being edited, and savePermission later reads the node's filePath.
 * loadDepartment fetches or reuses the tree and indexes its items by id. It then marks each item
 * from the permission group for types 0, 1 and 2, which savePermission maps to read, upload and
 * edit. The UI reads and replaces the checked items for the edited type. savePermission then turns
 * all three types into JSON and sends it through CloudApi.setPermission. reset drops the cached
 * tree and index.
 */
package com.qihoo.cloudisk.permission;

import android.text.TextUtils;

import com.qihoo.cloudisk.function.account.AccountManager;
import com.qihoo.cloudisk.function.member.network.MemberService;
import com.qihoo.cloudisk.sdk.net.ResultCallback;
import com.qihoo.cloudisk.sdk.net.api.CloudApi;
import com.qihoo.cloudisk.sdk.net.model.NetModel;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import com.qihoo.cloudisk.sdk.net.model.permission.EnterpriseStructureModel;
import com.qihoo.cloudisk.sdk.net.model.permission.NodePermissionModel;
import com.qihoo.cloudisk.sdk.utils.JsonUtils;
import com.qihoo.cloudisk.utils.SerializeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 权限管理数据源
 */
public class PermissionDataManager {
    private NodeModel nodeModel;
    private NodePermissionModel.PermissionGroup permissionGroup;
    private int permissionType;
    /**
     * Static cache of the JSON for an all-empty permission group, built on the first call to
     * getEmptyPermissionJson.
     */
    private static String permissionJson = "";
    private EnterpriseStructureModel.DepartmentItem rootDepartment;
    /**
     * Maps each item to itself, so findDepartment and findUser can look it up with a probe that
     * carries only an id; a hit depends on the item types' equals and hashCode.
     */
    private final Map<EnterpriseStructureModel.StructureItem, EnterpriseStructureModel.StructureItem> structureIndex = Collections.synchronizedMap(new HashMap<EnterpriseStructureModel.StructureItem, EnterpriseStructureModel.StructureItem>());

    /**
     * Fields of an interface are implicitly static final, so INSTANCE is created when getInstance
     * first touches the holder, and class initialisation makes that thread-safe.
     */
    private interface SingletonHolder {
        PermissionDataManager INSTANCE = new PermissionDataManager();
    }

    public static PermissionDataManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private PermissionDataManager() {
    }

    public void setup(NodeModel nodeModel, NodePermissionModel.PermissionGroup permissionGroup, int permissionType) {
        this.nodeModel = nodeModel;
        this.permissionGroup = permissionGroup;
        this.permissionType = permissionType;
    }

    public void reset() {
        rootDepartment = null;
        structureIndex.clear();
    }

    /**
     * 获取组织机构信息
     *
     * @param callback 回调
     * @param force    是否强制刷新
     */
    public void loadDepartment(final ResultCallback<EnterpriseStructureModel.DepartmentItem> callback, final boolean force) {
        if (callback == null) {
            return;
        }
        // A cached tree is reused, but its states are still rebuilt from the permission group.
        if (rootDepartment != null && !force) {
            applyAndNotify(callback);
            return;
        }
        MemberService.getInstance().loadEnterpriseStructure(new ResultCallback<EnterpriseStructureModel>() {
            @Override
            public void onSuccess(EnterpriseStructureModel data) {
                // The result is assigned before the null check, so a response without a root also
                // discards any earlier tree.
                rootDepartment = data.rootDepartment;
                if (rootDepartment == null) {
                    callback.onFailure(-1, "");
                    return;
                }
                fillIndex();
                applyAndNotify(callback);
            }

            @Override
            public boolean onFailure(int error, String msg) {
                // On a forced refresh that fails, the earlier tree is used instead, and false is
                // returned without reporting the error.
                if (rootDepartment != null && force) {
                    applyAndNotify(callback);
                    return false;
                }
                return callback.onFailure(error, msg);
            }
        });
    }

    /**
     * Returns a new list on each call; it stays empty until a tree has loaded.
     */
    public List<EnterpriseStructureModel.StructureItem> getCheckedItems() {
        List<EnterpriseStructureModel.StructureItem> checkedItems = new ArrayList<>();
        if (rootDepartment != null) {
            checkedItems.addAll(rootDepartment.getCheckedItems(permissionType));
        }
        return checkedItems;
    }

    private void applyAndNotify(final ResultCallback<EnterpriseStructureModel.DepartmentItem> callback) {
        // Clearing first means any checks not yet saved are lost each time the tree is handed out
        // again.
        rootDepartment.clearStates();
        if (permissionGroup != null) {
            applyPermission(permissionGroup, 0);
            applyPermission(permissionGroup, 1);
            applyPermission(permissionGroup, 2);
        }
        callback.onSuccess(rootDepartment);
    }

    /**
     * 应用服务器的权限数据
     */
    private void applyPermission(NodePermissionModel.PermissionGroup permissionGroup, int type) {
        if (permissionGroup == null) {
            return;
        }
        NodePermissionModel.Permission permission = permissionGroup.getPermission(type);
        if (permission == null) {
            return;
        }

        // Ids missing from the index are skipped. That covers the current account and unconfirmed
        // users, which fillIndex removes before indexing.
        for (NodePermissionModel.DepartmentItem departmentItem : permission.departments) {
            EnterpriseStructureModel.DepartmentItem item = findDepartment(departmentItem.getId());
            if (item != null) {
                // State 2 is the value written for granted items and the value savePermission
                // compares against for the all flags.
                item.setBranchAndParentState(type, 2);
            }
        }
        for (NodePermissionModel.UserItem userItem : permission.users) {
            EnterpriseStructureModel.UserItem item = findUser(userItem.getId());
            if (item != null) {
                item.setBranchAndParentState(type, 2);
            }
        }
    }

    /**
     * Expects a loaded tree. It first sets the edited type to 0 across the whole tree, then marks
     * only the listed items, so the list fully replaces the current selection for that type.
     */
    public void applyCheckedItems(List<EnterpriseStructureModel.StructureItem> checkedItems) {
        rootDepartment.setBranchAndParentState(permissionType, 0);
        for (EnterpriseStructureModel.StructureItem item : checkedItems) {
            String id = item.getId();
            // Anything that is not a DepartmentItem is looked up as a user.
            if (item instanceof EnterpriseStructureModel.DepartmentItem) {
                EnterpriseStructureModel.DepartmentItem department = findDepartment(id);
                if (department != null) {
                    department.setBranchAndParentState(permissionType, 2);
                }
            } else {
                EnterpriseStructureModel.UserItem user = findUser(id);
                if (user != null) {
                    user.setBranchAndParentState(permissionType, 2);
                }
            }
        }
    }

    private EnterpriseStructureModel.DepartmentItem findDepartment(String id) {
        EnterpriseStructureModel.DepartmentItem departmentItem = new EnterpriseStructureModel.DepartmentItem();
        departmentItem.setId(id);
        return (EnterpriseStructureModel.DepartmentItem) structureIndex.get(departmentItem);
    }

    private EnterpriseStructureModel.UserItem findUser(String id) {
        EnterpriseStructureModel.UserItem userItem = new EnterpriseStructureModel.UserItem();
        userItem.setId(id);
        return (EnterpriseStructureModel.UserItem) structureIndex.get(userItem);
    }

    private void fillIndex() {
        // Pruning happens before computeUserCount and indexing, so user counts and lookups both
        // exclude the current account and unconfirmed users. The index is cleared first so items
        // from an earlier tree cannot be found.
        if (TextUtils.isEmpty(rootDepartment.dname)) {
            rootDepartment.dname = getEnterpriseName();
        }
        rootDepartment.deleteUser(getAccountName());
        rootDepartment.deleteUnconfirmedUsers();
        rootDepartment.computeUserCount();
        structureIndex.clear();
        rootDepartment.fillStructureIndex(structureIndex);
    }

    public String getAccountName() {
        return AccountManager.getInstance().getQid();
    }

    private String getEnterpriseName() {
        String enterpriseName = "";
        // Any exception, or a null name, gives an empty string, which leaves the root name blank.
        try {
            enterpriseName = AccountManager.getInstance().getEnterprise().getEname();
            if (enterpriseName == null) {
                enterpriseName = "";
            }
        } catch (Exception ignored) {
        }
        return enterpriseName;
    }

    /**
     * Removes sharing by writing a group with all three permissions empty and every all flag false
     * to the node's path; it does nothing if either argument is null.
     */
    public static void cancelShare(final ResultCallback<NetModel> callback, NodeModel nodeModel) {
        if (nodeModel == null || callback == null) {
            return;
        }
        CloudApi.getInstance().setPermission(new ResultCallback<NetModel>() {
            @Override
            public void onSuccess(NetModel data) {
                callback.onSuccess(data);
            }

            @Override
            public boolean onFailure(int error, String msg) {
                return callback.onFailure(error, msg);
            }
        }, nodeModel.filePath, getEmptyPermissionJson());
    }

    public static String getEmptyPermissionJson() {
        if (!TextUtils.isEmpty(permissionJson)) {
            return permissionJson;
        }
        NodePermissionModel.PermissionGroup permissionGroup = new NodePermissionModel.PermissionGroup();
        permissionGroup.readPermission = new NodePermissionModel.Permission();
        permissionGroup.readAll = false;
        permissionGroup.uploadPermission = new NodePermissionModel.Permission();
        permissionGroup.uploadAll = false;
        permissionGroup.editPermission = new NodePermissionModel.Permission();
        permissionGroup.editAll = false;
        permissionJson = JsonUtils.toJson(permissionGroup);
        return permissionJson;
    }

    public void savePermission(final ResultCallback<NetModel> callback) {
        if (rootDepartment == null) {
            return;
        }

        // Works on a deep copy, so removing conflicting checks below does not change the tree the
        // UI is showing.
        EnterpriseStructureModel.DepartmentItem department = SerializeHelper.deepCopy(rootDepartment);

        final int checkedType = permissionType;
        List<Integer> otherTypes = new ArrayList<>();
        otherTypes.add(0);
        otherTypes.add(1);
        otherTypes.add(2);
        // The cast calls remove(Object), which removes the value checkedType, not an index,
        // leaving the other two types.
        otherTypes.remove((Object)checkedType);
        List<EnterpriseStructureModel.StructureItem> checkedItems = department.getCheckedItems(checkedType);
        for (Integer otherType : otherTypes) {
            List<EnterpriseStructureModel.StructureItem> otherCheckedItems = department.getCheckedItems(otherType);
            Set<EnterpriseStructureModel.StructureItem> otherCheckedItemsSet = new HashSet<>(otherCheckedItems);
            // Each item checked for the edited type is unchecked in the other types, so it is sent
            // under one type only. For example, when editing type 1, a user checked for types 0
            // and 1 keeps only type 1.
            for (EnterpriseStructureModel.StructureItem item : checkedItems) {
                if (otherCheckedItemsSet.contains(item)) {
                    item.setBranchAndParentState(otherType, 0);
                }
            }
        }

        List<EnterpriseStructureModel.StructureItem> readItems = department.getCheckedItems(0);
        List<EnterpriseStructureModel.StructureItem> uploadItems = department.getCheckedItems(1);
        List<EnterpriseStructureModel.StructureItem> editItems = department.getCheckedItems(2);

        NodePermissionModel.PermissionGroup permissionGroup = new NodePermissionModel.PermissionGroup();
        permissionGroup.readPermission = buildPermission(readItems);
        // Each all flag is true only when the copied root's own state for that type is 2.
        permissionGroup.readAll = department.getState(0) == 2;
        permissionGroup.uploadPermission = buildPermission(uploadItems);
        permissionGroup.uploadAll = department.getState(1) == 2;
        permissionGroup.editPermission = buildPermission(editItems);
        permissionGroup.editAll = department.getState(2) == 2;

        String permissionJson = JsonUtils.toJson(permissionGroup);
        CloudApi.getInstance().setPermission(new ResultCallback<NetModel>() {
            @Override
            public void onSuccess(NetModel data) {
                callback.onSuccess(data);
            }

            @Override
            public boolean onFailure(int error, String msg) {
                return callback.onFailure(error, msg);
            }
        }, nodeModel.filePath, permissionJson);
    }

    /**
     * Copies only ids; departments go to departments and every other item to users.
     */
    private NodePermissionModel.Permission buildPermission(List<EnterpriseStructureModel.StructureItem> items) {
        NodePermissionModel.Permission permission = new NodePermissionModel.Permission();
        for (EnterpriseStructureModel.StructureItem item : items) {
            if (item instanceof EnterpriseStructureModel.DepartmentItem) {
                NodePermissionModel.DepartmentItem item1 = new NodePermissionModel.DepartmentItem();
                item1.setId(item.getId());
                permission.departments.add(item1);
            } else {
                NodePermissionModel.UserItem item1 = new NodePermissionModel.UserItem();
                item1.setId(item.getId());
                permission.users.add(item1);
            }
        }
        return permission;
    }

    public List<EnterpriseStructureModel.DepartmentItem> getDepartmentPath(EnterpriseStructureModel.DepartmentItem departmentItem) {
        List<EnterpriseStructureModel.DepartmentItem> path = new ArrayList<>();
        // A null or unknown department gives a path holding only the root, which is null before
        // any load.
        if (departmentItem == null) {
            path.add(rootDepartment);
            return path;
        }
        EnterpriseStructureModel.DepartmentItem item = findDepartment(departmentItem.getId());
        if (item == null) {
            path.add(rootDepartment);
        } else {
            path.add(item);
            EnterpriseStructureModel.DepartmentItem parent = item.getParent();
            while (parent != null) {
                // Inserting each parent at index 0 builds the path root first. For example, C
                // under B under A gives [A, B, C].
                path.add(0, parent);
                parent = parent.getParent();
            }
        }
        return path;
    }
}
