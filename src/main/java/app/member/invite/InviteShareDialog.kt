/*
 * Shows a bottom sheet of channels for sharing a member invite described by a NavItem, whose
 * subtitle serves as the link. createContentView sets up the sheet so that collapsing it dismisses
 * the dialog, and onViewCreated slides the dropdown view in once it is laid out. onViewCreated
 * also builds shareText and wires each button to a share method. The SMS, email, more and
 * copy-link paths dismiss as soon as they hand off. The QQ path dismisses through ShareListener,
 * and the WeChat path does not dismiss.
 */
package app.member.invite

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
import com.qihoo.cloudisk.R
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import app.core2.DisplayUtils
import app.location.model.NavItem
import app.common.dialog.ToastUtils
import app.common.util.QrCodeUtils
import app.common.util.SelectionDialog
import app.share.IntentShare
import app.share.QqShareHelper
import app.share.WeChatShare

class InviteShareDialog(context:Activity,private val shareContent:NavItem):SelectionDialog(context)  {

    private val shareTitle = "示例网盘 安全管理，高效协作"
    private var shareText = ""
    /**
     * Built with this dialog so that QQ share results can close it.
     */
    private var uiListener:IUiListener = ShareListener(context,this)

    private lateinit var contentView: View

    /**
     * Completion and cancel each show a toast and dismiss; an error only shows a toast, which
     * leaves the dialog open.
     */
    class ShareListener(private val activity:Activity,private val dialog: InviteShareDialog):IUiListener{
        override fun onComplete(response: Any) {
            ToastUtils.showWarningText(activity,"分享成功")
            dialog.dismiss()
        }

        override fun onError(uiError: UiError) {
            ToastUtils.showErrorText(activity,"分享失败")
        }

        override fun onCancel() {
            ToastUtils.showText(activity,"分享取消")
            dialog.dismiss()
        }

    }


    override fun createContentView(parentView: ViewGroup): View {
        val animateView = LayoutInflater.from(parentView.context).inflate(R.layout.dialog_member_invite_share,parentView,false)

        val bottomSheet = animateView.findViewById<View>(R.id.nestedScrollView)
        val layoutParams = bottomSheet.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = layoutParams.behavior
        // Same sheet setup as the other bottom-sheet dialogs: peek height 0 and hideable, so a
        // collapse means closed and triggers dismiss.
        if(behavior is BottomSheetBehavior<*>){
            behavior.peekHeight = 0
            behavior.isHideable = true
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            val bottomSheetCallback: BottomSheetCallback = object : BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        dismiss()
                    }
                }
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    setAnimationFraction(slideOffset)
                }
            }
            behavior.addBottomSheetCallback(bottomSheetCallback)
        }
        return animateView

    }

    private fun showSlideIn(view: View) {
        view.visibility = View.VISIBLE

        // Runs from a posted callback, so height is measured; the view starts one full height
        // below its place and slides up to zero.
        view.translationY= view.height.toFloat()
        view.animate()
            .translationY(0f)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()
    }

    override fun dismiss(animated: Boolean) {
        super.dismiss(animated)
        // Slides dropdown_view down by its own height, the reverse of showSlideIn.
        val btnSliceIn = contentView.findViewById<View>(R.id.dropdown_view)
        btnSliceIn.animate()
            .translationY(btnSliceIn.height.toFloat())
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()
    }


    override fun onViewCreated(contentView: View) {
        this.contentView = contentView
        val btnSliceIn = contentView.findViewById<View>(R.id.dropdown_view)
        // Invisible until showSlideIn runs, so it is not drawn in place before sliding.
        btnSliceIn.visibility = View.INVISIBLE
        contentView.post { showSlideIn(btnSliceIn) }


        // Joins title, path and subtitle into one sentence, with the subtitle last after a space.
        // The SMS, email and more paths read this text, so those buttons depend on this line
        // having run.
        shareText = "${shareContent.title}在示例网盘里邀请你加入${shareContent.path} ${shareContent.subtitle}"

        contentView.findViewById<View>(R.id.btn_share_to_sms).setOnClickListener  {
            onSmsClick(it)
        }
        contentView.findViewById<View>(R.id.btn_share_to_weixin_chat).setOnClickListener  {
            onWeixinClick(it)
        }

        contentView.findViewById<View>(R.id.btn_share_to_qq).setOnClickListener  {
            onQqClick(it)
        }
        contentView.findViewById<View>(R.id.btn_share_to_email).setOnClickListener  {
            onEmailClick(it)
        }

        contentView.findViewById<View>(R.id.btn_share_link).setOnClickListener  {
            onLinkClick(it)
        }
        contentView.findViewById<View>(R.id.btn_share_more).setOnClickListener  {
            onMoreClick(it)
        }
        contentView.findViewById<View>(R.id.btnCancel).setOnClickListener  {
            onCancelClick(it)
        }
    }
    private fun onSmsClick(view: View){
        shareToSms()
    }

    // 微信好友
    private fun onWeixinClick(view: View){
        shareToWeixin()
    }
    // QQ好友
    private fun onQqClick(view: View){
        shareToQq()
    }

    // 邮箱
    private fun onEmailClick(view: View){
        shareToEmail()
    }
    // 复制链接
    private fun onLinkClick(view: View){
        copyLink()
    }
    // 更多分享方式
    private fun onMoreClick(view: View){
        shareMore()
    }

    private fun onCancelClick(view: View){
        dismiss()
    }


    private fun  copyLink(){
        // Copies only the subtitle, the same value that QQ and WeChat receive as the page link.
        IntentShare.copyToClipboard(context,shareContent.subtitle)
        ToastUtils.showWarningRes(context, R.string.share_copy_url_success)
        dismiss()
    }
    private fun shareToSms(){
        IntentShare.sendSms(context,shareText)
        dismiss()
    }
    private fun shareMore(){
        IntentShare.shareTextWithChooserDefault(context,shareText)
        dismiss()
    }

    private fun shareToEmail(){
        // The invite text, with the link, is passed as the email body.
        IntentShare.sendEmail(context, shareTitle, shareText)
        dismiss()
    }
    private fun shareToQq(){
        // Does not dismiss here; ShareListener closes the dialog when the share completes or is
        // cancelled.
        QqShareHelper(context).shareWebpage(shareTitle,shareContent.subtitle,"${shareContent.title}邀请您加入${shareContent.path}。打开链接加入吧",uiListener)
    }
    private fun shareToWeixin(){
        // No listener is passed and dismiss is not called, so the dialog stays open after this
        // hand-off.
        WeChatShare(context).shareWebpageToSession(
            shareContent.subtitle,
            shareTitle,
            "${shareContent.title}邀请您加入${shareContent.path}。打开链接加入吧",
            QrCodeUtils.createQrCode(shareContent.subtitle,DisplayUtils.dpToPx(context,60f))
        )
    }



}
