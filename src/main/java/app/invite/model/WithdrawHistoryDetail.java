/*
 * Gson-mapped status step inside one withdrawal history item. The time, status_name and status_msg
 * values are kept as strings, and equality, hash and text form use all three.
 */
package app.invite.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public final class WithdrawHistoryDetail {
    @SerializedName(value = "time")
    private String time;
    @SerializedName(value = "status_name")
    private String statusName;
    /**
     * Filled from status_msg and exposed through getErrorMsg. toString labels it error_msg, which
     * is not the JSON key.
     */
    @SerializedName(value = "status_msg")
    private String errorMsg;

    public final String getErrorMsg() {
        return errorMsg;
    }

    public final String getStatusName() {
        return statusName;
    }

    public final String getTime() {
        return time;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WithdrawHistoryDetail)) {
            return false;
        }

        WithdrawHistoryDetail other = (WithdrawHistoryDetail) obj;
        if (!Objects.equals(this.time, other.time)) {
            return false;
        }

        if (!Objects.equals(this.statusName, other.statusName)) {
            return false;
        }

        if (!Objects.equals(this.errorMsg, other.errorMsg)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int hashCode;
        // Starts from the hash of time, or 0 when null, then folds statusName and errorMsg with
        // 31. If only time is set, the result is its hash times 961.
        hashCode = this.time != null ? this.time.hashCode() : 0;
        hashCode = hashCode * 31 + (this.statusName != null ? this.statusName.hashCode() : 0);
        hashCode = hashCode * 31 + (this.errorMsg != null ? this.errorMsg.hashCode() : 0);

        return hashCode;
    }

    @Override
    public String toString() {
        return "WithdrawHistoryDetail(time=" + this.time + ", status_name=" + this.statusName + ", error_msg=" + this.errorMsg + ')';
    }
}
