/*
 * Works out which available coupons the user has not yet seen. It fetches the coupon list for a
 * qid and flattens it into single coupons. It then folds them into one Strategy seeded with coupon
 * ids saved under the "coupon" setting, and finally maps that Strategy to a CouponItemShow. The
 * resulting Observable emits one value only after the network source completes; errors pass
 * through unchanged.
 */
package app.wallet.ui;

import app.backup.AppSettings;
import app.invite.model.Coupon;
import app.invite.model.CouponList;
import app.invite.model.RedPacketRepository;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import rx.Observable;

public final class CouponRepository {

    public final Observable<CouponItemShow> loadCoupons(RedPacketRepository netApi,
                                             AppSettings sharedPref, String qid) {
        // Each emitted CouponList is expanded into its coupons. If more than one list is emitted,
        // all feed the same accumulator.
        return netApi.getCouponList(qid).flatMap((CouponList couponList) -> {
            return toCouponStream(couponList);
        }).collect(() -> {
            return createStrategy(this, sharedPref);
        }, (Strategy strategy, Coupon item) -> {
            collectUnusedCoupon(strategy, item);
        }).map((Strategy strategy) -> {
            return toCouponItemShow(strategy);
        });
    }

    private static final Observable<Coupon> toCouponStream(CouponList couponList) {
        return Observable.from(couponList.getCoupons());
    }

    private static final Strategy createStrategy(CouponRepository self,
                                                AppSettings sharedPref) {
        // Mask 6 sets bits 2 and 4, so showReminder starts false and unusedCoupons starts as a new
        // empty ArrayList.
        return new Strategy(self.getSavedCouponIds(sharedPref), false, (List) null, 6, (DefaultConstructorMarker) null);
    }

    private static final void collectUnusedCoupon(Strategy strategy,
                                                  Coupon item) {
        // Only coupons flagged available with value 1 count. With no saved ids (null), every
        // available coupon counts as new. For example, saved "a,b" with available a and c and
        // unavailable d collects only c and turns the reminder on.
        if (item.getIsAvailable() == 1) {
            if (strategy.getLocalIds() == null || !strategy.getLocalIds().contains(item.getRid())) {
                strategy.setShowReminder(true);
                strategy.getUnusedCoupons().add(item);
            }
        }
    }

    private static final CouponItemShow toCouponItemShow(Strategy strategy) {
        boolean showReminder = strategy.getShowReminder();
        List<Coupon> withRid = new ArrayList<>();
        for (Coupon coupon : strategy.getUnusedCoupons()) {
            // A coupon with a null rid stays in unusedCoupons and still turns the reminder on. It
            // is dropped here, so the reminder can be true with an empty rid list.
            if (coupon.getRid() != null) {
                withRid.add(coupon);
            }
        }
        List<String> rids = new ArrayList<>(withRid.size());
        for (Coupon coupon : withRid) {
            String rid = coupon.getRid();
            Intrinsics.checkNotNull(rid);
            rids.add(rid);
        }
        return new CouponItemShow(showReminder, rids);
    }

    private final List<String> getSavedCouponIds(AppSettings sharedPreferences) {
        // Saved ids are one comma-separated string, read with a null default. A missing key gives
        // null rather than an empty list.
        String ids = sharedPreferences.getString("coupon", null);
        // Split on "," with case not ignored and limit 0 (no limit). For example, "a,b" becomes
        // [a, b].
        return ids != null ? StringsKt.split(ids, new String[]{","}, false, 0) : null;
    }

    /**
     * Mutable accumulator for the collect step. It holds the saved ids (possibly null), the
     * reminder flag and the list of available coupons not among the saved ids.
     */
    public static final class Strategy {
        private final List<String> localIds;

        private boolean showReminder;

        private final List<Coupon> unusedCoupons;

        public final List<String> getLocalIds() {
            return this.localIds;
        }

        public final boolean getShowReminder() {
            return this.showReminder;
        }

        public final List<Coupon> getUnusedCoupons() {
            return this.unusedCoupons;
        }

        public final void setShowReminder(boolean showReminder) {
            this.showReminder = showReminder;
        }

        public Strategy(List<String> localIds, boolean showReminder,
                        List<Coupon> unusedCoupons) {
            this.localIds = localIds;
            this.showReminder = showReminder;
            this.unusedCoupons = unusedCoupons;
        }

        // Default-argument constructor: mask bit 2 defaults showReminder, bit 4 defaults unusedCoupons
        Strategy(List localIds, boolean showReminder, List unusedCoupons, int mask, DefaultConstructorMarker marker) {
            this(localIds, (mask & 2) != 0 ? false : showReminder,
                    (mask & 4) != 0 ? new ArrayList() : unusedCoupons);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof Strategy)) {
                return false;
            } else {
                Strategy that = (Strategy) other;
                if (!Objects.equals(this.localIds, that.localIds)) {
                    return false;
                } else if (this.showReminder != that.showReminder) {
                    return false;
                } else if (!Objects.equals(this.unusedCoupons, that.unusedCoupons)) {
                    return false;
                } else {
                    return true;
                }
            }
        }

        @Override
        public int hashCode() {
            List<String> ids = this.localIds;
            int result = (ids == null ? 0 : ids.hashCode()) * 31;
            int reminderHash = this.showReminder ? 1 : 0;

            // Null localIds hash as 0, but unusedCoupons is dereferenced and must be non-null.
            return (result + reminderHash) * 31 + this.unusedCoupons.hashCode();
        }

        @Override
        public String toString() {
            return "Strategy(localIds=" + this.localIds + ", showReminder=" + this.showReminder + ", unusedCoupons=" + this.unusedCoupons + ")";
        }
    }
}
