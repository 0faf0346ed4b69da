package app.file.state;

import android.text.TextUtils;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import com.qihoo.cloudisk.sdk.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.cloud.client.feature.account.AccountManager;
import app.common.network.NetResponse;
import app.common.util.ObjectCloner;
import app.department.model.DepartmentTree;
import app.department.model.DepartmentTree.DepartNode;
import app.department.model.DepartmentTree.TreeNode;
import app.department.model.DepartmentTree.UserNode;
import app.department.model.PermissionInfo.AccessList;
import app.department.model.PermissionInfo.DepartItem;
import app.department.model.PermissionInfo.PermissionSet;
import app.department.model.PermissionInfo.UserItem;
import app.member.api.MemberApi;
import app.net.api.ResultCallback;
import cloud.valvovik.api.FileApiClient;

/**
 * Data of the shared-folder permission screens: the enterprise's department tree (with the
 * signed-in user and members who have not accepted their invite left out), the states of the
 * three permission types (0 view, 1 upload, 2 manage) on its nodes, and the saving of them
 * (MFileShare.setPermission). One instance, bound to a folder, its saved permissions and the
 * type being edited.
 */
public class FileStateManager {
    private NodeModel nodeModel;
    private PermissionSet permissionSet;
    private int permissionType;
    private static String emptyPermissionJson = "";
    private DepartNode rootDepartment;
    private final Map<TreeNode, TreeNode> nodeIndex = Collections.synchronizedMap(new HashMap<TreeNode, TreeNode>());

    private interface SingletonHolder {
        FileStateManager INSTANCE = new FileStateManager();
    }

    public static FileStateManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private FileStateManager() {
    }

    public void bind(NodeModel nodeModel, PermissionSet permissionSet, int permissionType) {
        this.nodeModel = nodeModel;
        this.permissionSet = permissionSet;
        this.permissionType = permissionType;
    }

    public void reset() {
        rootDepartment = null;
        nodeIndex.clear();
    }

    /**
     * Loads the tree once (or again when forced) and hands its root to the callback with the
     * saved permissions applied. A forced reload that fails falls back to the tree already held.
     */
    public void loadNodes(final ResultCallback<DepartNode> callback, final boolean force) {
        if (callback == null) {
            return;
        }
        if (rootDepartment != null && !force) {
            applyAndNotify(callback);
            return;
        }
        MemberApi.getInstance().getAllDepartments(new ResultCallback<DepartmentTree>() {
            @Override
            public void onSuccess(DepartmentTree data) {
                DepartNode tree = data.departList;
                if (tree == null) {
                    if (rootDepartment != null && force) {
                        applyAndNotify(callback);
                        return;
                    }
                    callback.onFailure(-1, "");
                    return;
                }
                rootDepartment = tree;
                fillIndex();
                applyAndNotify(callback);
            }

            @Override
            public boolean onFailure(int error, String msg) {
                if (rootDepartment != null && force) {
                    applyAndNotify(callback);
                    return false;
                }
                return callback.onFailure(error, msg);
            }
        });
    }

    /**
     * The checked nodes of the type being edited: a fully checked department stands for all its
     * members; departments first.
     */
    public List<TreeNode> getCurrentNodes() {
        List<TreeNode> checked = new ArrayList<>();
        if (rootDepartment != null) {
            checked.addAll(rootDepartment.getSortedNodes(permissionType));
        }
        return checked;
    }

    private void applyAndNotify(ResultCallback<DepartNode> callback) {
        rootDepartment.reset();
        if (permissionSet != null) {
            applyPermission(permissionSet, 0);
            applyPermission(permissionSet, 1);
            applyPermission(permissionSet, 2);
        }
        callback.onSuccess(rootDepartment);
    }

    /**
     * Marks the departments and users the server lists for this type as checked.
     */
    private void applyPermission(PermissionSet permissionSet, int type) {
        AccessList scope = permissionSet.getScope(type);
        if (scope == null) {
            return;
        }
        for (DepartItem departItem : scope.departs) {
            DepartNode node = findDepartment(departItem.getDepartId());
            if (node != null) {
                node.setPermissionAndPropagate(type, 2);
            }
        }
        for (UserItem userItem : scope.users) {
            UserNode node = findUser(userItem.getQid());
            if (node != null) {
                node.setPermissionAndPropagate(type, 2);
            }
        }
    }

    /**
     * Makes exactly these nodes the checked ones of the type being edited.
     */
    public void selectNodes(List<TreeNode> checkedNodes) {
        rootDepartment.setPermissionAndPropagate(permissionType, 0);
        for (TreeNode node : checkedNodes) {
            String id = node.getId();
            if (node instanceof DepartNode) {
                DepartNode department = findDepartment(id);
                if (department != null) {
                    department.setPermissionAndPropagate(permissionType, 2);
                }
            } else {
                UserNode user = findUser(id);
                if (user != null) {
                    user.setPermissionAndPropagate(permissionType, 2);
                }
            }
        }
    }

    private DepartNode findDepartment(String id) {
        DepartNode probe = new DepartNode();
        probe.setDepartId(id);
        return (DepartNode) nodeIndex.get(probe);
    }

    private UserNode findUser(String qid) {
        UserNode probe = new UserNode();
        probe.setQid(qid);
        return (UserNode) nodeIndex.get(probe);
    }

    private void fillIndex() {
        if (TextUtils.isEmpty(rootDepartment.departName)) {
            rootDepartment.departName = getEnterpriseName();
        }
        rootDepartment.removeUserById(getAccountName());
        rootDepartment.pruneUsers();
        rootDepartment.countUsers();
        nodeIndex.clear();
        rootDepartment.indexNodes(nodeIndex);
    }

    public String getAccountName() {
        return AccountManager.getInstance().getQid();
    }

    private String getEnterpriseName() {
        String enterpriseName = "";
        try {
            enterpriseName = AccountManager.getInstance().getEnterprise().getEnterpriseName();
            if (enterpriseName == null) {
                enterpriseName = "";
            }
        } catch (Exception ignored) {
        }
        return enterpriseName;
    }

    /**
     * Stops sharing the folder: saves an empty permission set for it.
     */
    public static void cancelShare(final ResultCallback<NetResponse> callback, NodeModel nodeModel) {
        if (nodeModel == null || callback == null) {
            return;
        }
        FileApiClient.getInstance().setSharePermission(callback, nodeModel.filePath, getEmptyPermissionJson());
    }

    public static String getEmptyPermissionJson() {
        if (!TextUtils.isEmpty(emptyPermissionJson)) {
            return emptyPermissionJson;
        }
        PermissionSet empty = new PermissionSet();
        empty.readScope = new AccessList();
        empty.readAll = false;
        empty.uploadScope = new AccessList();
        empty.uploadAll = false;
        empty.editScope = new AccessList();
        empty.editAll = false;
        emptyPermissionJson = JsonUtils.toJson(empty);
        return emptyPermissionJson;
    }

    /**
     * Saves all three types. A node checked for the type being edited is taken out of the other
     * types (one permission per member or department), on a copy of the tree.
     */
    public void uploadState(final ResultCallback<NetResponse> callback) {
        if (rootDepartment == null) {
            return;
        }

        DepartNode department = ObjectCloner.deepCopy(rootDepartment);

        final int checkedType = permissionType;
        List<Integer> otherTypes = new ArrayList<>();
        otherTypes.add(0);
        otherTypes.add(1);
        otherTypes.add(2);
        otherTypes.remove((Object) checkedType);
        List<TreeNode> checkedNodes = department.getSortedNodes(checkedType);
        for (Integer otherType : otherTypes) {
            Set<TreeNode> otherChecked = new HashSet<>(department.getSortedNodes(otherType));
            for (TreeNode node : checkedNodes) {
                if (otherChecked.contains(node)) {
                    node.setPermissionAndPropagate(otherType, 0);
                }
            }
        }

        PermissionSet set = new PermissionSet();
        set.readScope = buildScope(department.getSortedNodes(0));
        set.readAll = department.getPermission(0) == 2;
        set.uploadScope = buildScope(department.getSortedNodes(1));
        set.uploadAll = department.getPermission(1) == 2;
        set.editScope = buildScope(department.getSortedNodes(2));
        set.editAll = department.getPermission(2) == 2;

        FileApiClient.getInstance().setSharePermission(callback, nodeModel.filePath, JsonUtils.toJson(set));
    }

    private AccessList buildScope(List<TreeNode> nodes) {
        AccessList scope = new AccessList();
        for (TreeNode node : nodes) {
            if (node instanceof DepartNode) {
                DepartItem item = new DepartItem();
                item.setDepartId(node.getId());
                scope.departs.add(item);
            } else {
                UserItem item = new UserItem();
                item.setQid(node.getId());
                scope.users.add(item);
            }
        }
        return scope;
    }

    /**
     * The departments from the root down to the given one (as found in the tree held); just the
     * root when it is null or unknown.
     */
    public List<DepartNode> getBreadcrumbs(DepartNode departNode) {
        List<DepartNode> path = new ArrayList<>();
        if (departNode == null) {
            path.add(rootDepartment);
            return path;
        }
        DepartNode node = findDepartment(departNode.getId());
        if (node == null) {
            path.add(rootDepartment);
        } else {
            path.add(node);
            DepartNode parent = node.getParent();
            while (parent != null) {
                path.add(0, parent);
                parent = parent.getParent();
            }
        }
        return path;
    }
}
