/*
 * Maps the reply of the getAllDeparts call. The reply holds a depart_list object whose sub_depart
 * array contains department nodes, and each node may hold its own sub_depart array, so the result
 * forms a tree of SubDepart objects. SubDepart also carries a local selected flag and takes its
 * identity from did alone.
 */
package com.qihoo.cloudisk.function.member.network.model;

import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

import java.io.Serializable;
import java.util.List;

public class AllDepartsModel extends NetModel {
    /**
     * Null when the reply has no depart_list key, so check it before calling getSubDepart2.
     */
    @SerializedName("depart_list")
    private DepartList mDepartList;

    public DepartList getDepartList() {
        return mDepartList;
    }

    public void setDepartList(DepartList departList) {
        mDepartList = departList;
    }

    /**
     * Serializable, so a node can be passed on by Java serialization, and its nested SubDepart
     * children come along with it.
     */
    public static class SubDepart implements Serializable {

        @SerializedName("ctime")
        private String mCtime;
        @SerializedName("did")
        private String mDid;
        @SerializedName("dname")
        private String mDname;
        @SerializedName("eid")
        private String mEid;
        @SerializedName("level")
        private String mLevel;
        @SerializedName("mtime")
        private String mMtime;
        @SerializedName("parent_did")
        private String mParentDid;
        @SerializedName("path")
        private String mPath;
        @SerializedName("status")
        private String mStatus;
        /**
         * Children of this node, parsed with the same type, so the depth of the tree follows the
         * reply. The field is null when the key is absent.
         */
        @SerializedName("sub_depart")
        private List<SubDepart> mSubDepart;
        /**
         * Typed as Object, so Gson fills it with its generic maps, lists, strings and numbers
         * rather than with a model class.
         */
        @SerializedName("users")
        private List<Object> mUsers;
        /**
         * Has no SerializedName and is left out of equals and hashCode, so toggling it never
         * changes a node's identity in a set or list lookup. It starts as false.
         */
        private boolean selected;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SubDepart subDepart = (SubDepart) o;

            // Only did decides equality. Two nodes with did "12" are equal even if their names or
            // selection differ, and two nodes with a null did are also equal.
            return mDid != null ? mDid.equals(subDepart.mDid) : subDepart.mDid == null;

        }

        @Override
        public int hashCode() {
            // Kept in step with equals: it hashes did alone, and a null did hashes to 0, which
            // matches the rule that null equals null.
            return mDid != null ? mDid.hashCode() : 0;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getCtime() {
            return mCtime;
        }

        public void setCtime(String ctime) {
            mCtime = ctime;
        }

        public String getDid() {
            return mDid;
        }

        public void setDid(String did) {
            mDid = did;
        }

        public String getDname() {
            return mDname;
        }

        public void setDname(String dname) {
            mDname = dname;
        }

        public String getEid() {
            return mEid;
        }

        public void setEid(String eid) {
            mEid = eid;
        }

        public String getLevel() {
            return mLevel;
        }

        public void setLevel(String level) {
            mLevel = level;
        }

        public String getMtime() {
            return mMtime;
        }

        public void setMtime(String mtime) {
            mMtime = mtime;
        }

        public String getParentDid() {
            return mParentDid;
        }

        public void setParentDid(String parentDid) {
            mParentDid = parentDid;
        }

        public String getPath() {
            return mPath;
        }

        public void setPath(String path) {
            mPath = path;
        }

        public String getStatus() {
            return mStatus;
        }

        public void setStatus(String status) {
            mStatus = status;
        }

        public List<SubDepart> getSubDepart() {
            return mSubDepart;
        }

        public void setSubDepart(List<SubDepart> subDepart) {
            mSubDepart = subDepart;
        }

        public List<Object> getUsers() {
            return mUsers;
        }

        public void setUsers(List<Object> users) {
            mUsers = users;
        }

        @Override
        public String toString() {
            // Prints the nested lists as well, so the output grows with the whole subtree below
            // this node.
            return "SubDepart{" +
                    "mCtime='" + mCtime + '\'' +
                    ", mDid='" + mDid + '\'' +
                    ", mDname='" + mDname + '\'' +
                    ", mEid='" + mEid + '\'' +
                    ", mLevel='" + mLevel + '\'' +
                    ", mMtime='" + mMtime + '\'' +
                    ", mParentDid='" + mParentDid + '\'' +
                    ", mPath='" + mPath + '\'' +
                    ", mStatus='" + mStatus + '\'' +
                    ", mSubDepart=" + mSubDepart +
                    ", mUsers=" + mUsers +
                    ", selected=" + selected +
                    '}';
        }
    }

    /**
     * Non-static inner class holding the top-level sub_depart array. It has no setter, so only
     * parsing fills it.
     */
    public class DepartList {
        @SerializedName("sub_depart")
        private List<SubDepart> subDeparts;

        /**
         * Returns the root-level nodes. Each node's own children come from SubDepart.getSubDepart.
         */
        public List<SubDepart> getSubDepart2() {
            return subDeparts;
        }
    }
}
