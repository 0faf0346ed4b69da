package app.rx.ext;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public final class SubscriptionExtKt {
	/**
	 * Adds the subscription to subs and returns it.
	 */
	public static final Subscription addTo(Subscription subscription,
			CompositeSubscription subs) {
		// Returning the same subscription lets the call end a subscribe chain.
		subs.add(subscription);
		return subscription;
	}
}
