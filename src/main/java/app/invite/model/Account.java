/*
 * Gson-mapped account summary carried inside the invite account info response. The JSON keys
 * balance, withdrawal and redpacket_amount fill the three fields, and equals, hashCode and
 * toString all work over those same three fields, so two parsed summaries compare by value.
 */
package app.invite.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public final class Account {
    @SerializedName(value = "balance")
    private int balance;
    @SerializedName(value = "withdrawal")
    private String withdrawal;
    @SerializedName(value = "redpacket_amount")
    private String redpacketAmount;

    public final int getBalance() {
        return balance;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof Account)) {
            return false;
        }

        Account other = (Account) obj;
        if (this.balance != other.balance) {
            return false;
        }

        if (!Objects.equals(this.withdrawal, other.withdrawal)) {
            return false;
        }

        if (!Objects.equals(this.redpacketAmount, other.redpacketAmount)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order with multiplier 31, and a null string adds 0. For
        // balance 5 with both strings null, the result is 5*31*31 = 4805.
        int hashCode = Integer.hashCode(balance);
        hashCode = hashCode * 31 + (withdrawal == null ? 0 : withdrawal.hashCode());
        hashCode = hashCode * 31 + (redpacketAmount == null ? 0 : redpacketAmount.hashCode());
        return hashCode;
    }

    @Override
    public String toString() {
        return "Account(balance=" + this.balance + ", withdrawal=" + this.withdrawal + ", redpacket_amount=" + this.redpacketAmount + ')';
    }
}
