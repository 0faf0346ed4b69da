package com.qihoo.cloudisk.utils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Rx helpers shared by the Kotlin-style screens: an error handler that drops the error, for
 * streams whose failure leaves the screen as it was.
 */
public final class KRxUtils {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private final Function1<Throwable, Unit> ignore = new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable throwable) {
                return Unit.INSTANCE;
            }
        };

        public Function1<Throwable, Unit> getIgnore() {
            return ignore;
        }
    }
}
