/*
 * Gson model for a node's permission response. A PermissionGroup holds three boolean "all" flags
 * and three Permission entries keyed "0", "1" and "2" for read, upload and edit, and each entry
 * lists the departments and users granted that right. Each has*Permission check combines a flag
 * with its entry, and hasPermission is true if any of the three rights is granted. DepartmentItem
 * and UserItem share the PermissionItem interface so both kinds of grantee can be listed the same
 * way.
 */
package com.qihoo.cloudisk.sdk.net.model.permission;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

import java.io.Serializable;
import java.util.ArrayList;

public class NodePermissionModel extends NetModel {

    /**
     * Filled from the "permissions" object; stays null if the response has no such key, so check
     * it before use.
     */
    @SerializedName("permissions")
    public PermissionGroup permissionGroup;

    public static class PermissionGroup implements Serializable {

        @SerializedName("read_all")
        @Expose
        public boolean readAll;
        @SerializedName("upload_all")
        @Expose
        public boolean uploadAll;
        @SerializedName("edit_all")
        @Expose
        public boolean editAll;

        @SerializedName("0")
        @Expose
        public Permission readPermission;

        @SerializedName("1")
        @Expose
        public Permission uploadPermission;

        @SerializedName("2")
        @Expose
        public Permission editPermission;

        /**
         * True when read, upload or edit is granted, whether by its all flag or by an entry naming
         * at least one grantee.
         */
        public boolean hasPermission(){
            return hasReadPermission() || hasUploadPermission() || hasEditPermission();
        }

        public boolean hasReadPermission(){
            // An all flag wins even when the "0" entry is absent; otherwise the entry must exist
            // and name at least one department or user.
            return readAll || (readPermission != null && readPermission.hasPermission());
        }

        public boolean hasUploadPermission(){
            return uploadAll || (uploadPermission != null && uploadPermission.hasPermission());
        }
        public boolean hasEditPermission(){
            return editAll || (editPermission != null && editPermission.hasPermission());
        }

        /**
         * Maps a type code to its entry: 0 read, 1 upload, 2 edit. Any other code, such as 3 or
         * -1, yields null, and so does a code whose entry was missing from the JSON.
         */
        public Permission getPermission(int type){
            switch (type){
                case 0:
                    return readPermission;
                case 1:
                    return uploadPermission;
                case 2:
                    return editPermission;
                default:
                    break;
            }
            return null;
        }
    }
    public static interface PermissionItem extends Serializable{
        public String getId();
        public String getName();
        public int getUserCount();
    }

    public static class DepartmentItem implements PermissionItem{
        @SerializedName("did")
        @Expose
        private String id;

        @SerializedName("dname")
        private String name;

        @SerializedName("user_count")
        private int userCount;

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getUserCount() {
            return userCount;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUserCount(int userCount) {
            this.userCount = userCount;
        }
    }

    public static class UserItem implements PermissionItem{
        @SerializedName("qid")
        @Expose
        private String id;

        @SerializedName("name")
        private String name;

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getUserCount() {
            // A user is a single grantee with no member count, so this always returns 0.
            return 0;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public static class Permission implements Serializable{

        @SerializedName("depart")
        @Expose
        public final ArrayList<DepartmentItem> departments = new ArrayList<>();

        @SerializedName("user")
        @Expose
        public final ArrayList<UserItem> users = new ArrayList<>();

        public boolean hasPermission(){
            return departments.size() > 0 || users.size() > 0;
        }
    }

}
