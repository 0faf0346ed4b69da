/*
 * Gson-mapped feature configuration returned by the config call. Four int fields carry display and
 * binding flags, and five strings carry an amount, tip texts and rule text. It is Serializable, so
 * an instance can be passed whole wherever Java serialization is used. Equals, hashCode and
 * toString all cover exactly the nine fields declared here.
 */
package app.invite.model;

import com.google.gson.annotations.SerializedName;

import app.common.network.NetResponse;
import java.util.Objects;

import java.io.Serializable;

public final class Config extends NetResponse implements Serializable {
    /**
     * Filled from the activity_display key, although the field and getter speak of withdrawal. The
     * JSON key, not the field name, decides what Gson reads.
     */
    @SerializedName(value = "activity_display")
    private int displayWithDraw;
    @SerializedName(value = "redpacket_display")
    private int displayRedPacket;
    @SerializedName(value = "is_bind_mobile")
    private int isBindMobile;
    @SerializedName(value = "invite_display")
    private int isDisplayInvite;

    /**
     * Kept as the raw JSON string; nothing here parses it into a number.
     */
    @SerializedName(value = "amount")
    private String amount;
    @SerializedName(value = "tips")
    private String tips;
    @SerializedName(value = "pop_tips")
    private String popTips;
    @SerializedName(value = "front_tips")
    private String frontTips;
    @SerializedName(value = "rule")
    private String rule;

    public final String getAmount() {
        return amount;
    }

    public final int getDisplayWithDraw() {
        return displayWithDraw;
    }

    public final String getRule() {
        return rule;
    }

    public final int getIsBindMobile() {
        return isBindMobile;
    }

    public final int getIsDisplayInvite() {
        return isDisplayInvite;
    }

    /**
     * Compares the four int flags with != before the five strings with Objects.equals, so two null
     * strings count as equal. Only the fields declared in this class take part in the comparison.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof Config)) {
            return false;
        }

        Config other = (Config) obj;
        if (this.displayWithDraw != other.displayWithDraw) {
            return false;
        }

        if (this.displayRedPacket != other.displayRedPacket) {
            return false;
        }

        if (this.isBindMobile != other.isBindMobile) {
            return false;
        }

        if (this.isDisplayInvite != other.isDisplayInvite) {
            return false;
        }

        if (!Objects.equals(this.amount, other.amount)) {
            return false;
        }

        if (!Objects.equals(this.tips, other.tips)) {
            return false;
        }

        if (!Objects.equals(this.popTips, other.popTips)) {
            return false;
        }

        if (!Objects.equals(this.frontTips, other.frontTips)) {
            return false;
        }

        if (!Objects.equals(this.rule, other.rule)) {
            return false;
        }


        return true;
    }

    @Override
    public int hashCode() {
        // Same 31-based fold over the same nine fields in declaration order, which keeps it
        // consistent with equals. Int overflow during the fold simply wraps.
        int hashCode = Integer.hashCode(displayWithDraw);
        hashCode = hashCode * 31 + Integer.hashCode(displayRedPacket);
        hashCode = hashCode * 31 + Integer.hashCode(isBindMobile);
        hashCode = hashCode * 31 + Integer.hashCode(isDisplayInvite);
        hashCode = hashCode * 31 + (amount != null ? amount.hashCode() : 0);
        hashCode = hashCode * 31 + (tips != null ? tips.hashCode() : 0);
        hashCode = hashCode * 31 + (popTips != null ? popTips.hashCode() : 0);
        hashCode = hashCode * 31 + (frontTips != null ? frontTips.hashCode() : 0);
        hashCode = hashCode * 31 + (rule != null ? rule.hashCode() : 0);
        return hashCode;
    }

    @Override
    public String toString() {
        return "Config(displayWithDraw=" + this.displayWithDraw + ", displayRedPacket=" + this.displayRedPacket + ", isBindMobile=" + this.isBindMobile + ", isDisplayInvite=" + this.isDisplayInvite + ", amount=" + this.amount + ", tips=" + this.tips + ", pop_tips=" + this.popTips + ", front_tips=" + this.frontTips + ", rule=" + this.rule + ')';
    }
}
