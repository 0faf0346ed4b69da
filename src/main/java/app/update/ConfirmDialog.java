package app.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.qihoo.cloudisk.widget.dialog.DialogFactory;

/**
 * Two-button confirmation shown as soon as it is created (the factory shows it); the listener
 * hears which button was pressed.
 */
public class ConfirmDialog {

    public interface Listener {
        void onConfirm();

        void onCancel();
    }

    public final Dialog dialog;

    public ConfirmDialog(Context context, int titleRes, int messageRes, final Listener listener) {
        dialog = DialogFactory.createConfirmDialog(context, context.getString(titleRes), context.getString(messageRes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onConfirm();
                    }
                });
    }
}
