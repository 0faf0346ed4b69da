/*
 * Supplies the presenter with the coupon list by asking InviteApi for it with the current
 * account's qid.
 */
package com.qihoo.cloudisk.function.invite.coupon

import com.qihoo.cloudisk.function.account.AccountManager
import com.qihoo.cloudisk.function.invite.api.CouponList
import com.qihoo.cloudisk.function.invite.api.InviteApi
import rx.Observable

class CouponModel: CouponContract.CouponModel {
    override fun getCoupons(): Observable<CouponList> = InviteApi.getCouponList(AccountManager.getInstance().qid)
}
