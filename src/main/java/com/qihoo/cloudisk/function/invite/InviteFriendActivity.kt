/*
 * Shows the user's invitation image and lets it be shared to several destinations. On creation the
 * activity shows a loading dialog and requests the invite data for the current qid and eid. It
 * then downloads the image through Glide on an IO thread and copies it to share.jpg in the app's
 * external files directory. Back on the main thread it displays that copy and binds four share
 * buttons to its path. The subscription is held in a CompositeSubscription that is cleared in
 * onDestroy, which unsubscribes any work still running.
 */
package com.qihoo.cloudisk.function.invite

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.cloudisk.R
import com.qihoo.cloudisk.base.BaseActivity
import com.qihoo.cloudisk.function.account.AccountManager
import app.file.ui.FileUtils2
import com.qihoo.cloudisk.function.invite.api.InviteNetApi
import com.qihoo.cloudisk.share.ShareImage
import com.qihoo.cloudisk.utils.extensions.addTo
import com.qihoo.cloudisk.widget.dialog.LoadingDialogManager
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout
import java.io.File
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class InviteFriendActivity : BaseActivity() {
    private lateinit var ivInvite: ImageView
    private val subscriptions = CompositeSubscription()
    /**
     * qid and eid are read once when the activity is constructed, not on each load.
     */
    private val qid = AccountManager.getInstance().qid
    private val eid = AccountManager.getInstance().eid
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_friend)
        loadInviteQr()
    }

    fun loadInviteQr() {
        val titleBarLayout = findViewById(R.id.title_bar) as TitleBarLayout
        ivInvite = findViewById(R.id.iv_invite) as ImageView

        titleBarLayout.setTitle(R.string.text_invite_friend)
        LoadingDialogManager.showLoading(this)

        // Fetch the invitation image, copy it to share.jpg, then show it and wire up the share targets
        val disposable = InviteNetApi.getInviteQRCode(qid, eid)
            .observeOn(Schedulers.io())
            .map { qrCode ->
                Glide.with(this@InviteFriendActivity)
                    .load(qrCode.invite_pic_url)
                    .c(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .get()
            }
            .map { file ->
                val dest = File(getExternalFilesDir(null), "share.jpg")
                FileUtils2.copyFile(file, dest)
                dest
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ file ->
                LoadingDialogManager.dismissLoading()
                // The copy is loaded with the disk and memory caches skipped, because the same
                // share.jpg path can hold different content between loads.
                Glide.with(this@InviteFriendActivity)
                    .load(file)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .b(R.drawable.invite_qrcode_error)
                    .e()
                    .d()
                    .into(ivInvite)

                // Share listeners are attached only after a successful load, and each one passes
                // the copied file's absolute path.
                findViewById(R.id.tv_wechat).setOnClickListener {
                    ShareImage(this@InviteFriendActivity).share(ShareImage.Dest.WX_SESSION, file.absolutePath)
                }
                findViewById(R.id.tv_wechat_timeline).setOnClickListener {
                    ShareImage(this@InviteFriendActivity).share(ShareImage.Dest.WX_TIMELINE, file.absolutePath)
                }
                findViewById(R.id.tv_qq).setOnClickListener {
                    ShareImage(this@InviteFriendActivity).share(ShareImage.Dest.QQ, file.absolutePath)
                }
                findViewById(R.id.tv_other_app).setOnClickListener {
                    ShareImage(this@InviteFriendActivity).share(ShareImage.Dest.SYSTEM, file.absolutePath)
                }
            }, { it ->
                it?.printStackTrace()
                // Any failure in the chain, whether in the fetch, the download or the copy, ends
                // here: the error drawable is shown and the dialog is dismissed.
                ivInvite.setImageResource(R.drawable.invite_qrcode_error)
                LoadingDialogManager.dismissLoading()
            })
        // Registering the subscription lets onDestroy cancel the pipeline.
        disposable.addTo(subscriptions)
    }

    override fun onDestroy() {
        super.onDestroy()
        subscriptions.clear()
    }

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, InviteFriendActivity::class.java))
        }
    }
}
