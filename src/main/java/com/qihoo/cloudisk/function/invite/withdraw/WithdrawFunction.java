package com.qihoo.cloudisk.function.invite.withdraw;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

/**
 * Function reference to WithdrawActivity.withdraw with three arguments. The receiver is the
 * activity passed to the constructor.
 */
public final class WithdrawFunction implements Function3<String, String, Integer, Unit> {
    /**
     * The bound activity. (Java cannot extend kotlin's FunctionReferenceImpl and implement
     * Function3<..., Unit> at once, so the reference keeps its receiver itself.)
     */
    private final Object receiver;

    @Override
    public Unit invoke(String p0, String p1, Integer p2) {
        // The int argument arrives boxed and is unboxed before the call, so a null there would
        // throw.
        invokeWithdraw(p0, p1, ((Number) p2).intValue());
        return Unit.INSTANCE;
    }

    public final void invokeWithdraw(String p0, String p1, int p2) {
        Intrinsics.checkNotNullParameter(p0, "p0");
        Intrinsics.checkNotNullParameter(p1, "p1");
        ((WithdrawActivity) this.receiver).withdraw(p0, p1, p2);
    }

    public WithdrawFunction(WithdrawActivity activity) {
        this.receiver = activity;
    }
}
