/*
 * Shows the permission explanation layout as a dialog in the transparent style, closed by its
 * close button or by back, but not by touching outside it. show builds the dialog, applies the
 * scale style from DialogFactory, then displays it.
 */
package com.qihoo.cloudisk.permission;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.widget.dialog.DialogFactory;

public class PermissionExplainDialog extends Dialog {

    public PermissionExplainDialog(Context context) {
        this(context, R.style.transparent_dialog);
    }

    public PermissionExplainDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.permission_explain_dialog);
        findViewById(R.id.permission_explain_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Applies the scale style before show so it is set by the time the dialog appears.
     */
    public static void show(Context context) {
        PermissionExplainDialog dialog = new PermissionExplainDialog(context);
        DialogFactory.applyScaleStyle(dialog);
        dialog.show();
    }
}
