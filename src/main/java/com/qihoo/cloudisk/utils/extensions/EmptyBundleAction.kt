/*
 * A single shared function object that accepts any Bundle and does nothing with it.
 */
package com.qihoo.cloudisk.utils.extensions

import android.os.Bundle

internal object EmptyBundleAction : ((Bundle) -> Unit) {
    override fun invoke(bundle: Bundle) {
        /* no-op */
    }
}
