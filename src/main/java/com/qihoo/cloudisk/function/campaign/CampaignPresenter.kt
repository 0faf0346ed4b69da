/*
 * Fetches a campaign config for the current account, turns it into one item per promotion and
 * shows each item as a dialog or as a small inline image. The Rx chain moves to the IO thread for
 * splitting, filtering and the blocking image download, then to the main thread to build views.
 * Closing an inline image hands the item to CampaignConfigItem.saveLocalImage, and ItemFilterFunc
 * compares against CampaignConfigItem.loadLocalImage on later loads. Subscriptions are collected
 * so that clear() can cancel an in-flight load.
 */
package com.qihoo.cloudisk.function.campaign

import android.app.Activity
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.cloudisk.R
import com.qihoo.cloudisk.base.UriJumpActivity
import com.qihoo.cloudisk.function.account.AccountManager
import com.qihoo.cloudisk.utils.extensions.addTo
import com.qihoo.cloudisk.utils.log.LogUtil
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import java.io.File

class CampaignPresenter {
    private val TAG = "CampaignPresenter"
    /**
     * Collects each load's subscription; clear() cancels them but leaves the collection usable for
     * a later loadCampaign call.
     */
    private val subscriptions = CompositeSubscription()


    /**
     * Items are delivered one by one, so a config with three entries may open up to three UI
     * elements; an error anywhere in the chain ends it and drops the remaining items.
     */
    fun loadCampaign(activity: Activity, homeFragmentView: View) {
        val qid = AccountManager.getInstance().qid
        val eid = AccountManager.getInstance().eid

        CampaignApi.getConfig(qid, eid)
                // 1. 结果转成item，每个item表示一次推广
                .observeOn(Schedulers.io())
                .flatMap(ConfigToItemsFunc)

                // 2. 根据策略筛选item，如id相同的item，如果用户关闭过
                .filter(ItemFilterFunc)

                // 3. 下载图片
                .doOnNext(ImageDownloadAction(activity))

                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<CampaignConfigItem> { item ->
                    // 1: 对话框展示；2: 页面内小图展示
                    when (item.position) {
                        1 -> showDialog(activity, item)
                        // Any position value other than 1 or 2 is silently ignored.
                        2 ->
                            showInline(homeFragmentView, activity, item)
                    }
                }, Action1<Throwable> { error ->
                    error.printStackTrace()
                    // Errors are only logged; the user sees nothing.
                    LogUtil.logTaggedException(TAG, error)
                })
                .addTo(subscriptions)
    }

    private fun showDialog(activity: Activity, item: CampaignConfigItem) {
        CampaignDialog(activity, item).show()
    }

    private fun showInline(view: View, activity: Activity, item: CampaignConfigItem) {
        // 展开viewStub
        val viewStub = view.findViewById<ViewStub>(R.id.stub_ad_image_layout_small) ?: return
        // Inflating replaces the stub in its parent, so a second position-2 item finds no stub and
        // returns early; only the first inline item is shown.
        val root = viewStub.inflate()

        // 找到views
        val layoutAdImage = root.findViewById<View>(R.id.layout_campaign_small)
        val image = root.findViewById<ImageView>(R.id.iv_ad_image)
        val close = root.findViewById<ImageView>(R.id.iv_ad_close)

        // 填充image
        Glide.with(activity).load(item.localImage)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .into(image)

        // 设置icon点击跳转
        image.setOnClickListener(ImageClickListener(item, layoutAdImage, activity))

        // 设置关闭view
        close.visibility = if (item.showClose == 1) View.VISIBLE else View.GONE

        // 关闭click
        close.setOnClickListener(CloseClickListener(layoutAdImage, item))


    }



    /**
     * Call when the host view goes away so that pending callbacks do not touch views that no
     * longer exist.
     */
    fun clear() {
        subscriptions.clear()
    }

    /**
     * Expands one config into an observable over its data entries; empty data emits nothing and
     * nothing is shown.
     */
    private object ConfigToItemsFunc : Func1<CampaignConfig, Observable<CampaignConfigItem>> {
        override fun call(plist: CampaignConfig) = plist.toItems()

        private fun CampaignConfig.toItems(): Observable<CampaignConfigItem> =
                Observable.from(data)
    }

    /**
     * Keeps an item only when its feqId differs from the value CampaignConfigItem.loadLocalImage
     * returns for it.
     */
    private object ItemFilterFunc : Func1<CampaignConfigItem, Boolean> {
        override fun call(item: CampaignConfigItem): Boolean = item.matches()

        /**
         * 新一轮接口拉来的结果，如果本地有，说明用户关闭过
         */
        private fun CampaignConfigItem.matches(): Boolean {

            // 相同id，已经展示过
            val id = feqId
            val localId = CampaignConfigItem.loadLocalImage(this)
            return id != localId
        }
    }

    /**
     * Runs on the IO thread because get() blocks until Glide has the file; a failed download
     * surfaces as an error in the chain.
     */
    private class ImageDownloadAction(val activity: Activity) : Action1<CampaignConfigItem> {
        override fun call(item: CampaignConfigItem) {
            downloadImage(item)
        }

        private fun downloadImage(item: CampaignConfigItem) {
            // 原始尺寸
            val file = Glide.with(activity).load(item.imageUrl).c(Int.MIN_VALUE, Int.MIN_VALUE).get() as File
            // showInline later loads the image from this path rather than from the URL.
            item.localImage = file.absolutePath
        }
    }

    private class ImageClickListener(val item: CampaignConfigItem, val layout: View, val activity: Activity) : View.OnClickListener {

        override fun onClick(v: View) {

            CampaignReporter.report(CampaignReporter.ReportAction.ACTION_CLICK_IMAGE, item)
            // 是否close after click
            if (item.disappearOnClick == 1) {
                // The layout is hidden before the jump, so it stays hidden when the user returns.
                layout.visibility = View.GONE
            }
            UriJumpActivity.startUri(activity, item.linkUrl)
        }

    }

    private class CloseClickListener(val layout: View, val item: CampaignConfigItem) : View.OnClickListener {


        override fun onClick(v: View?) {
            layout.visibility = View.GONE
            CampaignReporter.report(CampaignReporter.ReportAction.ACTION_CLICK_CLOSE, item)
            // Stored so that a later load with the same feqId is filtered out by ItemFilterFunc.
            CampaignConfigItem.saveLocalImage(item)
        }
    }



}
