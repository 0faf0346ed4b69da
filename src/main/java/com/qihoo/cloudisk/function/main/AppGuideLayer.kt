/*
 * Shows a one-time overlay of guide images over the main activity, placing the first image onto
 * the file view's page button. show() checks a preference flag and a stored version value from
 * SharedPrefs, then records the flag. setupView positions layer1 from the button's screen
 * coordinates. It hides layer2 and layer3 when the current user's detail reports showFileShare()
 * as false. If the button is absent or any step throws, the popup dismisses itself with
 * dismiss(false).
 */
package com.qihoo.cloudisk.function.main

import android.app.Activity
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.qihoo.cloudisk.R
import app.account.AccountManager
import weltatro.account.model.UserDetail
import app.backup.SharedPrefs
import com.qihoo.cloudisk.utils.OverlayPopup

class AppGuideLayer(private val activity: Activity) : OverlayPopup(activity) {

    override fun createContentView(parentView: ViewGroup): View {
        return LayoutInflater.from(parentView.context).inflate(R.layout.app_guide_layer, parentView, false)
    }

    override fun setupView(contentView: View) {
        try {
            val layer1: ImageView = contentView.findViewById(R.id.layer1)
            val layer2: ImageView = contentView.findViewById(R.id.layer2)
            val layer3: ImageView = contentView.findViewById(R.id.layer3)
            val layer4: ImageView = contentView.findViewById(R.id.layer4)

            val fileViewRoot = activity.findViewById<View>(R.id.file_view)
            val btnShowPage = fileViewRoot.findViewById<View>(R.id.show_more_page)
            // getLocationOnScreen fills this with x then y. These become layer1's left and top
            // margins, and layer1 also takes the button's width and height.
            val positions = IntArray(2)
            if (btnShowPage != null) {
                btnShowPage.getLocationOnScreen(positions)
                val lp = layer1.layoutParams as ViewGroup.MarginLayoutParams
                lp.leftMargin = positions[0]
                lp.topMargin = positions[1]
                lp.width = btnShowPage.width
                lp.height = btnShowPage.height
                layer1.layoutParams = lp
                // Any link in this chain may be null, and a null at any step leaves layer2 and
                // layer3 visible.
                val accountManager = AccountManager.getInstance()
                accountManager?.let {
                    val user = it.getCurrentUser()
                    user?.let {
                        val detailV2: UserDetail? = it.getUserDetail()
                        detailV2?.let {
                            if (!it.showFileShare()) {
                                layer2.visibility = View.GONE
                                layer3.visibility = View.GONE
                            }
                        }
                    }
                }
            } else {
                dismiss(false)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            dismiss(false)
        }
    }

    override fun show() {
        val preference = PreferenceManager.getDefaultSharedPreferences(activity)
        val appVer = SharedPrefs.getInt("app_ver", 0)
        // Shows only when the flag is unset and the stored version lies strictly between 0 and
        // 3000, so the default 0 returned for a missing value is excluded.
        if (!preference.getBoolean("guide_shown_3.0", false)
                && appVer < 3000 && appVer > 0) {
            super.show()
            preference.edit().putBoolean("guide_shown_3.0", true).apply()
            preference.edit().putInt("app_ver", 3103).apply()
        }
    }
}
