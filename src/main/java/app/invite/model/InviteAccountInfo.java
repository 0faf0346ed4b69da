/*
 * Gson-mapped answer to the account info call, pairing the Account summary from the account key
 * with the invited friends from invite_list. Equality, hash and text form are built from those two
 * parts. Each part already defines value equality, so comparison reaches down to every nested
 * field.
 */
package app.invite.model;

import com.google.gson.annotations.SerializedName;

import app.common.network.NetResponse;

import java.util.List;
import java.util.Objects;

public final class InviteAccountInfo extends NetResponse {
    @SerializedName(value = "account")
    private Account account;
    @SerializedName(value = "invite_list")
    private List<InvitedFriend> inviteList;

    public final Account getAccount() {
        return account;
    }

    public final List<InvitedFriend> getInviteList() {
        return inviteList;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof InviteAccountInfo)) {
            return false;
        } else {
            InviteAccountInfo other1 = (InviteAccountInfo) other;
            // Objects.equals treats two missing accounts as equal and otherwise calls
            // Account.equals. The list check then uses List.equals, which compares InvitedFriend
            // entries in order.
            if (!Objects.equals(this.account, other1.account)) {
                return false;
            } else if (!Objects.equals(this.inviteList, other1.inviteList)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        int hashCode = this.account == null ? 0 : this.account.hashCode();
        hashCode = hashCode * 31 + (this.inviteList == null ? 0 : this.inviteList.hashCode());
        return hashCode;
    }

    @Override
    public String toString() {
        return "InviteAccountInfo(account=" + this.account + ", invite_list=" + this.inviteList + ')';
    }
}
