/*
 * Wraps a Kotlin lambda as an RxJava Action1, forwarding each value.
 */
package com.qihoo.cloudisk.function.invite.withdraw

import rx.functions.Action1

class FunctionAction<T>(private val onCall: (value: T) -> Void) : Action1<T> {

    override fun call(value: T) {
        onCall(value)
    }
}
