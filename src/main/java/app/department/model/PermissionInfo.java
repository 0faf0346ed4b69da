/*
 * Holds a permission response in which each of three permission types has an all flag and an
 * AccessList of the departments and users granted it. The can methods treat a type as granted when
 * its flag is set or its list is non-empty, and hasAnyPermission is true when any one of them is.
 * getScope looks up a list by its numeric type.
 */
package app.department.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.common.network.NetResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class PermissionInfo extends NetResponse {

    @SerializedName("permissions")
    public PermissionSet permissions;

    public static class PermissionSet implements Serializable {

        /**
         * The JSON keys "0", "1" and "2" carry the read, upload and edit lists, the same numbers
         * getScope switches on.
         */
        @SerializedName("0")
        @Expose
        public AccessList readScope;
        @SerializedName("2")
        @Expose
        public AccessList editScope;
        @SerializedName("read_all")
        @Expose
        public boolean readAll;
        @SerializedName("1")
        @Expose
        public AccessList uploadScope;
        @SerializedName("upload_all")
        @Expose
        public boolean uploadAll;
        @SerializedName("edit_all")
        @Expose
        public boolean editAll;

        public boolean hasAnyPermission() {
            return canRead() || canUpload() || canEdit();
        }

        public boolean canRead() {
            return readAll || (readScope != null && readScope.hasAny());
        }

        public boolean canUpload() {
            return uploadAll || (uploadScope != null && uploadScope.hasAny());
        }

        public boolean canEdit() {
            return editAll || (editScope != null && editScope.hasAny());
        }

        /**
         * Returns null for any type other than 0, 1 or 2, and also when the response left that
         * list out.
         */
        public AccessList getScope(int type) {
            switch (type) {
                case 0:
                    return readScope;
                case 1:
                    return uploadScope;
                case 2:
                    return editScope;
                default:
                    return null;
            }
        }
    }

    public static class AccessList implements Serializable {

        /**
         * Both lists start empty when the object is constructed.
         */
        @SerializedName("depart")
        @Expose
        public final ArrayList<DepartItem> departs = new ArrayList<>();
        @SerializedName("user")
        @Expose
        public final ArrayList<UserItem> users = new ArrayList<>();

        public boolean hasAny() {
            return departs.size() > 0 || users.size() > 0;
        }
    }

    public interface Named extends Serializable {
        String getName();
    }

    public static class DepartItem implements Named {

        @SerializedName("did")
        @Expose
        private String departId;
        @SerializedName("user_count")
        private int userCount;
        @SerializedName("dname")
        private String departName;

        public String getDepartId() {
            return departId;
        }

        public void setDepartId(String id) {
            departId = id;
        }

        public String getName() {
            return departName;
        }
    }

    public static class UserItem implements Named {

        @SerializedName("qid")
        @Expose
        private String qid;
        @SerializedName("name")
        private String userName;

        public String getQid() {
            return qid;
        }

        public void setQid(String qid) {
            this.qid = qid;
        }

        public String getName() {
            return userName;
        }
    }
}
