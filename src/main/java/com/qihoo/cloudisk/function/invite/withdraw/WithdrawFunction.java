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
    private final WithdrawActivity activity;

    @Override
    public Unit invoke(String account, String realName, Integer amount) {
        // The int argument arrives boxed and is unboxed before the call, so a null there would
        // throw.
        invokeWithdraw(account, realName, amount.intValue());
        return Unit.INSTANCE;
    }

    public final void invokeWithdraw(String account, String realName, int amount) {
        Intrinsics.checkNotNullParameter(account, "p0");
        Intrinsics.checkNotNullParameter(realName, "p1");
        this.activity.withdraw(account, realName, amount);
    }

    public WithdrawFunction(WithdrawActivity activity) {
        this.activity = activity;
    }
}
