/*
 * Result value for the coupon reminder: whether to show it and the rid strings of the new coupons.
 * CouponRepository produces it, and it compares, hashes and prints by both fields.
 */
package app.wallet.ui;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class CouponItemShow {
    /**
     * Not final, but no setter is shown, so it is fixed after construction.
     */
    private boolean showReminder;

    private final List<String> newCoupons;

    public final boolean getShowReminder() {
        return this.showReminder;
    }

    public CouponItemShow(boolean showReminder, List<String> newCoupons) {
        this.showReminder = showReminder;
        this.newCoupons = newCoupons;
    }

    // Default-argument constructor: mask bit 1 defaults showReminder, bit 2 defaults newCoupons
    public CouponItemShow(boolean showReminder, List newCoupons, int mask, DefaultConstructorMarker marker) {
        // The no-arg constructor passes mask 3, which sets both bits. That yields showReminder
        // false and an empty list.
        this((mask & 1) != 0 ? false : showReminder, (mask & 2) != 0 ? Collections.emptyList() : newCoupons);
    }

    public CouponItemShow() {
        this(false, (List) null, 3, (DefaultConstructorMarker) null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof CouponItemShow)) {
            return false;
        } else {
            CouponItemShow that = (CouponItemShow) other;
            if (this.showReminder != that.showReminder) {
                return false;
            } else {
                return Objects.equals(this.newCoupons, that.newCoupons);
            }
        }
    }

    @Override
    public int hashCode() {
        int reminderHash = this.showReminder ? 1 : 0;

        // Dereferences newCoupons, so hashing requires a non-null list. equals, by contrast,
        // accepts null through Objects.equals.
        return reminderHash * 31 + this.newCoupons.hashCode();
    }

    @Override
    public String toString() {
        return "CouponItemShow(showReminder=" + this.showReminder + ", newCoupons=" + this.newCoupons + ")";
    }
}
