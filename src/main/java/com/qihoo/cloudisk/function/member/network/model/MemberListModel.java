/*
 * Models the paged member-list reply: a count and a users array parsed into MemberItem objects.
 * Each item exposes read-only server fields, plus counters set by the caller and a
 * MemberActionListener whose two callbacks take check states.
 */
package com.qihoo.cloudisk.function.member.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

import java.util.ArrayList;
import java.util.List;

public class MemberListModel extends NetModel {
    /**
     * Every server field here carries Expose, which matters only when Gson is built to exclude
     * unexposed fields. In that case the unannotated fields of MemberItem are skipped.
     */
    @Expose
    @SerializedName("count")
    private Integer count;
    @Expose
    @SerializedName("users")
    private List<MemberItem> mMemberModels = new ArrayList<>();

    public List<MemberItem> getMemberModels() {
        return mMemberModels;
    }

    public void setMemberModels(List<MemberItem> memberModels) {
        mMemberModels = memberModels;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    /**
     * The server fields have getters but no setters, so only parsing fills them. totalCount,
     * currentCount and listener are filled by setters instead.
     */
    public static class MemberItem {
        @Expose
        @SerializedName("qid")
        private String qid;
        @Expose
        @SerializedName("name")
        private String name;
        @Expose
        @SerializedName("status")
        private String status;
        @Expose
        @SerializedName("rule")
        private String rule;
        @Expose
        @SerializedName("depart")
        private String depart;
        @Expose
        @SerializedName("did")
        private String did;
        @Expose
        @SerializedName("total_size")
        private String totalSize;

        private String totalCount;
        private String currentCount;
        /**
         * Stored per item, so each item can carry its own listener. Nothing in this class calls
         * it.
         */
        private MemberActionListener listener;

        public String getTotalSize() {
            return totalSize;
        }

        public String getDid() {
            return did;
        }

        public MemberActionListener getListener() {
            return listener;
        }

        public void setListener(MemberActionListener listener) {
            this.listener = listener;
        }

        public String getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(String totalCount) {
            this.totalCount = totalCount;
        }

        public String getCurrentCount() {
            return currentCount;
        }

        public void setCurrentCount(String currentCount) {
            this.currentCount = currentCount;
        }

        public String getQid() {
            return qid;
        }

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }

        public String getRule() {
            return rule;
        }

        public String getDepart() {
            return depart;
        }
    }

    public interface MemberActionListener {
        void onMemberChecked(MemberItem item, boolean isChecked);

        void onAdminChecked(boolean isChecked);
    }
}
