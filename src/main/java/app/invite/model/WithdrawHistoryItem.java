/*
 * Gson-mapped single withdrawal entry: the amount as text, its time, and a list of
 * WithdrawHistoryDetail steps from the details key. Equality and hash include the nested list, so
 * two items match only when their details match element by element in order.
 */
package app.invite.model;

import com.google.gson.annotations.SerializedName;


import java.util.List;
import java.util.Objects;

public final class WithdrawHistoryItem {
    /**
     * The amount stays a string here, unlike the int amount sent by withdraw, so callers convert
     * it if they need a number.
     */
    @SerializedName(value = "amount")
    private String amount;
    @SerializedName(value = "time")
    private String time;
    @SerializedName(value = "details")
    private List<WithdrawHistoryDetail> details;

    public final String getAmount() {
        return amount;
    }

    public final List<WithdrawHistoryDetail> getDetails() {
        return details;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WithdrawHistoryItem)) {
            return false;
        }

        WithdrawHistoryItem other = (WithdrawHistoryItem) obj;
        if (!Objects.equals(this.amount, other.amount)) {
            return false;
        }

        if (!Objects.equals(this.time, other.time)) {
            return false;
        }
        if (!Objects.equals(this.details, other.details)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int hashCode;
        // A null amount, time or list each contributes 0 to the 31-based fold.
        hashCode = this.amount != null? this.amount.hashCode(): 0;
        hashCode = hashCode * 31 + (this.time != null ? this.time.hashCode() : 0);
        hashCode = hashCode * 31 + (this.details != null? this.details.hashCode(): 0);
        return hashCode;
    }

    @Override
    public String toString() {
        return "WithdrawHistoryItem(amount=" + this.amount + ", time=" + this.time + ", details=" + this.details + ')';
    }
}
