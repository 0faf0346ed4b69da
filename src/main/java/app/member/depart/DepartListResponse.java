/*
 * Maps a department-tree JSON response: the top-level "depart_list" object holds a department's
 * id, name and users plus a list of child departments, and each child is a Department that can
 * nest further children under the same "sub_depart" key. Callers reach the tree through
 * getDepartList then getSubDeparts. Department also carries a mutable selected flag, and its
 * equality rests on its id alone.
 */
package app.member.depart;

import app.common.network.NetResponse;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DepartListResponse extends NetResponse {

    @SerializedName("depart_list")
    private DepartList departList;

    public DepartList getDepartList() {
        return departList;
    }

    /**
     * Root node of the tree; its id is a Long here while Department keeps ids as strings, and
     * users is left untyped as Object.
     */
    public class DepartList {
        @SerializedName("did")
        private Long departId;

        @SerializedName("dname")
        private String departName;

        @SerializedName("users")
        private Object users;

        @SerializedName("sub_depart")
        private List<Department> subDeparts;

        public List<Department> getSubDeparts() {
            return subDeparts;
        }

    }

    public static class Department implements Serializable {
        @SerializedName("ctime")
        private String ctime;

        @SerializedName("did")
        private String departId;

        @SerializedName("dname")
        private String departName;

        @SerializedName("eid")
        private String enterpriseId;

        @SerializedName("level")
        private String level;

        @SerializedName("mtime")
        private String modifyTime;

        @SerializedName("parent_did")
        private String parentDepartId;

        @SerializedName("path")
        private String path;

        @SerializedName("status")
        private String status;

        @SerializedName("sub_depart")
        private List<Department> subDeparts;

        @SerializedName("users")
        private List<Object> users;

        public String getDepartId() {
            return this.departId;
        }

        public String getDepartName() {
            return this.departName;
        }

        public String getPath() {
            return this.path;
        }

        public List<Department> getSubDeparts() {
            return subDeparts;
        }

        public boolean selected;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Department that = (Department) o;

            // Departments are equal when their ids match or both ids are null, whatever their
            // other fields; for example, id "5" named A equals id "5" named B.
            return departId != null ? departId.equals(that.departId) : that.departId == null;
        }

        @Override
        public int hashCode() {
            // Matches equals: a null id hashes to 0, so all departments without an id share one
            // bucket.
            return departId != null ? departId.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "SubDepart{" +
                    "mCtime='" + ctime + '\'' +
                    ", mDid='" + departId + '\'' +
                    ", mDname='" + departName + '\'' +
                    ", mEid='" + enterpriseId + '\'' +
                    ", mLevel='" + level + '\'' +
                    ", mMtime='" + modifyTime + '\'' +
                    ", mParentDid='" + parentDepartId + '\'' +
                    ", mPath='" + path + '\'' +
                    ", mStatus='" + status + '\'' +
                    ", mSubDepart=" + subDeparts +
                    ", mUsers=" + users +
                    ", selected=" + selected +
                    '}';
        }
    }

}
