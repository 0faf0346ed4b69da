/*
 * Confirmation dialog for a withdrawal. It shows the account and real name. Confirm dismisses the
 * dialog and hands account, name and amount to the callback. Any of the three views may be missing
 * from the layout and is then skipped.
 */
package app.wallet.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.qihoo.cloudisk.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class WithdrawConfirmDialog extends AppCompatDialog {

    private final String account;

    private final String realName;

    private final int amount;

    private final Function3<String, String, Integer, Unit> onConfirmCallback;

    /**
     * amount is never displayed, only carried through to the callback.
     */
    public WithdrawConfirmDialog(Context ctx, String account,
                                 String realName, int amount,
                                 Function3<? super String, ? super String, ? super Integer, Unit>
                                 callback) {
        super(ctx);
        this.account = account;
        this.realName = realName;
        this.amount = amount;
        // The wildcard function type is narrowed by an unchecked cast. It is only ever invoked
        // with a String, a String and an Integer.
        this.onConfirmCallback = (Function3<String, String, Integer, Unit>) callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_withdraw_confirm);
        // Tapping outside cancels the dialog without calling the callback.
        setCanceledOnTouchOutside(true);
        TextView tvAccount = (TextView) this.findViewById(R.id.tvAccount);
        if (tvAccount != null) {
            tvAccount.setText(this.account);
        }

        TextView tvRealName = (TextView) this.findViewById(R.id.tvRealName);
        if (tvRealName != null) {
            tvRealName.setText(this.realName);
        }

        Button btnConfirm = (Button) this.findViewById(R.id.btn_confirm);
        if (btnConfirm != null) {
            btnConfirm.setOnClickListener(this::onConfirmClick);
        }
    }

    private final void onConfirmClick(View clickedView) {
        this.dismiss();
        // Runs after dismiss, with the values captured at construction rather than anything read
        // from the views.
        this.onConfirmCallback.invoke(account, realName, amount);
    }
}
