/*
 * Backs the withdraw screen's integer balance. WithdrawActivity reads and writes it through
 * getBalance and setBalance, and each write runs afterChange, which pushes the new value into the
 * activity's balance text view. The starting value is stored by the superclass without calling
 * afterChange, so constructing the activity needs no view.
 */
package com.qihoo.cloudisk.function.invite.withdraw;

import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.properties.ObservableProperty;
import kotlin.reflect.KProperty;

import java.util.Arrays;

/**
 * Shows the balance, held in cents, as a two-decimal amount whenever it changes.
 */
public final class BalanceProperty extends ObservableProperty<Object> {
    public final WithdrawActivity activity;

    public BalanceProperty(Object initialValue, Object superInitialValue, WithdrawActivity activity) {
        super(superInitialValue);
        this.activity = activity;
    }

    @Override
    public void afterChange(KProperty<?> property, Object oldValue, Object newValue) {
        Intrinsics.checkNotNullParameter(property, "property");
        // The new value must be a Number; the activity only ever stores Integers here.
        int i = ((Number) newValue).intValue();
        ((Number) oldValue).intValue();
        // tvBalance is assigned in initViews, so a setBalance before that point ends in the
        // exception below instead of updating text.
        TextView balanceView = this.activity.tvBalance;
        if (balanceView != null) {
            // Cents become units by dividing by 100. For example, 1234 is shown as 12.34 and 5 as
            // 0.05. String.format uses the default locale, so the decimal separator follows it.
            Object[] objArr = new Object[]{Double.valueOf((((double) i) * 1.0d) / 100.0d)};
            String format = String.format("%.2f", Arrays.copyOf(objArr, objArr.length));
            Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
            balanceView.setText(format);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("tvBalance");
        throw null;
    }
}
