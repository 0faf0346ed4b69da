/*
 * Shows a bottom sheet of share buttons for a member invitation, and each button sends content
 * built from one ShareContentModel to its channel. createContentView sets up the sheet's behavior
 * so that collapsing it closes the popup. setupView then builds the invite text, binds the buttons
 * and slides the dropdown panel in. The popup goes through shareListener for the QQ outcome.
 * setupView must run before dismiss or any handler, since contentView is lateinit and shareText
 * stays empty until then.
 */
package com.qihoo.cloudisk.function.member.invite

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.CoordinatorLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import com.qihoo.cloudisk.DisplayUtils
import com.qihoo.cloudisk.R
import com.qihoo.cloudisk.function.member.invite.share.ShareContentModel
import com.qihoo.cloudisk.sdk.core.util.ToastUtils
import com.qihoo.cloudisk.share.QqShareHelper
import com.qihoo.cloudisk.share.ShareUtils
import com.qihoo.cloudisk.share.WxShareHelper
import com.qihoo.cloudisk.utils.OverlayPopup
import app.common.util.QrCodeUtils
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

/**
 * Bottom-sheet popup offering several channels to share a member invitation. SMS, "more", link
 * copy, email and cancel dismiss it at once; WeChat leaves it open.
 */
class ShareDialog(context: Activity, private val mShareContent: ShareContentModel) : OverlayPopup(context) {
    /**
     * Used as the email subject and as the title passed to the WeChat and QQ helpers.
     */
    private val slogan = "星河网盘 安全管理，高效协作"

    /**
     * Built in setupView as manager name, invite phrase, company name, a space, then the URL; SMS,
     * more and email all send it.
     */
    private var shareText: String = ""
    private lateinit var contentView: View

    /**
     * Shows a toast for each outcome and closes the popup on complete or cancel; on error the
     * popup stays open.
     */
    private var shareListener: IUiListener = object : IUiListener {
        override fun onComplete(o: Any) {
            ToastUtils.showErrorToast(context, "分享成功")
            dismiss()
        }

        override fun onError(uiError: UiError) {
            ToastUtils.showSuccessToast(context, "分享失败")

        }

        override fun onCancel() {
            ToastUtils.showInfoToast(context, "分享取消")
            this@ShareDialog.dismiss()
        }
    }

    override fun createContentView(parentView: ViewGroup): View {
        val contentView = LayoutInflater.from(parentView.context).inflate(R.layout.dialog_member_invite_share, parentView, false)

        val nestedScrollView = contentView.findViewById<View>(R.id.nestedScrollView)
        val layoutParams = nestedScrollView.layoutParams as CoordinatorLayout.LayoutParams
        // Only a BottomSheetBehavior is configured; any other behavior leaves the view returned as
        // inflated, with no collapse or slide handling.
        when (val bottomSheetBehavior = layoutParams.behavior) {
            is BottomSheetBehavior<*> -> {
                bottomSheetBehavior.a(0)
                bottomSheetBehavior.b(true)
                bottomSheetBehavior.b(3)
                bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        // 4: collapsed
                        if (newState == 4) {
                            this@ShareDialog.dismiss()
                        }
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                        // Forwards each drag offset to the inherited animationFraction while the
                        // sheet moves.
                        this@ShareDialog.animationFraction = slideOffset
                    }
                })
            }
        }

        return contentView
    }

    override fun setupView(contentView: View) {
        this.contentView = contentView
        val dropdownView = contentView.findViewById<View>(R.id.dropdown_view)
        // INVISIBLE rather than GONE keeps the panel in layout, so its height is measured by the
        // time the posted runnable reads it.
        dropdownView.visibility = View.INVISIBLE
        // Posted so the slide-in starts after layout, once the panel's height is known.
        contentView.post(DropdownShowRunnable(dropdownView))

        shareText = mShareContent.managerName + "在星河网盘里邀请你加入" + mShareContent.compayName + " " + mShareContent.shareUrl

        contentView.findViewById<View>(R.id.btn_share_to_sms).setOnClickListener { shareBySms() }

        contentView.findViewById<View>(R.id.btn_share_to_weixin_chat).setOnClickListener { shareToWeixin() }

        contentView.findViewById<View>(R.id.btn_share_to_qq).setOnClickListener { shareToQq() }

        contentView.findViewById<View>(R.id.btn_share_to_email).setOnClickListener { shareByEmail() }

        contentView.findViewById<View>(R.id.btn_share_link).setOnClickListener { copyShareUrl() }

        contentView.findViewById<View>(R.id.btn_share_more).setOnClickListener { shareMore() }

        contentView.findViewById<View>(R.id.btnCancel).setOnClickListener { this@ShareDialog.dismiss() }
    }

    /**
     * After the parent dismissal, the dropdown slides down by its own height, reversing the entry
     * animation.
     */
    override fun dismiss(animated: Boolean) {
        super.dismiss(animated)
        val dropdownView = contentView.findViewById<View>(R.id.dropdown_view)
        dropdownView.animate().translationY(dropdownView.height.toFloat()).setInterpolator(AccelerateDecelerateInterpolator()).start()
    }

    private fun shareBySms() {
        ShareUtils.sendSms(activity, shareText)
        dismiss()
    }

    private fun shareMore() {
        ShareUtils.shareText(activity, shareText)
        dismiss()
    }

    /**
     * Copies only the bare URL, not shareText.
     */
    private fun copyShareUrl() {
        ShareUtils.copyToClipboard(activity, mShareContent.shareUrl)
        ToastUtils.showSuccessToast(activity, activity.getString(R.string.share_copy_url_success))
        dismiss()

    }

    /**
     * The sheet stays up after this hand-off; a QR code of the share URL, 60 dp converted to
     * pixels, is passed as the image.
     */
    private fun shareToWeixin() {
        val helper = WxShareHelper(activity)
        helper.shareWebpageToWxSession(mShareContent.shareUrl, slogan,
                mShareContent.managerName + "邀请您加入" + mShareContent.compayName + "。打开链接加入吧",
                QrCodeUtils.createQrCode(mShareContent.shareUrl, DisplayUtils.dpToPx(activity, 60f)))
    }

    /**
     * No dismiss here; closing depends on shareListener callbacks.
     */
    private fun shareToQq() {
        val helper = QqShareHelper(activity)
        helper.shareWebpageToQQ(slogan, mShareContent.shareUrl,
                mShareContent.managerName + "邀请您加入" + mShareContent.compayName + "。打开链接加入吧",
                shareListener)
    }

    private fun shareByEmail() {
        // The invite text, with the link, is passed as the email body.
        val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, slogan)
        emailIntent.putExtra(Intent.EXTRA_TEXT, shareText)
        // A bare mailto: URI with ACTION_SENDTO limits the chooser to email apps.
        activity.startActivity(Intent.createChooser(emailIntent, null))
        dismiss()
    }

    /**
     * When run, places the panel one full height below its position and animates translationY back
     * to 0.
     */
    private class DropdownShowRunnable internal constructor(internal val dropdownView: View) : Runnable {

        override fun run() {
            dropdownView.visibility = View.VISIBLE
            dropdownView.translationY = dropdownView.height.toFloat()
            dropdownView.animate().translationY(0f).setInterpolator(AccelerateDecelerateInterpolator()).start()
        }
    }
}
