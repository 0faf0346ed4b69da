/*
 * Gson-mapped coupon list response whose list key fills one list of Coupon. Equality and hash
 * delegate to that list, so two responses are equal when their coupons are equal element by
 * element in the same order.
 */
package app.invite.model;

import com.google.gson.annotations.SerializedName;

import app.common.network.NetResponse;

import java.util.List;
import java.util.Objects;

public final class CouponList extends NetResponse {
    @SerializedName(value = "list")
    private List<Coupon> coupons;

    public final List<Coupon> getCoupons() {
        return coupons;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CouponList)) {
            return false;
        }
        CouponList other = (CouponList) obj;
        if (!Objects.equals(this.coupons, other.coupons)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A missing list hashes to 0.
        return coupons != null ? coupons.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "CouponList(coupons=" + this.coupons + ')';
    }

}
