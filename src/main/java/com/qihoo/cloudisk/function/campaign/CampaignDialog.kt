/*
 * Shows one campaign entry as a full-width, title-less dialog with its image and an optional close
 * button. Both clicks report through CampaignReporter. A click on the image may dismiss the dialog
 * and then opens the entry's link. A click on close dismisses it and stores the entry through
 * saveLocalImage.
 */
package com.qihoo.cloudisk.function.campaign

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.cloudisk.DisplayUtils
import com.qihoo.cloudisk.R
import com.qihoo.cloudisk.base.UriJumpActivity
import app.campaign.CampaignReporter

class CampaignDialog(private val activity: Activity, private val config: CampaignConfigItem) : androidx.appcompat.app.AppCompatDialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.stub_ad_image_big)

        val window = window
        // The transparent window background leaves only the layout's own drawing visible around
        // the image.
        window?.setBackgroundDrawable(ColorDrawable(activity.resources.getColor(R.color.transparent)))

        val windowBackground = findViewById<View>(R.id.dialog_root)
        val screenWidth = DisplayUtils.getScreenWidth(activity)
        windowBackground?.layoutParams?.width = screenWidth
        val close = findViewById<ImageView>(R.id.iv_ad_close)!!
        val adImage = findViewById<ImageView>(R.id.iv_ad_image)!!

        // Both Glide caches are skipped, so the image is read again from localImage each time the
        // dialog is shown.
        Glide.with(activity).load(config.localImage).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(adImage)
        adImage.setOnClickListener(View.OnClickListener {
            CampaignReporter.instance.report(CampaignReporter.ReportAction.ACTION_CLICK_IMAGE, config)
            // Only the value 1 dismisses; with any other value the dialog stays open behind the
            // opened link.
            if (config.disappearOnClick == 1) {
                dismiss()
            }
            UriJumpActivity.startUri(activity, config.linkUrl)
        })

        // The close button is shown only when showClose is exactly 1.
        close.visibility = if (config.showClose == 1) View.VISIBLE else View.GONE
        close.setOnClickListener {
            CampaignReporter.instance.report(CampaignReporter.ReportAction.ACTION_CLICK_CLOSE, config)
            dismiss()
            CampaignConfigItem.saveLocalImage(config)
        }
    }
}
