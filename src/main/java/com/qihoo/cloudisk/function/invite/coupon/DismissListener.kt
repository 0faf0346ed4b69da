/*
 * A single shared click listener that dismisses whichever dialog it is attached to, whichever
 * button was pressed.
 */
package com.qihoo.cloudisk.function.invite.coupon

import android.content.DialogInterface

internal object DismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
