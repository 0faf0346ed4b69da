/*
 * Shows a bottom-sheet dialog for sharing one file. It displays the share's access code with a
 * switch to turn it on or off, an expiry choice (three radio buttons, or a fixed date when fewer
 * than three options exist) and a five-column grid of share channels. The switch and the radio
 * buttons call ShareApi; on success they write the result back into mShareItem, and on failure
 * they restore the previous UI state. buildShareText composes the outgoing text from the current
 * code, so it runs again whenever the code changes. A channel pick goes through onChannelSelected,
 * which shares, dismisses and logs an analytics event.
 */
package app.share.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.qihoo.cloudisk.R
import com.qihoo.cloudisk.widget.SwitchButton
import app.cloud.client.feature.account.AccountManager
import app.cloud.share.model.ExpireInfo
import app.cloud.core.feature.share.api.model.ExpireOption
import app.cloud.share.model.PasswordInfo
import app.cloud.core.feature.share.api.model.ShareChannel
import app.cloud.core.common.util.tools.BitmapUtils
import app.common.dialog.DateFormats
import app.common.dialog.ToastUtils
import app.common.recycler.PagedRecyclerHelper
import app.common.util.Analytics
import app.common.util.SelectionDialog
import app.net.api.ResultCallback
import app.share.IntentShare
import app.share.WeChatShare
import app.ui.dialog.CurrentDialog
import d.j.c.n.share.adapter.ShareChannelAdapter
import d.j.c.n.share.api.ShareApi
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date

/**
 * mShareItem is changed in place: its cover field takes the password returned by the server, and
 * the flags of its itemList entries record which expiry option is active.
 */
class ShareFileDialog(context: Activity, private val mShareItem: ShareInfo) : SelectionDialog(context) {

    private lateinit var mTvUrlCode: TextView
    private lateinit var tvExpire: TextView
    private lateinit var mSwitchButton: SwitchButton
    /**
     * Nullable because it is only dereferenced in checkExpireRadio, which runs only when at least
     * three expiry options exist.
     */
    private var expireRadioGroup: RadioGroup? = null

    private lateinit var contentView: View
    private lateinit var mFileShareChannelAdapter: ShareChannelAdapter

    /**
     * Both stay null until buildShareText runs, and they are rebuilt whenever the password
     * changes.
     */
    private var shareMessage: String? = null
    private var shareDescription: String? = null

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(contentView: View) {
        this.contentView = contentView
        // Built before any other setup so the SMS and "more" channels have text even if the
        // password is never toggled.
        buildShareText()
        val layoutChild = contentView.findViewById<View>(R.id.layout)
        // INVISIBLE rather than GONE keeps the panel in the layout pass, so its height is known
        // inside the post callback below.
        layoutChild.visibility = View.INVISIBLE
        // Runs after layout: the panel is shifted down by its own height and animated back up. For
        // example, a 600px panel starts at translationY 600 and slides to 0.
        contentView.post {
            // Re-applying the params makes the holder lay itself out again
            val layoutParams = holderView.layoutParams as FrameLayout.LayoutParams
            holderView.layoutParams = layoutParams
            layoutChild.visibility = View.VISIBLE
            layoutChild.translationY = layoutChild.height.toFloat()
            layoutChild.animate()
                .translationY(0.0f)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .start()
        }
        mTvUrlCode = contentView.findViewById(R.id.tv_url_code)
        tvExpire = contentView.findViewById(R.id.tv_expire)
        mSwitchButton = contentView.findViewById(R.id.sb_url_code)
        expireRadioGroup = contentView.findViewById(R.id.rg_expire_date)

        // An empty cover means the share has no password, so the hint text shows and the switch is
        // off. The switch state is set before the listener is attached below, so this initial
        // state sends no request.
        if (TextUtils.isEmpty(mShareItem.cover)) {
            mTvUrlCode.setText(R.string.share_code_tips)
            mTvUrlCode.setTextColor(context.resources.getColor(R.color.share_code_tips))
            mSwitchButton.setCheckedImmediately(false)
        } else {
            mTvUrlCode.text = mShareItem.cover
            mTvUrlCode.setTextColor(context.resources.getColor(R.color.text_gray))
            mSwitchButton.setCheckedImmediately(true)
        }

        mSwitchButton.setOnCheckedChangeListener(checkedListener)

        mFileShareChannelAdapter = ShareChannelAdapter(context)

        PagedRecyclerHelper.Builder().apply {
            bindRecyclerView(context, R.id.share_items_recycler_view)
            setDataAdapter(mFileShareChannelAdapter)
            setLayoutManager(GridLayoutManager(context, 5))
            // Each call resolves the holder's layout position to its ShareChannel and passes it to
            // onChannelSelected.
            setAttachListener { holder ->
                val position = holder.layoutPosition
                val dataItem = mFileShareChannelAdapter.getDataItem(position)
                val channel = dataItem.data as ShareChannel
                onChannelSelected(channel)
            }
        }.build(context)

        val itemList = mShareItem.itemList
        // With fewer than three options the selector is hidden and a fixed expiry date is shown.
        // The url field is read as seconds and multiplied by 1000 for Date; for example, 86400
        // becomes 86400000 ms.
        if (itemList == null || itemList.size < 3) {
            contentView.findViewById<View>(R.id.layout_expire).visibility = View.GONE
            tvExpire.visibility = View.VISIBLE

            val dateFormat: SimpleDateFormat = DateFormats.DATE_FORMAT
            val time: Long = mShareItem.url.toLong() * 1000L
            tvExpire.text = "有效期：" + dateFormat.format(Date(time))
        } else {
            // The list is wrapped, not copied, so the flag changes made later in updateExpireDate
            // act on these same objects.
            val info: List<ExpireOption> = Collections.unmodifiableList(itemList)
            // Radio button i maps to info[i]. The index is taken from the clicked view's id, not
            // from the group's checked state.
            val onClickListener = View.OnClickListener {
                when (it.id) {
                    R.id.rb1 -> {
                        updateExpireDate(info[0].id)
                    }

                    R.id.rb2 -> {
                        updateExpireDate(info[1].id)
                    }

                    R.id.rb3 -> {
                        updateExpireDate(info[2].id)
                    }
                }
            }

            val rb1 = contentView.findViewById<View>(R.id.rb1) as RadioButton
            val rb2 = contentView.findViewById<View>(R.id.rb2) as RadioButton
            val rb3 = contentView.findViewById<View>(R.id.rb3) as RadioButton
            rb1.setOnClickListener(onClickListener)
            rb2.setOnClickListener(onClickListener)
            rb3.setOnClickListener(onClickListener)

            val buttons = arrayOf(rb1, rb2, rb3)
            // Only the first three options are shown; any later entries in itemList have no
            // button.
            for (i in 0..2) {
                buttons[i].text = info[i].label
            }
            // Selects whichever of the three options the server flagged as active.
            checkExpireRadio(mShareItem)
            tvExpire.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(mShareItem.extra)) {
            ToastUtils.showText(context, mShareItem.extra)
        }

        // The type values 0 to 4 must match the branches in onChannelSelected. The insertion order
        // sets the grid order, and type 0 is the WeChat chat share.
        mFileShareChannelAdapter.addItem(ShareChannel(0, R.drawable.file_share_wechat, "微信"))
        mFileShareChannelAdapter.addItem(ShareChannel(CHANNEL_TIMELINE, R.drawable.file_share_friend_circle, "朋友圈"))
        mFileShareChannelAdapter.addItem(ShareChannel(CHANNEL_SMS, R.drawable.file_share_sms, "短信"))
        mFileShareChannelAdapter.addItem(ShareChannel(CHANNEL_LINK, R.drawable.file_share_url, "复制链接"))
        mFileShareChannelAdapter.addItem(ShareChannel(CHANNEL_MORE, R.drawable.ic_menu_more, "更多"))

        mFileShareChannelAdapter.notifyDataSetChanged()

        contentView.findViewById<View>(R.id.btnCancel).setOnClickListener {
            dismiss(true)
        }
    }

    /**
     * Calls super first and then slides the panel down by its own height. It relies on contentView
     * having been set in onViewCreated.
     */
    override fun dismiss(runAnimation: Boolean) {
        super.dismiss(runAnimation)
        val layoutChild = contentView.findViewById<View>(R.id.layout)
        layoutChild.animate()
            .translationY(layoutChild.height.toFloat())
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()
    }

    /**
     * Returns at once if the chosen option is already flagged "1", so tapping the active option
     * sends no request. Otherwise, on success exactly the chosen id gets "1" and every other
     * option gets "0". For example, flags 1,0,0 and a tap on rb2 give 0,1,0. On failure the radio
     * goes back to the option that is still flagged.
     */
    private fun updateExpireDate(expireDate: String) {
        val expireList = mShareItem.itemList
        for (item in expireList) {
            if (expireDate == item.id && "1" == item.flag) {
                return
            }
        }

        // The loading indicator stays until one of the two callbacks dismisses it.
        CurrentDialog.showLoading(context)
        val email = AccountManager.getInstance().email
        val id = AccountManager.getInstance().userId
        ShareApi.getInstance().setExpire(object : ResultCallback<ExpireInfo> {
            override fun onSuccess(model: ExpireInfo) {
                CurrentDialog.dismissCurrent()
                for (item in mShareItem.itemList) {
                    if (expireDate == item.id) {
                        item.flag = "1"
                    } else {
                        item.flag = "0"
                    }
                }
                if (!TextUtils.isEmpty(model.renewTips)) {
                    ToastUtils.showText(context, model.renewTips)
                }
            }

            override fun onFailure(code: Int, msg: String): Boolean {
                CurrentDialog.dismissCurrent()
                checkExpireRadio(mShareItem)
                return false
            }
        }, email, id, mShareItem.thumbnail, expireDate)
    }

    /**
     * The WeChat and timeline branches dismiss the dialog at once, while the icon load they start
     * finishes later through its listener. The other branches act synchronously.
     */
    private fun onChannelSelected(channel: ShareChannel) {
        when (channel.type) {
            0 -> {
                shareToWechat()
                dismiss(true)
                Analytics.trackEvent(
                    context,
                    "share_to_wx"
                )
            }

            CHANNEL_TIMELINE -> {
                shareToTimeline()
                dismiss(true)
                Analytics.trackEvent(
                    context,
                    "share_to_timeline"
                )
            }

            CHANNEL_SMS -> {
                IntentShare.sendSms(context, shareMessage)
                dismiss(true)
                Analytics.trackEvent(context, "share_to_sms")
            }

            CHANNEL_LINK -> {
                // The clipboard gets the author field followed by the code suffix. For example,
                // with cover "ab12" it gets author + " 提取码：ab12", and with an empty cover it gets
                // just the author.
                val pwdSuffix = if (!TextUtils.isEmpty(mShareItem.cover)) " 提取码：" + mShareItem.cover else ""
                IntentShare.copyToClipboard(context, mShareItem.author + pwdSuffix)
                ToastUtils.showWarningText(context, "复制成功")
                dismiss(true)
                Analytics.trackEvent(context, "share_to_link")
            }

            CHANNEL_MORE -> {
                IntentShare.shareTextWithChooserDefault(context, shareMessage)
                dismiss(true)
                Analytics.trackEvent(context, "share_to_sms")
            }
        }
    }

    /**
     * sw is the switch's new state and is sent as "1" for on or "0" for off. The server replies
     * with the resulting password, and an empty password means the code is turned off. On failure
     * the switch is flipped back to its old state without firing this listener again, so no second
     * request follows.
     */
    private val checkedListener = CompoundButton.OnCheckedChangeListener { _, sw ->
        CurrentDialog.showLoading(context)
        ShareApi.getInstance().setPassword(object : ResultCallback<PasswordInfo> {
            override fun onSuccess(setPwdModel: PasswordInfo) {
                CurrentDialog.dismissCurrent()
                if (TextUtils.isEmpty(setPwdModel.password)) {
                    mTvUrlCode.setText(R.string.share_code_tips)
                    mTvUrlCode.setTextColor(context.resources.getColor(R.color.share_code_tips))
                    // Keeping cover in sync matters because the link-copy branch and
                    // buildShareText both read it.
                    mShareItem.cover = ""
                } else {
                    mTvUrlCode.text = setPwdModel.password
                    mTvUrlCode.setTextColor(context.resources.getColor(R.color.text_gray))
                    mShareItem.cover = setPwdModel.password
                }
                // The share texts include the code suffix, so they must be rebuilt once cover
                // changes.
                buildShareText()
            }

            override fun onFailure(code: Int, msg: String): Boolean {
                if (sw) {
                    mSwitchButton.setCheckedImmediatelyNoEvent(false)
                } else {
                    mSwitchButton.setCheckedImmediatelyNoEvent(true)
                }
                CurrentDialog.dismissCurrent()
                return false
            }
        }, AccountManager.getInstance().email, AccountManager.getInstance().userId, mShareItem.thumbnail, if (sw) "1" else "0")
    }

    private var shareInfo: FileIconLoader.IconRequest? = null
    /**
     * Built lazily once and then reused, so the chat and timeline shares both use the same request
     * object.
     */
    private fun getShareInfo(): FileIconLoader.IconRequest? {
        if (shareInfo == null) shareInfo =
            FileIconLoader.IconRequest(mShareItem.name, mShareItem.desc, mShareItem.summary)
        return shareInfo
    }

    private fun showNetworkError() {
        ToastUtils.showErrorText(context, "网络异常")
    }

    /**
     * Shows loading while the file icon loads. On success it compresses the bitmap and posts a
     * webpage to the timeline; on failure it shows the network-error toast.
     */
    private fun shareToTimeline() {
        CurrentDialog.showLoading(context)
        FileIconLoader.loadFileIcon(
            getShareInfo(),
            context,
            object : FileIconLoader.IconListener {
                override fun onFailure() {
                    CurrentDialog.dismissCurrent()
                    showNetworkError()
                }

                override fun onLoaded(bitmap: Bitmap) {
                    CurrentDialog.dismissCurrent()
                    WeChatShare(context).shareWebpageToTimeline(
                        mShareItem.author,
                        shareDescription,
                        mShareItem.name,
                        BitmapUtils.compress(bitmap, -1)
                    )
                }
            })
    }

    /**
     * Same flow as shareToTimeline, but it posts to a chat session instead.
     */
    private fun shareToWechat() {
        CurrentDialog.showLoading(context)
        FileIconLoader.loadFileIcon(
            getShareInfo(),
            context,
            object : FileIconLoader.IconListener {
                override fun onFailure() {
                    CurrentDialog.dismissCurrent()
                    showNetworkError()
                }

                override fun onLoaded(bitmap: Bitmap) {
                    CurrentDialog.dismissCurrent()
                    WeChatShare(context).shareWebpageToSession(
                        mShareItem.author,
                        shareDescription,
                        mShareItem.name,
                        BitmapUtils.compress(bitmap, -1)
                    )
                }
            })
    }

    /**
     * The first of the three options flagged "1" wins. If none is flagged, the group's checked
     * button is left unchanged. The size check matches the branch in onViewCreated that binds the
     * radio buttons.
     */
    private fun checkExpireRadio(info: ShareInfo) {
        val list = info.itemList
        if (list != null && list.size >= 3) {
            if ("1" == list[0].flag) {
                expireRadioGroup!!.check(R.id.rb1)
            } else if ("1" == list[1].flag) {
                expireRadioGroup!!.check(R.id.rb2)
            } else if ("1" == list[2].flag) {
                expireRadioGroup!!.check(R.id.rb3)
            }
        }
    }

    /**
     * The suffix is empty when there is no code. For example, an empty cover yields a description
     * made of the fixed text followed by nothing.
     */
    private fun buildShareText() {
        val pwdSuffix = if (!TextUtils.isEmpty(mShareItem.cover)) " 提取码：" + mShareItem.cover else ""
        shareMessage = "Hi, 我用示例网盘给你分享了\"" + mShareItem.name + "\"," + pwdSuffix + "  点此链接查看吧" + mShareItem.author
        shareDescription = "我用示例网盘给你分享了文件  " + pwdSuffix
    }

    /**
     * Inflates the layout without attaching it and sets up the sheet's behaviour: peek height 0,
     * hideable, and starting expanded. onSlide forwards the slide offset to setAnimationFraction.
     */
    override fun createContentView(parentView: ViewGroup): View {
        val rootView =
            LayoutInflater.from(parentView.context).inflate(
                R.layout.file_share_dialog,
                parentView,
                false
            )
        val nestedScrollView = rootView.findViewById<View>(R.id.nestedScrollView)
        val lp = nestedScrollView.layoutParams
        val behavior = (lp as CoordinatorLayout.LayoutParams).behavior
        if (behavior is BottomSheetBehavior<*>) {
            behavior.setPeekHeight(0)
            behavior.setHideable(true)
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
            behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    setAnimationFraction(slideOffset)
                }

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // The sheet has no peek height, so collapsing or hiding it means it was swiped away
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) {
                        dismiss()
                    }
                }
            })
        }
        return rootView
    }


    /**
     * Type 0 (the WeChat chat share) is used as a literal and has no constant here.
     */
    companion object {
        private const val CHANNEL_TIMELINE = 1
        private const val CHANNEL_SMS = 2
        private const val CHANNEL_LINK = 3
        private const val CHANNEL_MORE = 4

    }
}
