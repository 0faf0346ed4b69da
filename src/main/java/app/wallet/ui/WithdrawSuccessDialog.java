/*
 * Dialog showing a message with a confirm button that dismisses it; tapping outside also dismisses
 * it.
 */
package app.wallet.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.qihoo.cloudisk.R;

public final class WithdrawSuccessDialog extends AppCompatDialog {

    private final String message;

    public WithdrawSuccessDialog(Context ctx, String message) {
        super(ctx);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_withdraw_success);
        setCanceledOnTouchOutside(true);
        TextView tvSuccessMessage = (TextView) findViewById(R.id.tv_success_message);
        // A layout without this view leaves the message unshown instead of throwing.
        if (tvSuccessMessage != null) {
            tvSuccessMessage.setText(message);
        }

        View btnConfirm = findViewById(R.id.btn_confirm);
        if (btnConfirm != null) {
            btnConfirm.setOnClickListener(this::onConfirmClick);
        }
    }

    private void onConfirmClick(View clickedView) {
        this.dismiss();
    }
}
