/*
 * Supplies a list footer showing rules text capped at six lines, with an expand button that
 * appears only while that capped text is cut off. The loading, completion and error callbacks do
 * nothing. The view is inflated lazily on the first footer request or hide call.
 */
package com.qihoo.cloudisk.function.invite.withdraw

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.qihoo.cloudisk.R
import com.qihoo.cloudisk.widget.recycler.LoadMoreView
import kotlin.math.min

class InviteExplanationPanel(context: Context) : LoadMoreView {

    private val maxLines = 6

    override fun showLoading() {
    }

    override fun getLoading(): Boolean {
        return false
    }

    override fun showComplete() {
    }

    override fun showError() {
    }

    private val rootView by lazy {
        val view = LayoutInflater.from(context).inflate(
                R.layout.layout_invite_explanation, null)
        val btnExpand: View = view.findViewById(R.id.btn_expand)
        val tvRules: TextView = view.findViewById(R.id.tvRules)
        tvRules.maxLines = maxLines

        btnExpand.setOnClickListener {
            tvRules.visibility = View.VISIBLE
            btnExpand.visibility = View.GONE
            tvRules.maxHeight = Int.MAX_VALUE
        }

        // Show the expand button only while the last visible line is ellipsized
        tvRules.viewTreeObserver.addOnPreDrawListener {
            // Clamps to the last line actually shown: for example, 10 laid-out lines with maxLines
            // 6 checks index 5, and an ellipsis count above zero there means the text was
            // truncated.
            val lines = min(tvRules.lineCount, maxLines)
            val offset = tvRules.layout.getEllipsisCount(lines - 1)
            if (offset > 0) {
                btnExpand.visibility = View.VISIBLE
            } else {
                btnExpand.visibility = View.GONE
            }
            // Returning true lets the current draw proceed.
            true
        }
        view
    }

    override fun getFooterView(): View {
        return rootView
    }

    override fun hide() {
        rootView.visibility = View.INVISIBLE
    }
}
