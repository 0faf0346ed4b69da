/*
 * Registers the subscription with the given composite, then returns the same subscription so calls
 * can be chained.
 */
package com.qihoo.cloudisk.utils.extensions

import rx.Subscription
import rx.subscriptions.CompositeSubscription

fun Subscription.addTo(subs: CompositeSubscription): Subscription {
    subs.add(this)
    return this
}
