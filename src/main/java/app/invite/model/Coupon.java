/*
 * Gson-mapped single coupon entry from the coupon list response. It holds an id, an int amount,
 * three int status flags from is_available, is_expire and is_spend, and name, expiry and
 * description strings. Value equality and the hash cover all eight fields, so lists of coupons
 * also compare by content.
 */
package app.invite.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public final class Coupon {
    @SerializedName(value = "rid")
    private String rid;
    @SerializedName(value = "amount")
    private int amount;
    @SerializedName(value = "is_available")
    private int isAvailable;
    @SerializedName(value = "is_expire")
    private int isExpire;
    @SerializedName(value = "is_spend")
    private int isSpend;
    @SerializedName(value = "name")
    private String name;
    /**
     * The expire key is held as text, not as a date, so callers get the string exactly as sent.
     */
    @SerializedName(value = "expire")
    private String expiryDate;
    /**
     * Read from the description key and exposed through getNotice.
     */
    @SerializedName(value = "description")
    private String notice;

    public final int getAmount() {
        return amount;
    }

    public final String getExpiryDate() {
        return expiryDate;
    }

    public final String getName() {
        return name;
    }

    public final String getNotice() {
        return notice;
    }

    public final String getRid() {
        return rid;
    }

    public final int getIsAvailable() {
        return isAvailable;
    }

    public final int getIsSpend() {
        return isSpend;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Coupon)) {
            return false;
        }
        Coupon other = (Coupon) obj;
        // Checks rid first, then the ints, then the other strings. The order only changes how
        // early a mismatch returns, not the result.
        if (!Objects.equals(this.rid, other.rid)) {
            return false;
        }
        if (this.amount != other.amount) {
            return false;
        }
        if (this.isAvailable != other.isAvailable) {
            return false;
        }
        if (this.isExpire != other.isExpire) {
            return false;
        }
        if (this.isSpend != other.isSpend) {
            return false;
        }

        if (!Objects.equals(this.name, other.name)) {
            return false;
        }
        if (!Objects.equals(this.expiryDate, other.expiryDate)) {
            return false;
        }
        if (!Objects.equals(this.notice, other.notice)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Starts from the rid hash, or 0 when null, and folds the remaining fields with 31. For
        // rid null, amount 1 and every other field 0 or null, the steps give 1, 31, 961, 29791,
        // 923521, 28629151 and finally 887503681.
        int hashCode = rid == null ? 0 : rid.hashCode();
        hashCode = hashCode * 31 + Integer.hashCode(amount);
        hashCode = hashCode * 31 + Integer.hashCode(isAvailable);
        hashCode = hashCode * 31 + Integer.hashCode(isExpire);
        hashCode = hashCode * 31 + Integer.hashCode(isSpend);
        hashCode = hashCode * 31 + (name == null ? 0 : name.hashCode());
        hashCode = hashCode * 31 + (expiryDate == null ? 0 : expiryDate.hashCode());
        hashCode = hashCode * 31 + (notice == null ? 0 : notice.hashCode());
        return hashCode;
    }

    @Override
    public String toString() {
        return "Coupon(rid=" + this.rid + ", amount=" + this.amount + ", isAvailable=" + this.isAvailable + ", isExpire=" + this.isExpire + ", isSpend=" + this.isSpend + ", name=" + this.name + ", expiry_date=" + this.expiryDate + ", notice=" + this.notice + ")";
    }
}
