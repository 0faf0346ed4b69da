/*
 * Gson-mapped withdrawal history response whose list key fills a list of WithdrawHistoryItem.
 * Equality, hash and text form delegate to that list, so comparison reaches each item and its
 * details in order.
 */
package app.invite.model;

import com.google.gson.annotations.SerializedName;

import app.common.network.NetResponse;

import java.util.List;
import java.util.Objects;

public final class WithdrawHistory extends NetResponse {
    @SerializedName(value = "list")
    private List<WithdrawHistoryItem> list;

    public final List<WithdrawHistoryItem> getList() {
        return list;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WithdrawHistory)) {
            return false;
        }

        WithdrawHistory other = (WithdrawHistory) obj;
        if (!Objects.equals(this.list, other.list)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // A null list hashes to 0, which matches equals, where two null lists are equal.
        return list != null? list.hashCode(): 0;
    }

    @Override
    public String toString() {
        return "WithdrawHistory(list=" + this.list + ')';
    }
}
