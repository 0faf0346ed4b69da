/*
 * Full-screen dialog with a translucent background. It shows an invite reward message with the
 * given amount inserted into an HTML-formatted string resource. The confirm button runs the
 * caller's listener, and the close button dismisses the dialog.
 */
package app.wallet.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.qihoo.cloudisk.R;

public final class InviteShineDialog extends Dialog {

    private final String amount;

    /**
     * Attached as-is. The dialog does not dismiss itself on confirm, so the listener must do that
     * if wanted.
     */
    private final View.OnClickListener confirmClickListener;

    public InviteShineDialog(Context ctx, String amount,
                             View.OnClickListener confirmClickListener) {
        super(ctx);
        this.amount = amount;
        this.confirmClickListener = confirmClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_invite_shine);
        Window window = this.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            // Clearing the dim flag leaves only the translucent background color behind the
            // content instead of the system dim.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setBackgroundDrawable(new ColorDrawable(window.getContext().getResources().getColor(R.color.translucent)));
            // setStatusBarColor exists from API 21 and takes effect only with
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(window.getContext().getResources().getColor(R.color.colorPrimary));
            }
        }

        TextView tvMessage = (TextView) findViewById(R.id.tv_message);
        // amount fills the string's format argument, and Html.fromHtml then renders any markup in
        // the result.
        String message = this.getContext().getResources().getString(R.string.invite_and_get_20_yuan2, amount);
        tvMessage.setText(Html.fromHtml(message));
        this.findViewById(R.id.btn_confirm).setOnClickListener(confirmClickListener);
        this.findViewById(R.id.btn_close).setOnClickListener((View v) -> {
            onCloseClick(this, v);
        });
    }

    private final void onCloseClick(InviteShineDialog dialog, View v) {
        dialog.dismiss();
    }
}
