/*
 * Input dialog that collects a withdrawal account and real name. Confirm passes both texts to
 * submitListener after dismissing, but only when neither field is empty. Otherwise it shows a
 * toast naming the first blank field.
 */
package app.wallet.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialog;

import com.qihoo.cloudisk.R;

import app.common.dialog.ToastUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class WithdrawInputDialog extends AppCompatDialog {

    private final Function2<String, String, Unit> submitListener;

    public WithdrawInputDialog(Context ctx,
                               Function2<? super String, ? super String, Unit> listener) {
        super(ctx);
        this.submitListener = (Function2<String, String, Unit>) listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_withdraw_input);
        setCanceledOnTouchOutside(true);
        View accountView = this.findViewById(R.id.et_input_account);
        // Throws if the layout lacks this field. Both inputs are required, while the confirm
        // button is optional.
        Intrinsics.checkNotNull(accountView);
        final EditText etAccount = (EditText) accountView;

        View nameView = this.findViewById(R.id.et_input_name);
        Intrinsics.checkNotNull(nameView);
        final EditText etRealName = (EditText) nameView;

        Button btnConfirm = (Button) this.findViewById(R.id.btn_confirm);
        if (btnConfirm != null) {
            btnConfirm.setOnClickListener((View v) -> {
                onConfirmClick(etAccount, etRealName, this, v);
            });
        }
    }

    private final void onConfirmClick(EditText etAccount, EditText etRealName,
                                      WithdrawInputDialog dialog, View clickedView) {
        // TextUtils.isEmpty checks length only, so whitespace-only input passes.
        if (!TextUtils.isEmpty(etAccount.getText()) && !TextUtils.isEmpty(etRealName.getText())) {
            dialog.dismiss();
            dialog.submitListener.invoke(etAccount.getText().toString(), etRealName.getText().toString());
        } else {
            // Only one toast is shown. With both fields blank, the account message wins and the
            // name message is not shown.
            if (etAccount.getText().length() == 0) {
                ToastUtils.showWithType(dialog.getContext(),
                        dialog.getContext().getString(R.string.account_blank_message), 3);
            } else {
                if (etRealName.getText().length() == 0) {
                    ToastUtils.showWithType(dialog.getContext(),
                            dialog.getContext().getString(R.string.name_blank_message), 3);
                }
            }
        }
    }
}
