/*
 * Models an enterprise's department tree, read by Gson from depart_list, with users as leaves and
 * sub-departments as branches, and keeps a separate check state per item for each request type 0,
 * 1 and 2. After parsing, fillStructureIndex must run on the root to set parent links, since
 * checkParentState and isConflicting walk upward through them. setBranchAndParentState pushes a
 * state down a branch and then recomputes each ancestor with checkState, and getCheckedItems
 * gathers the smallest set of fully checked items. Items compare by id: qid for users, did for
 * departments.
 */
package com.qihoo.cloudisk.sdk.net.model.permission;

import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EnterpriseStructureModel extends NetModel {

    /**
     * Parent links in this tree stay null until fillStructureIndex is called on it.
     */
    @SerializedName("depart_list")
    public DepartmentItem rootDepartment;

    /**
     * 勾选状态: 0 未选中, 1 部分选中, 2 选中; 请求类型为0, 1, 2
     */
    public static abstract class StructureItem implements Serializable {
        /**
         * Maps request type to state; the constructor seeds keys 0, 1 and 2 with 0, so getState
         * and isConflicting work only for those types, as get on any other key returns null and
         * unboxing it throws NullPointerException.
         */
        private final HashMap<Integer, Integer> mCheckStates = new HashMap<>();

        public StructureItem() {
            mCheckStates.put(0, 0);
            mCheckStates.put(1, 0);
            mCheckStates.put(2, 0);
        }

        /**
         * Set only through setParent, which fillStructureIndex calls; stays null for the root and
         * for items never indexed.
         */
        private DepartmentItem mParent = null;
        public DepartmentItem getParent() {
            return mParent;
        }

        void setParent(DepartmentItem item) {
            mParent = item;
        }

        public abstract void setId(String id);
        public abstract String getId();
        public abstract String getName();

        public int getState(int requestType) {
            return mCheckStates.get(requestType);
        }

        public void setState(int requestType, int state) {
            mCheckStates.put(requestType, state);
        }

        public void clearStates() {
            mCheckStates.put(0, 0);
            mCheckStates.put(1, 0);
            mCheckStates.put(2, 0);
        }

        /**
         * Children are set before ancestors are recomputed, because each ancestor's checkState
         * reads its children's stored states.
         */
        public void setBranchAndParentState(int requestType, int state) {
            setBranchState(requestType, state);
            checkParentState(requestType);
        }

        public abstract void setBranchState(int requestType, int state);

        /**
         * Each ancestor recomputes from its direct children only, which suffices because the level
         * below was updated on the previous step. E.g. checking one of two users makes their
         * department 1, and its parent then sees a child at 1 and also becomes 1.
         */
        public void checkParentState(int requestType) {
            DepartmentItem p = getParent();
            while (p != null) {
                p.setState(requestType, p.checkState(requestType));
                p = p.getParent();
            }
        }

        /**
         * Only an item fully checked (2) for requestType can conflict: it does if another type is
         * partly checked (1), or fully checked while the parent is also fully checked for that
         * type. E.g. states {0:2, 1:1, 2:0} give true for type 0; {0:2, 1:2, 2:0} give true only
         * if the parent holds 2 for type 1, and false with no parent. Working on a copy keeps the
         * real states intact.
         */
        public boolean isConflicting(int requestType) {
            Map<Integer, Integer> checkStatesBak = new HashMap<Integer, Integer>(mCheckStates);
            int operatingRequestTypeState = checkStatesBak.remove(requestType);

            if (2 == operatingRequestTypeState) {
                for (Map.Entry<Integer, Integer> entry : checkStatesBak.entrySet()) {
                    int otherState = entry.getValue();
                    if (2 == otherState) {
                        if (mParent != null && mParent.getState(entry.getKey()) == 2)
                            return true;
                    } else if (1 == otherState)
                        return true;
                }
            }
            return false;
        }
    }

    public static class UserItem extends StructureItem {
        /**
         * 内部使用
         */
        @SerializedName("qid")
        public String qid;

        /**
         * 与qid相同
         */
        @SerializedName("uid")
        public String uid;

        /**
         * 用户账户名, 可能是邮箱/手机号, 多数情况为和界面显示跟qid名字相同
         */
        @SerializedName("name")
        public String name;

        /**
         * 此用户所属的eid
         */
        @SerializedName("eid")
        public String eid;
        /**
         * 此用户所属的did
         */
        @SerializedName("did")
        public String did;

        /**
         * 用户的创建时间
         */
        @SerializedName("ctime")
        public long ctime;

        @SerializedName("mtime")
        public String mtime;

        @SerializedName("rule")
        public int rule;

        @SerializedName("status")
        public int status;

        @Override
        public void setId(String id) {
            qid = id;
        }

        @Override
        public String getId() {
            return qid;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void setState(int requestType, int state) {
            // A user has no children to be partly checked, so state 1 is stored as 0; other values
            // pass unchanged.
            super.setState(requestType, state == 1 ? 0 : state);
        }

        @Override
        public void setBranchState(int requestType, int state) {
            setState(requestType, state);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            UserItem userItem = (UserItem) o;

            // Equality rests on qid alone, which lets deleteUser remove a user through a probe
            // carrying only the qid.
            return !(qid != null ? !qid.equals(userItem.qid) : userItem.qid != null);

        }

        @Override
        public int hashCode() {
            return qid != null ? qid.hashCode() : 0;
        }
    }

    public static class DepartmentItem extends StructureItem {
        @SerializedName("did")
        public String did;

        @SerializedName("eid")
        public String eid;

        @SerializedName("parent_did")
        public String pid;

        @SerializedName("level")
        public int level;

        @SerializedName("path")
        public String path;

        @SerializedName("dname")
        public String dname;

        @SerializedName("user_count")
        public int userCount;

        @SerializedName("ctime")
        public long ctime;

        @SerializedName("mtime")
        public String mtime;

        @SerializedName("status")
        public int status;

        @SerializedName("sub_depart")
        public ArrayList<DepartmentItem> departments;

        @SerializedName("users")
        public ArrayList<UserItem> users;

        @Override
        public void setId(String id) {
            did = id;
        }

        @Override
        public String getId() {
            return did;
        }

        @Override
        public String getName() {
            return dname;
        }

        /**
         * Stores the department's own state, then pushes any value but 1 to each user and
         * sub-department; state 1 only sums up the children, so they are left as they are.
         */
        @Override
        public void setBranchState(int requestType, int state) {
            super.setState(requestType, state);
            if(state != 1) {
                if (users != null && users.size() > 0)
                    for (UserItem u : users)
                        if (u != null)
                            u.setBranchState(requestType, state);
                if (departments != null && departments.size() > 0)
                    for (DepartmentItem d : departments)
                        if (d != null)
                            d.setBranchState(requestType, state);
            }
        }

        /**
         * 判断当前部门是否有子节点
         * @return 是否有子节点
         */
        public boolean hasChildren() {
            return (departments != null && departments.size() > 0) || (users != null && users.size() > 0);
        }

        public boolean deleteUser(String qid) {
            UserItem user = new UserItem();
            user.qid = qid;
            return deleteUser(user);
        }

        /**
         * Searches depth first, own users before sub-departments in list order, and stops at the
         * first removal, so a qid listed in several departments loses only its first occurrence.
         */
        private boolean deleteUser(UserItem user) {
            if (users != null && users.size() > 0 && users.remove(user))
                return true;
            else {
                if (departments != null && departments.size() > 0)
                    for(DepartmentItem d : departments)
                        if (d != null && d.deleteUser(user))
                            return true;
            }
            return false;
        }

        /**
         * Keeps only non-null users with status 0, here and recursively in each sub-department.
         */
        public void deleteUnconfirmedUsers() {
            if (users != null && users.size() > 0) {
                Iterator<UserItem> itr = users.iterator();
                while (itr.hasNext()) {
                    UserItem u = itr.next();
                    if (u == null || u.status != 0)
                        itr.remove();
                }
            }
            if (departments != null && departments.size() > 0) {
                for(DepartmentItem d : departments)
                    if (d != null)
                        d.deleteUnconfirmedUsers();
            }
        }

        /**
         * Sums users over the whole subtree and writes the total into userCount of each department
         * visited, e.g. 2 own users plus a sub-department of 3 give 5, overwriting the count read
         * from JSON.
         */
        public int computeUserCount() {
            int count = 0;
            if (users != null)
                count += users.size();
            if (departments != null && departments.size() > 0) {
                for(DepartmentItem d : departments)
                    if (d != null)
                        count += d.computeUserCount();
            }
            userCount = count;
            return userCount;
        }

        /**
         * Walks the tree in preorder, linking each child to this department and adding each item
         * as both key and value; equals checks the class, so a user and a department with the same
         * id string don't collide, while a repeated id keeps one key with the later object as
         * value.
         */
        public void fillStructureIndex(Map<StructureItem, StructureItem> index) {
            index.put(this, this);
            if (users != null && users.size() > 0) {
                for (UserItem u : users) {
                    if (u != null) {
                        u.setParent(this);
                        index.put(u, u);
                    }
                }
            }
            if (departments != null && departments.size() > 0) {
                for (DepartmentItem d : departments) {
                    if (d != null) {
                        d.setParent(this);
                        d.fillStructureIndex(index);
                    }
                }
            }
        }

        /**
         * Resets all three types here and, recursively, on each user and sub-department.
         */
        @Override
        public void clearStates() {
            super.clearStates();
            if (users != null && users.size() > 0)
                for (UserItem u : users)
                    if (u != null)
                        u.clearStates();
            if (departments != null && departments.size() > 0)
                for (DepartmentItem d : departments)
                    if (d != null)
                        d.clearStates();
        }

        /**
         * Derives the state from the direct children's stored states: all 2 gives 2, all 0 gives
         * 0, anything else 1. Null entries count in total but in neither tally, so users at 2, 2
         * and null give 1, as do users at 2, 2 and 0. With no children the stored state is
         * returned.
         */
        public int checkState(int requestType) {
            int total = 0, unchecked = 0, checked = 0;
            if (users != null && users.size() > 0) {
                total += users.size();
                for (UserItem u : users)
                    if (u != null) {
                        int state = u.getState(requestType);
                        if (state == 2) {
                            ++checked;
                        } else if (state == 0)
                            ++unchecked;
                    }
            }
            if (departments != null && departments.size() > 0) {
                total += departments.size();
                for (DepartmentItem d : departments)
                    if (d != null) {
                        int state = d.getState(requestType);
                        if (state == 2) {
                            ++checked;
                        } else if (state == 0)
                            ++unchecked;
                    }
            }
            if (total <= 0)
                return getState(requestType);
            if (total == checked + unchecked) {
                if (checked == total)
                    return 2;
                if (unchecked == total)
                    return 0;
            }
            return 1;
        }

        public List<StructureItem> getCheckedItems(int requestType) {
            List<StructureItem> items = new ArrayList<>();
            fillCheckedItems(requestType, items);
            // Collections.sort is stable, so departments move before users while each group keeps
            // its collection order.
            Collections.sort(items, new Comparator<StructureItem>() {
                @Override
                public int compare(StructureItem lhs, StructureItem rhs) {
                    try {
                        if (lhs.getClass().equals(rhs.getClass())) {
                            return 0;
                        }
                        if (DepartmentItem.class.equals(lhs.getClass()))
                            return -1;
                        if (DepartmentItem.class.equals(rhs.getClass()))
                            return 1;
                    } catch (Exception e) {
                    }
                    return 0;
                }
            });
            return items;
        }

        /**
         * A fully checked department stands in for its whole branch and is added alone, except the
         * one with did "0", whose children are walked instead; otherwise checked direct users are
         * added and each sub-department is searched.
         */
        private void fillCheckedItems(int requestType, List<StructureItem> items) {
            if (getState(requestType) == 2 && !"0".equals(did))
                items.add(this);
            else {
                if (users != null && users.size() > 0)
                    for (UserItem u : users)
                        if (u != null && u.getState(requestType) == 2)
                            items.add(u);
                if (departments != null && departments.size() > 0)
                    for (DepartmentItem d : departments)
                        if (d != null)
                            d.fillCheckedItems(requestType, items);
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DepartmentItem that = (DepartmentItem) o;

            return !(did != null ? !did.equals(that.did) : that.did != null);

        }

        @Override
        public int hashCode() {
            return did != null ? did.hashCode() : 0;
        }
    }
}
