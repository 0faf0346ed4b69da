/*
 * Shows a reminder banner in the home fragment's layout and wires its close and tap actions. The
 * banner is inflated only when both account objects exist, the VIP state is anything but NOT_VIP,
 * wxFollowStatus is 0 and the stored close flag is unset. Closing slides it away and sets that
 * flag, so later calls skip it. Tapping opens WeChatFollowGuideActivity, and hide() acts on the
 * view stored by the last inflation.
 */
package com.qihoo.cloudisk.function.wechar_follow

import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewStub
import com.qihoo.cloudisk.R
import com.qihoo.cloudisk.accountlib.model.VipState
import com.qihoo.cloudisk.function.account.AccountManager
import com.qihoo.cloudisk.sdk.manager.GlobalManager
import com.qihoo.cloudisk.utils.StatHelper

/**
 * VIP用户引导关注公众号通知Banner
 */
class FollowReminderBanner {

    private var reminderView: View? = null

    fun showIfEligible(fragment: Fragment, homeFragmentView: View) {
        //防止重复显示
        val isClose = GlobalManager.getSdkContext()?.appPrefs?.getFlag("wechat_follow_close", false) ?: false

        val userDetail = AccountManager.getInstance().userDetail
        val loginUser = AccountManager.getInstance().loginUser

        if (userDetail == null || loginUser == null) return


        //vip,且没有关注公众号
        if (loginUser.vipState != VipState.NOT_VIP && userDetail.wxFollowStatus == 0 && !isClose) {
            reminderView = homeFragmentView.findViewById<ViewStub>(R.id.stub_wechat_account_follow_reminder).inflate()
            reminderView?.let {
                it.findViewById<View>(R.id.btnClose).setOnClickListener { v ->
                    it.animate().translationY(it.height.toFloat()).start()
                    GlobalManager.getSdkContext()?.appPrefs?.setFlag("wechat_follow_close", true)
                }
                it.setOnClickListener {
                    fragment.activity?.let { activity->
                        WeChatFollowGuideActivity.start(activity)
                        StatHelper.recordEvent(activity,"follow_guide_banner_click")
                    }
                }
            }
        }
    }

    fun hide() {
        // Does nothing when no banner has been inflated.
        reminderView?.visibility = View.GONE
    }

}
