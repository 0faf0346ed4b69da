/*
 * Shows a page with a QR code and lets the user save it and open the WeChat scanner. onCreate
 * wires the views and starts loadQrCode. loadQrCode asks WeChatAccountApi for an image URL, and
 * Glide then loads that URL into the QR views; both a failed request and a failed image load
 * switch to retry views and disable saving. Saving first checks storage permission, then draws
 * layoutSaveTarget to a JPEG file. Only after a successful save does the page finish and open the
 * scanner. The pending request is held in subscriptions until onDestroy.
 */
package com.qihoo.cloudisk.function.wechar_follow

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import androidx.core.content.PermissionChecker
import androidx.core.widget.ContentLoadingProgressBar
import android.graphics.drawable.Drawable
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.qihoo.cloudisk.R
import com.qihoo.cloudisk.base.BaseActivity
import app.permission.PermissionHelper
import app.wechat.QrUrlData
import app.wechat.WeChatAccountApi
import app.cloud.client.feature.account.AccountManager
import app.common.dialog.MediaFiles
import com.qihoo.cloudisk.sdk.core.util.ToastUtils
import com.qihoo.cloudisk.share.WxShareHelper
import com.qihoo.cloudisk.utils.StatHelper
import com.qihoo.cloudisk.utils.extensions.addTo
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import rx.functions.Action1
import rx.subscriptions.CompositeSubscription

class WeChatFollowGuideActivity : BaseActivity() {
    private val subscriptions = CompositeSubscription()
    /**
     * These lazy lookups resolve on first access, which must come after setContentView in
     * onCreate.
     */
    private val loading_progressbar by lazy { findViewById<ContentLoadingProgressBar>(R.id.loading_progressbar) }
    private val btnSave by lazy { findViewById<Button>(R.id.btnSave) }
    private val tvName by lazy { findViewById<TextView>(R.id.tvName) }
    private val ivQRCode2 by lazy { findViewById<ImageView>(R.id.ivQRCode2) }
    private val layoutSaveTarget by lazy { findViewById<View>(R.id.layoutSaveTarget) }


    companion object {
        /**
         * A process-wide static that is not persisted: start sets it to true, and it stays true
         * until the process ends or setGuideShown(false) is called.
         */
        private var guideShown = false //标记是否已经引导过

        @JvmStatic
        fun setGuideShown(guideShown: Boolean) {
            this.guideShown = guideShown
        }

        @JvmStatic
        fun isGuideShown(): Boolean {
            return guideShown
        }

        @JvmStatic
        fun start(context: Activity) {
            val intent = Intent(context, WeChatFollowGuideActivity::class.java)
            context.startActivity(intent)
            // Set as soon as the launch is requested, not when the page appears.
            setGuideShown(true)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wechat_follow_guide)
        val titleBar = findViewById<TitleBarLayout>(R.id.title_bar)
        val tv = findViewById<TextView>(R.id.tv_desc)
        // This local shadows the lazy btnSave property, and both look up R.id.btnSave.
        val btnSave = findViewById<Button>(R.id.btnSave)
        val ivError = findViewById<ImageView>(R.id.ivError)
        val tvError = findViewById<View>(R.id.tvError)
        val tvRetrieve = findViewById<View>(R.id.tvRetrieve)
        titleBar.setTitle("绑定微信公众号")
        val ivQRCode = findViewById<ImageView>(R.id.ivQRCode)
        tv.text = Html.fromHtml(resources.getString(R.string.desc_wechat_open_bind))
        btnSave.setOnClickListener { v ->
            if (PermissionChecker.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PermissionChecker.PERMISSION_GRANTED) {
                PermissionHelper().checkAndRequest(this, arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"), "需要开启存储访问权限") { _, grantResults ->
                    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        saveAndOpenScanner(v)
                    }
                }
            } else {
                saveAndOpenScanner(v)
            }

        }

        // Retry shows the progress bar and reissues the same request with the same views.
        tvRetrieve.setOnClickListener {
            loading_progressbar.show()
            loadQrCode(ivError, tvError, tvRetrieve, ivQRCode)
        }

        loading_progressbar.show()
        loadQrCode(ivError, tvError, tvRetrieve, ivQRCode)
        val user = AccountManager.getInstance().getSession()
        val name = user?.displayName
        tvName.text = "Hi，" + name

        StatHelper.recordEvent(this, "follow_guide_page_show")
    }

    private fun loadQrCode(ivError: ImageView,
                           tvError: View,
                           tvRetrieve: View,
                           ivQRCode: ImageView) {
        val accountManager = AccountManager.getInstance()
        // qid is taken from the email and eid from the userId, as they stand.
        val qid = accountManager.email
        val eid = accountManager.userId
        // On success the views switch to the loaded state before the image arrives. Glide then
        // loads the URL into ivQRCode, and the listener copies the same drawable into ivQRCode2.
        val wechatQRCode = WeChatAccountApi.INSTANCE.getQrUrl(qid, eid).subscribe(Action1<QrUrlData> {
            btnSave.isEnabled = true
            ivError.visibility = View.GONE
            tvError.visibility = View.GONE
            tvRetrieve.visibility = View.GONE
            ivQRCode.visibility = View.VISIBLE
            loading_progressbar.visibility = View.VISIBLE
            Glide.with(this@WeChatFollowGuideActivity)
                    .load(it.url).listener(
                    object : RequestListener<Drawable> {
                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            loading_progressbar.hide()
                            ivQRCode2.setImageDrawable(resource)
                            return false
                        }

                        // Returning false keeps Glide's default failure handling. The retry views
                        // are shown and saving is disabled.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            ivError.visibility = View.VISIBLE
                            tvError.visibility = View.VISIBLE
                            tvRetrieve.visibility = View.VISIBLE
                            ivQRCode.visibility = View.GONE
                            loading_progressbar.visibility = View.GONE
                            btnSave.isEnabled = false
                            return false
                        }
                    }
            ).into(ivQRCode)
        }, Action1<Throwable> { throwable ->
            throwable.printStackTrace()
            // This network-error path sets the same views as onLoadFailed, so the user gets one
            // retry state for both kinds of failure.
            ivError.visibility = View.VISIBLE
            tvError.visibility = View.VISIBLE
            tvRetrieve.visibility = View.VISIBLE
            ivQRCode.visibility = View.GONE
            loading_progressbar.visibility = View.GONE
            btnSave.isEnabled = false
        })
        // Kept in subscriptions so that the clear in onDestroy ends the request.
        wechatQRCode.addTo(subscriptions)

    }


    /**
     * The capture happens before finish(), while the layout is still on screen. The WeChat scanner
     * opens afterwards, and only once the picture is saved.
     */
    private fun saveAndOpenScanner(v: View) {
        if (saveScreenshot()) {
            ToastUtils.showErrorToast(v.context, "保存成功")
            finish()
            WxShareHelper(this).openWxScanner()
        } else {
            ToastUtils.showErrorToast(v.context, "保存失败")
        }
    }

    /**
     * Renders layoutSaveTarget to a JPEG at quality 95. Any failure is logged and gives false.
     */
    private fun saveScreenshot(): Boolean {
        var saved = false
        val viewConf = layoutSaveTarget
        // The view must already be laid out, because captureView sizes the bitmap from its current
        // width and height.
        val bgBitmap = captureView(viewConf)
        var out: OutputStream? = null
        try {
            var time = System.currentTimeMillis().toString()
            // Keeps the last six digits of the millisecond clock, e.g. 1700000123456 becomes
            // "123456". Names therefore repeat every 1,000,000 ms (about 16.7 minutes), and
            // FileOutputStream truncates an existing file of that name.
            time = time.takeLast(6)
            val file = File("/sdcard/示例网盘公众号二维码$time.jpg")
            if (!file.exists()) {
                file.createNewFile()
            }
            out = FileOutputStream(file)
            // The result comes from compress's return value. The media scan below runs whether or
            // not compress succeeded.
            saved = bgBitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)
            MediaFiles.broadcastMediaScan(this, file.absolutePath)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                out?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return saved
    }

    private fun captureView(v: View): Bitmap {
        val wantedWidth = v.width
        val wantedHeight = v.height
        // Bitmap.createBitmap throws if width or height is 0. RGB_565 has no alpha and uses 2
        // bytes per pixel, so 1080×1500 needs about 3.2 MB.
        val returnedBitmap = Bitmap.createBitmap(wantedWidth,
                wantedHeight,
                Bitmap.Config.RGB_565)
        val canvas = Canvas(returnedBitmap)
        // Draws the view's current content into the bitmap without changing what is on screen.
        v.draw(canvas)
        return returnedBitmap
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing unsubscribes any pending QR request, so its callbacks do not run against this
        // destroyed page.
        subscriptions.clear()
    }
}
