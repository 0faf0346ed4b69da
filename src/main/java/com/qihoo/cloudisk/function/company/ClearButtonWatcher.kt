/*
 * Text watcher that shows the given clear button while the edited text is non-empty and hides it
 * (GONE) when empty; a null Editable leaves the button unchanged.
 */
package com.qihoo.cloudisk.function.company

import android.text.Editable
import android.text.TextWatcher
import android.view.View

class ClearButtonWatcher(var clearButton: View) :
    TextWatcher {
    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
    override fun afterTextChanged(editable: Editable?) {
        if (editable == null) {
            return
        }
        clearButton.visibility = if (editable.isEmpty()) View.GONE else View.VISIBLE
    }
}
