/*
 * Models a department tree parsed from a network response, where each department holds users and
 * sub-departments and every node carries a check state per permission type. Parent links are set
 * only by indexNodes or setParent, so indexNodes must run on the root before
 * setPermissionAndPropagate can reach any ancestor. setPermissionAndPropagate pushes a state down
 * through applyPermission, then recomputes each ancestor from its children through summarizeState.
 * collectNodes and getSortedNodes read the result back as the smallest set of checked nodes.
 * pruneUsers, removeUser and countUsers edit or tally the user lists in place.
 */
package app.department.model;

import com.google.gson.annotations.SerializedName;

import app.common.network.NetResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DepartmentTree extends NetResponse {

    /**
     * Root department read from the depart_list key; all users and sub-departments nest inside it.
     */
    @SerializedName("depart_list")
    public DepartNode departList;

    /**
     * Department node whose equality and hashing use departId only, so two instances with the same
     * id act as one key in the map built by indexNodes.
     */
    public static class DepartNode extends TreeNode {

        @SerializedName("sub_depart")
        public ArrayList<DepartNode> subDeparts;
        /**
         * Filled from the response, then overwritten by countUsers with the recursive total.
         */
        @SerializedName("user_count")
        public int userCount;
        @SerializedName("users")
        public ArrayList<UserNode> users;
        @SerializedName("did")
        public String departId;
        @SerializedName("status")
        public int status;
        @SerializedName("eid")
        public String enterpriseId;
        @SerializedName("parent_did")
        public String parentId;
        @SerializedName("mtime")
        public String modifyTime;
        @SerializedName("ctime")
        public long createTime;
        @SerializedName("level")
        public int level;
        @SerializedName("dname")
        public String departName;
        @SerializedName("path")
        public String path;

        /**
         * Clears every permission type back to 0 here and, recursively, on all users and
         * sub-departments, skipping null entries.
         */
        @Override
        public void reset() {
            super.reset();
            if (users != null && users.size() > 0) {
                for (UserNode user : users) {
                    if (user != null) user.reset();
                }
            }
            if (subDeparts != null && subDeparts.size() > 0) {
                for (DepartNode node : subDeparts) {
                    if (node != null) node.reset();
                }
            }
        }

        @Override
        public String getId() {
            return departId;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            DepartNode node = (DepartNode) obj;
            return departId != null ? departId.equals(node.departId) : node.departId == null;
        }

        @Override
        public String getName() {
            return departName;
        }

        @Override
        public int hashCode() {
            return departId != null ? departId.hashCode() : 0;
        }

        /**
         * Sets this department's state and, unless it is 1 (partial), forces the same state onto
         * every user and sub-department below it, so checking or unchecking a department covers
         * its whole subtree. A partial state says nothing about the children, so it is stored on
         * this node only.
         */
        @Override
        public void applyPermission(int type, int perm) {
            super.setPermission(type, perm);
            if (perm == 1) return;
            if (users != null && users.size() > 0) {
                for (UserNode user : users) {
                    if (user == null) continue;
                    user.applyPermission(type, perm);
                }
            }
            if (subDeparts != null && subDeparts.size() > 0) {
                for (DepartNode node : subDeparts) {
                    if (node == null) continue;
                    node.applyPermission(type, perm);
                }
            }
        }

        // Returns 2 if all children are checked, 0 if none are, 1 otherwise.
        public int summarizeState(int type) {
            // Null children still count toward total but toward neither tally, so any null child
            // forces the result to 1. Example: users at 2, 2, 0 give checked 2, unchecked 1, total
            // 3; the sums match but neither equals 3, so the result is 1. A child already at 1
            // likewise leaves checked plus unchecked below total.
            int checked = 0;
            int unchecked = 0;
            int total = 0;

            if (users != null && users.size() > 0) {
                total += users.size();
                for (UserNode user : users) {
                    if (user == null) continue;
                    int perm = user.getPermission(type);
                    if (perm == 2) {
                        ++checked;
                        continue;
                    }
                    if (perm == 0) ++unchecked;
                }
            }

            if (subDeparts != null && subDeparts.size() > 0) {
                total += subDeparts.size();
                for (DepartNode node : subDeparts) {
                    if (node == null) continue;
                    int perm = node.getPermission(type);
                    if (perm == 2) {
                        ++checked;
                        continue;
                    }
                    if (perm == 0) ++unchecked;
                }
            }

            // With no children the department keeps its own state instead of being forced to 0 or
            // 2.
            if (total <= 0) return getPermission(type);

            if (total == checked + unchecked) {
                if (checked == total) return 2;
                if (unchecked == total) return 0;
            }
            return 1;
        }

        /**
         * Totals users depth-first and caches each subtree's total in the userCount of every
         * department it visits; list sizes include any null user entries.
         */
        public int countUsers() {
            int count = 0;
            if (users != null) count += users.size();

            if (subDeparts != null && subDeparts.size() > 0) {
                for (DepartNode node : subDeparts) {
                    if (node != null) count += node.countUsers();
                }
            }

            userCount = count;
            return count;
        }

        /**
         * Drops null users and every user whose status is not 0, here and in all sub-departments;
         * departments themselves are never removed. The iterator's remove lets the list shrink
         * during the walk.
         */
        public void pruneUsers() {
            if (users != null && users.size() > 0) {
                Iterator<UserNode> it = users.iterator();
                while (it.hasNext()) {
                    UserNode m = it.next();
                    if (m == null || m.status != 0) it.remove();
                }
            }

            if (subDeparts != null && subDeparts.size() > 0) {
                for (DepartNode node : subDeparts) {
                    if (node != null) node.pruneUsers();
                }
            }
        }

        /**
         * Searches depth-first and removes only the first user equal to node, which
         * UserNode.equals decides by qid alone; returns false when no department holds one.
         */
        public final boolean removeUser(UserNode node) {
            if ((users != null && users.size() > 0) && users.remove(node)) return true;

            if (subDeparts != null && subDeparts.size() > 0) {
                for (DepartNode dept : subDeparts) {
                    if (dept != null && dept.removeUser(node)) return true;
                }
            }

            return false;
        }

        public boolean removeUserById(String qid) {
            // A bare probe carrying only the qid is enough, since matching compares class and qid.
            UserNode node = new UserNode();
            node.qid = qid;
            return removeUser(node);
        }

        /**
         * Adds the fewest nodes that describe the checked selection: a fully checked department
         * stands for its whole subtree, so its users and sub-departments are not added as well. A
         * department with id "0" is never added itself and is always descended into.
         */
        public final void collectNodes(int type, List<TreeNode> nodes) {
            if (getPermission(type) == 2 && !"0".equals(departId)) {
                nodes.add(this);
            } else {
                if (users != null && users.size() > 0) {
                    for (UserNode user : users) {
                        if (user != null && user.getPermission(type) == 2) nodes.add(user);
                    }
                }

                if (subDeparts != null && subDeparts.size() > 0) {
                    for (DepartNode node : subDeparts) {
                        if (node != null) node.collectNodes(type, nodes);
                    }
                }
            }
        }

        /**
         * Maps each node in this subtree to itself and sets each child's parent to this
         * department. Keys compare by id, so a later node with an id already present becomes the
         * value for that key.
         */
        public void indexNodes(Map<TreeNode, TreeNode> nodeMap) {
            nodeMap.put(this, this);

            if (users != null && users.size() > 0) {
                for (UserNode user : users) {
                    if (user != null) {
                        user.setParent(this);
                        nodeMap.put(user, user);
                    }
                }
            }

            if (subDeparts != null && subDeparts.size() > 0) {
                for (DepartNode dept : subDeparts) {
                    if (dept != null) {
                        dept.setParent(this);
                        dept.indexNodes(nodeMap);
                    }
                }
            }
        }

        public List<TreeNode> getSortedNodes(int type) {
            List<TreeNode> list = new ArrayList<>();
            collectNodes(type, list);
            // Returns -1 only when the first node is a department and the second is not; every
            // other pair compares as equal, and Collections.sort is stable, so such pairs keep the
            // order collectNodes gave them.
            Collections.sort(list, new Comparator<TreeNode>() {
                @Override
                public int compare(TreeNode node1, TreeNode node2) {
                    try {
                        Class<?> cls1 = node1.getClass();
                        Class<?> cls2 = node2.getClass();
                        if (cls1.equals(cls2)) return 0;
                        if (cls1.equals(DepartNode.class)) return -1;
                        return 0;
                    } catch (Exception e) {
                        return 0;
                    }
                }
            });
            return list;
        }

        public boolean hasChildren() {
            if (subDeparts != null && subDeparts.size() > 0) return true;
            return users != null && users.size() > 0;
        }

        public void setDepartId(String id) {
            departId = id;
        }
    }

    /**
     * User leaf whose equality and hashing use qid only, which removeUserById relies on.
     */
    public static class UserNode extends TreeNode {

        @SerializedName("eid")
        public String enterpriseId;
        @SerializedName("qid")
        public String qid;
        @SerializedName("name")
        public String userName;
        @SerializedName("uid")
        public String userId;
        @SerializedName("status")
        public int status;
        @SerializedName("mtime")
        public String modifyTime;
        @SerializedName("did")
        public String departId;
        @SerializedName("rule")
        public int rule;
        @SerializedName("ctime")
        public long createTime;

        @Override
        public String getId() {
            return qid;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            UserNode node = (UserNode) obj;
            return qid != null ? qid.equals(node.qid) : node.qid == null;
        }

        @Override
        public String getName() {
            return userName;
        }

        @Override
        public int hashCode() {
            return qid != null ? qid.hashCode() : 0;
        }

        @Override
        public void applyPermission(int type, int perm) {
            setPermission(type, perm);
        }

        // A user has no partial state; treat it as unchecked.
        @Override
        public void setPermission(int type, int perm) {
            if (perm == 1) perm = 0;
            super.setPermission(type, perm);
        }

        public void setQid(String qid) {
            this.qid = qid;
        }
    }

    /**
     * Shared base holding a check state per permission type: 0 unchecked, 2 checked, 1 partial
     * (kept only by departments).
     */
    public static abstract class TreeNode implements Serializable {

        /**
         * Keys 0, 1 and 2 start at 0; getPermission unboxes the stored value, so asking for a type
         * never set throws NullPointerException.
         */
        public final HashMap<Integer, Integer> permissions = new HashMap<>();
        /**
         * Null for the root and for any node not yet reached by indexNodes or setParent;
         * updateAncestors stops there.
         */
        public DepartNode parent = null;

        public TreeNode() {
            permissions.put(0, 0);
            permissions.put(1, 0);
            permissions.put(2, 0);
        }

        public abstract String getId();

        /**
         * Walks up the parent chain, recomputing each ancestor from its children; going bottom-up
         * matters because each summarizeState reads the values just written one level below.
         */
        public void updateAncestors(int type) {
            DepartNode parent = getParent();
            while (parent != null) {
                parent.setPermission(type, parent.summarizeState(type));
                parent = parent.getParent();
            }
        }

        public void reset() {
            permissions.put(0, 0);
            permissions.put(1, 0);
            permissions.put(2, 0);
        }

        public abstract void applyPermission(int type, int perm);

        public DepartmentTree.DepartNode getParent() {
            return parent;
        }

        public int getPermission(int type) {
            return permissions.get(type);
        }

        /**
         * Copies the map so removing the asked type leaves this node unchanged. Only when that
         * type is 2 does it look further: any other type at 1 returns true, and another type at 2
         * counts only if the parent also holds 2 for it. Example: {0:2, 1:2, 2:0} asked for type 0
         * returns true when the parent has type 1 at 2, otherwise false.
         */
        public boolean hasOtherGrant(int type) {
            Map<Integer, Integer> map = new HashMap<>(permissions);
            int checked = map.remove(type);
            if (checked == 2) {
                for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                    int perm = entry.getValue();
                    if (perm == 2) {
                        if (parent != null && parent.getPermission(entry.getKey()) == 2) return true;
                    } else if (perm == 1) {
                        return true;
                    }
                }
            }
            return false;
        }

        public abstract String getName();

        /**
         * Pushes the state down first, then recomputes ancestors, since their summaries depend on
         * the children's new values.
         */
        public void setPermissionAndPropagate(int type, int perm) {
            applyPermission(type, perm);
            updateAncestors(type);
        }

        public void setParent(DepartNode parent) {
            this.parent = parent;
        }

        public void setPermission(int type, int perm) {
            permissions.put(type, perm);
        }
    }
}
