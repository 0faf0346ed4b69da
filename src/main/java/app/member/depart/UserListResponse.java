/*
 * Maps a member list response: a count and a users array of UserItem records, each carrying
 * identity, status, department and size fields from JSON. Every JSON-bound field is marked
 * @Expose, so a Gson instance set to honour only exposed fields skips role, remark and
 * selectListener, which have setters instead. UserSelectListener lets code holding a UserItem
 * report per-item and select-all changes.
 */
package app.member.depart;

import app.common.network.NetResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserListResponse extends NetResponse {

    @Expose
    @SerializedName("count")
    private Integer count;

    @Expose
    @SerializedName("users")
    private List<UserItem> users = new ArrayList<UserItem>();

    public List<UserItem> getUsers() {
        return this.users;
    }

    public static class UserItem {

        @Expose
        @SerializedName("qid")
        private String qid;

        @Expose
        @SerializedName("name")
        private String name;

        @Expose
        @SerializedName("phone")
        private String phone;

        @Expose
        @SerializedName("email")
        private String email;

        @Expose
        @SerializedName("status")
        private String status;

        public String role;
        public String remark;

        @Expose
        @SerializedName("rule")
        private String rule;

        @Expose
        @SerializedName("ctime")
        private String createTime;

        @Expose
        @SerializedName("depart")
        private String depart;

        @Expose
        @SerializedName("did")
        private String departId;

        public UserSelectListener selectListener;

        @Expose
        @SerializedName("total_size")
        private String totalSize;

        public String getRole() {
            return this.role;
        }

        public String getDepart() {
            return this.depart;
        }

        public String getDepartId() {
            return this.departId;
        }

        public String getName() {
            return this.name;
        }

        public String getRemark() {
            return this.remark;
        }

        public UserSelectListener getSelectListener() {
            return selectListener;
        }

        public String getQid() {
            return this.qid;
        }

        public String getRule() {
            return this.rule;
        }

        public String getStatus() {
            return this.status;
        }

        public String getTotalSize() {
            return totalSize;
        }

        public void setRole(String role) {
            this.role = role;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setSelectListener(UserSelectListener selectListener) {
            this.selectListener = selectListener;
        }
    }

    /**
     * Two callbacks: one for a single item's selection change, given the item and its new state,
     * and one for the select-all state.
     */
    public interface UserSelectListener {
        void onItemSelected(UserItem userItem, boolean isSelected);

        void onSelectAllChanged(boolean isSelected);
    }
}
