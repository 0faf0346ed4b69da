/*
 * Builds the app's dialogs from layouts inflated on each call: bottom sheets with several buttons,
 * confirm, rename and message prompts built on CustomDialog, and progress spinners. Most create
 * methods return a configured dialog without showing it. The show methods build through them or
 * through createInitializedBuilder and then call show. Buttons are wired either through
 * bindButton, which dismisses before calling back, or through CustomDialog's button setters. The
 * applyXStyle helpers give the window full width, a gravity and a window animation.
 */
package app.ui.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.widget.TextWithDrawable;

public class DialogUtils {
	
	
	/**
	 * Holds no state, so this one instance can serve any dialog whose button only needs to close
	 * it.
	 */
	public static final DialogInterface.OnClickListener DISMISS_LISTENER = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
	

    /**
     * Any of the three label ids may be 0, and bindButton then hides that button. Each visible
     * button dismisses the dialog before calling its listener. Unlike most create methods here,
     * this one shows the dialog before returning it, anchored at the bottom by applyBottomStyle.
     */
    public static Dialog createTripleButtonDialog(Context context, CharSequence title, CharSequence message,
            int ok,  final View.OnClickListener okListener,
            int neutral, final View.OnClickListener neutralListener,
            int cancel, final View.OnClickListener cancelListener,
            boolean customTitle, CharSequence detail) {
        final Dialog dialog = new Dialog(context, R.style.menuUploadDialog);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_triple_vertical, null);

        // Without customTitle the title row keeps the layout's default visibility and the title
        // argument is ignored.
        if (customTitle) {
            v.findViewById(R.id.titleLayout).setVisibility(View.VISIBLE);
            TextView titleView = (TextView) v.findViewById(R.id.title);
            titleView.setText(title);
        }

        TextView messageView = (TextView) v.findViewById(R.id.message);
        messageView.setText(message);

        // A null or empty detail removes the extra line with GONE rather than leaving a blank row.
        if (!TextUtils.isEmpty(detail)) {
            TextView detailView = (TextView) v.findViewById(R.id.message_extra);
            detailView.setText(detail);
        } else {
            v.findViewById(R.id.message_extra).setVisibility(View.GONE);
        }
        
        bindButton(dialog, (TextWithDrawable) v.findViewById(R.id.btn_ok), ok, okListener);
        bindButton(dialog, (TextWithDrawable) v.findViewById(R.id.btn_neutral), neutral, neutralListener);
        bindButton(dialog, (TextWithDrawable) v.findViewById(R.id.btn_cancel), cancel, cancelListener);

        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(true);
        applyBottomStyle(dialog);
        dialog.show();
        return dialog;
    }

    /**
     * A null title keeps the layout's default big text, and a null or empty message hides the
     * small line. Each button first cancels or dismisses the dialog and only then calls the
     * caller's listener. The dialog is shown before it is returned.
     */
    public static Dialog createDeleteConfirmDialog(Context context, String title, String message,
            final DialogInterface.OnClickListener cancel, 
            final DialogInterface.OnClickListener ok) {
        CustomDialog dialog = createInitializedBuilder(context);

        View v = LayoutInflater.from(context).inflate(R.layout.delete_confirm_dlg, null);
        dialog.addView(v);

        TextView big = (TextView) v.findViewById(R.id.tv_big);
        TextView small = (TextView) v.findViewById(R.id.tv_small);
        if (title != null) {
            big.setText(title);
        }

        if (message == null || message.length() == 0) {
            small.setVisibility(View.GONE);
        } else {
            small.setVisibility(View.VISIBLE);
            small.setText(message);
        }

        // Taps outside the window are ignored, so the user answers through the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel() is used rather than dismiss() so that any OnCancelListener set on the
                // dialog also fires before the caller's listener.
                dialog.cancel();
                cancel.onClick(dialog, which);
            }
        });
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ok.onClick(dialog, which);
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * The width change takes effect only because the same attribute object is written back with
     * setAttributes. The window then sits on the bottom edge and uses the animFromBottom window
     * animation.
     */
    public static void applyBottomStyle(Dialog dialog) {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        Window window = dialog.getWindow();
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.animFromBottom);
    }

    /**
     * Uses the same full-width layout as applyBottomStyle, but centred and with the dialog_scale
     * animation.
     */
    public static void applyCenterScaleStyle(Dialog dialog) {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        Window window = dialog.getWindow();
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialog_scale);
    }

	/**
	 * Centred and full width like applyCenterScaleStyle, but it reuses the animFromBottom
	 * animation that applyBottomStyle sets.
	 */
	public static void applyCenterStyle(Dialog dialog) {
	    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
	    params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
	    Window window = dialog.getWindow();
	    window.setAttributes(params);
	    window.setGravity(Gravity.CENTER);
	    window.setWindowAnimations(R.style.animFromBottom);
    }

	/**
	 * Places the caller's view inside the content container and puts verName in the title slot.
	 * The dialog is returned unshown and is centred by applyCenterStyle.
	 */
	public static Dialog createUpgradeDialog(Context context, View currentView, String verName) {
		final Dialog dialog = new Dialog(context, R.style.menuUploadDialog);
		View dialogView = LayoutInflater.from(context).inflate(R.layout.upgrade_dlg, null);
		((ViewGroup) dialogView.findViewById(R.id.content)).addView(currentView);
		((TextView) dialogView.findViewById(R.id.title)).setText(verName);
		dialog.setContentView(dialogView);
		dialog.setCanceledOnTouchOutside(true);
		applyCenterStyle(dialog);
		return dialog;
	}


	/**
	 * The negative button is added only when cancel is a positive resource id, so passing 0 gives
	 * a one-button dialog. An empty title hides the title bar instead of showing a blank one. The
	 * dialog is returned unshown.
	 */
	public static Dialog createMessageDialog(Context context, String title, String msg, int ok, 
			final DialogInterface.OnClickListener okClick,
			int cancel, final DialogInterface.OnClickListener cancelClick) {
		final CustomDialog dialog = new CustomDialog(context);
		if (TextUtils.isEmpty(title)) {
			dialog.hideTitle();
		} else {
			dialog.setTitle(title);
		}
		dialog.setMessage(msg);
		dialog.setPositiveButton(ok, okClick);
		if (cancel > 0) {
			dialog.setNegativeButton(cancel, cancelClick);
		}
		return dialog;
	}

    /**
     * button1 is shown as the message text, and button2 and button3 label the two buttons. Neither
     * button dismisses the dialog. Their listeners receive this dialog with BUTTON_POSITIVE or
     * BUTTON_NEGATIVE and must close it themselves. The dialog is returned unshown.
     */
    public static Dialog createDoubleVerticalDialog(Context context, String title,
            String button1, String button2,
            final DialogInterface.OnClickListener leftButtonOnClickListner,
            String button3,
            final DialogInterface.OnClickListener middleButtonOnClickListner,
            boolean customTitle, String detail, int iconId) {
        final Dialog dialog = new Dialog(context, R.style.menuUploadDialog);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_double_vertical_blue, null);

        if (customTitle) {
            v.findViewById(R.id.titleLayout).setVisibility(View.VISIBLE);
            TextView titleView = (TextView) v.findViewById(R.id.title);
            titleView.setText(title);
        }

        TextView messageView = (TextView) v.findViewById(R.id.txt);
        messageView.setText(button1);

        // A null or empty detail hides the detail line.
        if (!TextUtils.isEmpty(detail)) {
            TextView detailView = (TextView) v.findViewById(R.id.detail);
            detailView.setText(detail);
        } else {
            v.findViewById(R.id.detail).setVisibility(View.GONE);
        }

        ImageView iconView = (ImageView) v.findViewById(R.id.icon);
        // An iconId of 0 leaves the icon at the layout's default visibility.
        if (iconId != 0) {
            iconView.setImageResource(iconId);
            iconView.setVisibility(View.VISIBLE);
        }

        TextWithDrawable btn = (TextWithDrawable) v.findViewById(R.id.btn_ok);
        btn.setText(button2);
        btn.setFocusable(true);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftButtonOnClickListner.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });

        btn = (TextWithDrawable) v.findViewById(R.id.btn_cancel);
        btn.setText(button3);
        btn.setFocusable(true);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                middleButtonOnClickListner.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
        });

        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(true);
        applyBottomStyle(dialog);
        return dialog;
    }
	
	/**
	 * Returns the unshown dialog together with its progress text view, so the caller can keep
	 * updating the tip while the dialog is up. The spinner turns through spinWhileAttached rather
	 * than a frame animation.
	 */
	public static androidx.core.util.Pair<Dialog, TextView> createContactProgressDialog(Context context, final boolean cancelable) {
	    final Dialog dialog = new Dialog(context, R.style.contact_progress_dialog);
	    
	    View view = LayoutInflater.from(context).inflate(R.layout.contact_progress_dialog, null);
	    
	    final View progressBar = view.findViewById(R.id.progressBar);
	    final TextView tip = (TextView)view.findViewById(R.id.tv_progress);	    

        // Started before the view is attached; the attach listener restarts the spin if a detach
        // cancelled it.
        spinWhileAttached(progressBar);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The search key is always consumed. Back dismisses only when cancelable.
                // Otherwise the key falls through to the dialog's default handling, which
                // setCancelable(false) makes ignore back.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) return true;
                if (cancelable && keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }

                return false;
            }
        });

	    dialog.setContentView(view);
	    dialog.setCancelable(cancelable);
	    return new androidx.core.util.Pair<>(dialog, tip);
	}
	
    /**
     * The confirm button gets a fixed text colour. Cancel goes through cancel(), so the given
     * OnCancelListener fires both for the cancel button and for any other cancellation. The
     * content comes from file_delete_dialog, whose tv_warn text the safebox and sync variants
     * replace. The dialog is returned unshown.
     */
    public static CustomDialog createFileDeleteDialog(Context context, 
            final DialogInterface.OnClickListener ok, 
            final DialogInterface.OnCancelListener cancel) {
        final CustomDialog dialog = createInitializedBuilder(context);
        dialog.setPositiveButtonTextColor(Color.parseColor("#FF2700"));
        dialog.setPositiveButton(R.string.confirm_del_all_file, ok);
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(cancel);

        View v = LayoutInflater.from(context).inflate(R.layout.file_delete_dialog, null);
        dialog.addView(v);
        return dialog;
    }

	/**
	 * Resolves the string resource and passes it on to createProgressDialog.
	 */
	public static Dialog createProgressDialogById(Context context, int resId) {
		return createProgressDialog(context, context.getString(resId));
	}

	public static Dialog createProgressDialog(Context context, String message) {
		final Dialog dialog = new Dialog(context, R.style.progress_dialog);

		View view = LayoutInflater.from(context).inflate(
				R.layout.progress_dialog, null);

		TextView text = (TextView) view.findViewById(R.id.message);
		text.setText(message);

		View progressBar = view.findViewById(R.id.progressBar);
		// The cast requires the progress view's background to be an AnimationDrawable. Its frames
		// start running here, before the dialog is shown.
		AnimationDrawable animDrawable = (AnimationDrawable) progressBar
				.getBackground();
		animDrawable.start();

		dialog.setContentView(view);
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * An empty caption clears the title text. A non-empty text is put in the field and fully
	 * selected, so typing replaces it. Outside taps do not close the dialog. The dialog is
	 * returned unshown.
	 */
	public static CustomDialog createRenameDialog(Context context, 
	        String caption, String placeholder, String text, String ok, String cancel, 
	        final DialogInterface.OnClickListener okListener,
	        DialogInterface.OnClickListener cancelListener) {
	    final CustomDialog dialog = createInitializedBuilder(context);

	    View view = LayoutInflater.from(context).inflate(R.layout.file_rename_dialog, null);
	    final TextView title = (TextView) view.findViewById(R.id.tv_title);
	    final EditText name = (EditText) view.findViewById(R.id.et_name);

	    if (TextUtils.isEmpty(caption)) {
	        title.setText("");
	    } else {
	        title.setText(caption);    
	    }

        if (!TextUtils.isEmpty(placeholder)) {
            name.setHint(placeholder);   
        }

	    // An empty text leaves the field blank, so the hint set above, if any, shows through.
	    if (!TextUtils.isEmpty(text)) {
	        name.setText(text);
	        name.selectAll();
	    }
	    
	    dialog.setPositiveButton(ok, okListener);
	    dialog.setNegativeButton(cancel, cancelListener);
	    dialog.setCanceledOnTouchOutside(false);

	    dialog.addView(view);
	    return dialog;
	}

	
	/**
	 * Gives a plain CustomDialog with its title kept; the titled show methods start from this.
	 */
	public static CustomDialog createBuilder(Context context) {
	    return new CustomDialog(context);
	}

	/**
	 * Same as createBuilder but with the title bar hidden; most of the untitled prompts here start
	 * from this.
	 */
	public static CustomDialog createInitializedBuilder(Context context) {
	    CustomDialog dialog = new CustomDialog(context);
	    dialog.hideTitle();
	    return dialog;
	}

    /**
     * A textResId of 0 hides the button and strips its text, listener and focus, so an earlier
     * binding on the same view cannot fire. Otherwise a click dismisses the dialog first and then
     * calls cl, which may be null.
     */
    public static void bindButton(final Dialog dialog, TextWithDrawable btn, int textResId, 
            final View.OnClickListener cl) {
        if (textResId == 0) {
            btn.setVisibility(View.GONE);
            btn.setText("");
            btn.setOnClickListener(null);
            btn.setFocusable(false);
        } else {
            btn.setVisibility(View.VISIBLE);
            btn.setText(textResId);
            btn.setFocusable(true);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (cl != null) {
                        cl.onClick(v);
                    }
                }
            });
        }
    }

	/**
	 * Passes 0 as the neutral label so bindButton hides the middle button, leaving two.
	 */
	public static Dialog createSimpleTripleDialog(Context context, String title, String message,
			int ok,  final View.OnClickListener okListener,
			int cancel, final View.OnClickListener cancelListener,
			boolean customTitle, String detail) {
        return createTripleButtonDialog(context, title, message, ok, okListener, 0, null, cancel, cancelListener, customTitle, detail);
    }

    /**
     * 文件删除弹窗
     * @param ok 对应确认按钮的点击事件监听器
     * @param cancel 点击Back键和取消按钮触发的事件监听器
     */
    public static Dialog showFileDeleteDialog(Context c, DialogInterface.OnClickListener ok, 
            DialogInterface.OnCancelListener cancel) {
        Dialog dialog = DialogUtils.createFileDeleteDialog(c, ok, cancel);
        dialog.show();
        return dialog;
    }

    /**
     * 显示指纹认证弹窗
     * @param dialogdismiss Dialog消失时触发的事件
     */
    public static Dialog showFingerprintDialog(Context c, final DialogInterface.OnDismissListener dialogdismiss) {
        // The only button is labelled cancel but sits in the positive slot, and all it does is
        // dismiss. The caller's dismiss listener is attached after show, so it fires for that
        // button and for any other dismissal.
        CustomDialog dialog = DialogUtils.createInitializedBuilder(c);
        dialog.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        View v = LayoutInflater.from(c).inflate(R.layout.dialog_fingerprint_verify, null);
        dialog.addView(v);
        dialog.show();
        dialog.setOnDismissListener(dialogdismiss);
        return dialog;
    }

    /**
     * 基本是Ok和Cancel的弹窗
     * @param msg 提示内容
     * @param ok 对应确认按钮的事件监听器
     * @param cancel 取消时触发的事件监听器
     */
    public static Dialog showOkCancelDialog(Context c, String msg, android.content.DialogInterface.OnClickListener ok, 
            android.content.DialogInterface.OnCancelListener cancel) {
        // The cancel button is added with no listener of its own. The caller's cancel callback is
        // registered as the dialog's OnCancelListener instead.
        CustomDialog dlg = DialogUtils.createInitializedBuilder(c);
        dlg.setMessage(msg);
        dlg.setPositiveButton(R.string.ok, ok);
        dlg.setNegativeButton(R.string.cancel);
        dlg.setOnCancelListener(cancel);
        dlg.show();
        return dlg;
    }

    /**
     * 标准的TitleDialog
     * @param title 标题
     * @param msg 提示内容
     * @param ok 对应确认按钮的事件监听器
     * @param cancel 点击取消按钮时触发的事件监听器
     */
    public static CustomDialog showTitleDialog(Context c, CharSequence title, CharSequence msg,
            android.content.DialogInterface.OnClickListener ok, 
            android.content.DialogInterface.OnClickListener cancel) {
        // Keeps the title bar, unlike most show methods here, and passes cancel straight to the
        // negative button.
        CustomDialog dlg = DialogUtils.createBuilder(c);
        dlg.setTitle(title);
        dlg.setMessage(msg);
        dlg.setPositiveButton(R.string.ok, ok);
        dlg.setNegativeButton(R.string.cancel, cancel);
        dlg.show();
        return dlg;
    }

    public static CustomDialog showTitleDialogWithButtons(Context c, CharSequence title, CharSequence msg,
            String ok, android.content.DialogInterface.OnClickListener okListener, 
            String cancel, android.content.DialogInterface.OnClickListener cancelListener) {
        CustomDialog dlg = DialogUtils.createBuilder(c);
        // An empty title hides the title bar rather than showing a blank one.
        if (TextUtils.isEmpty(title)) {
            dlg.hideTitle();
        } else {
            dlg.setTitle(title);
        }
        dlg.setMessage(msg);
        dlg.setPositiveButton(ok, okListener);
        dlg.setNegativeButton(cancel, cancelListener);
        dlg.show();
        return dlg;
    }

    /**
     * 显示只带一个ok button的dialog
     */
    public static Dialog showSingleButtonDialog(Context c, CharSequence msg, String ok,
            DialogInterface.OnClickListener okListener) {
        CustomDialog customDialog = DialogUtils.createInitializedBuilder(c);
        customDialog.setPositiveButton(ok, okListener);
        View v = LayoutInflater.from(c).inflate(R.layout.dialog_one_btn, null);
        ((TextView)v.findViewById(R.id.tv_top)).setText(msg);
        customDialog.addView(v);
        customDialog.show();
        // This runs after show and gives the lone button the single-button background.
        customDialog.getPositiveButton().setBackgroundResource(R.drawable.dialog_button_single);
        return customDialog;
    }

    /**
     * 展示customView的自定义dialog
     * @param view 自定义view
     */
    public static Dialog showCustomViewDialog(Context c, View view, DialogInterface.OnClickListener ok,
            final DialogInterface.OnCancelListener cancel) {
        // The cancel button calls the OnCancelListener directly with this dialog. The same
        // listener is also registered for other cancellations, so both paths reach one handler.
        CustomDialog customDialog = DialogUtils.createInitializedBuilder(c);
        customDialog.addView(view);
        customDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancel.onCancel(dialog);
            }
        });
        customDialog.setOnCancelListener(cancel);
        customDialog.setPositiveButton(R.string.ok, ok);
        customDialog.show();
        return customDialog;
    }

    /**
     * 保险箱文件删除弹窗
     * @param ok 对应确认按钮的事件监听器
     * @param cancel 对应Back键和取消按钮的事件监听器
     */
    public static Dialog showSafeboxDeleteDialog(Context c, DialogInterface.OnClickListener ok,
            DialogInterface.OnCancelListener cancel) {
        // Reuses the file delete prompt and replaces its tv_warn text with the safebox wording
        // before showing it. The view comes from the file_delete_dialog layout added in
        // createFileDeleteDialog.
        Dialog dialog = DialogUtils.createFileDeleteDialog(c, ok, cancel);
        TextView tv = (TextView) dialog.findViewById(R.id.tv_warn);
        tv.setText(R.string.file_delete_title_safebox);
        dialog.show();
        return dialog;
    }

    /**
     * 只有Ok按钮的弹窗
     * @param msg 提示内容
     * @param ok 对应确认按钮的事件监听器
     * @param cancel 取消弹窗时触发的事件监听器
     */
    public static Dialog showMessageOkDialog(Context c, String msg, android.content.DialogInterface.OnClickListener ok, 
            android.content.DialogInterface.OnCancelListener cancel) {
        // This dialog has only an OK button; any other way of closing it is reported through the
        // OnCancelListener.
        CustomDialog dlg = DialogUtils.createInitializedBuilder(c);
        dlg.setMessage(msg);
        dlg.setPositiveButton(R.string.ok, ok);
        dlg.setOnCancelListener(cancel);
        dlg.show();
        return dlg;
    }

    public static CustomDialog showSyncDeleteDialog(Context c, DialogInterface.OnClickListener ok,
            DialogInterface.OnCancelListener cancel) {
        // Same as showSafeboxDeleteDialog, but the warning says sync_file_delete; the CustomDialog
        // type is kept in the return value.
        CustomDialog dialog = DialogUtils.createFileDeleteDialog(c, ok, cancel);
        TextView tv = (TextView) dialog.findViewById(R.id.tv_warn);
        tv.setText(R.string.sync_file_delete);
        dialog.show();
        return dialog;
    }

    /**
     * Builds the spinner that CurrentDialog.showLoadingDialog shows. Back-key handling matches
     * createContactProgressDialog, but the spinner uses the background frame animation. The dialog
     * is returned unshown.
     */
    public static Dialog createPayProgressDialog(Context context, final boolean cancelable) {
        final Dialog dialog = new Dialog(context, R.style.progress_dialog);

        View view = LayoutInflater.from(context).inflate(
                R.layout.pay_progress_dialog, null);

        View progressBar = view.findViewById(R.id.progressBar);
        AnimationDrawable animDrawable = (AnimationDrawable) progressBar
                .getBackground();
        animDrawable.start();
        
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The search key is always consumed. Back dismisses only when cancelable;
                // otherwise it falls through to the non-cancelable default.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) return true;
                
                if (cancelable && keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }

                return false;
            }
        });

        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * Spins the view one full turn every 1500 ms at constant speed, without end. The spin stops
     * when the view leaves its window and starts again when it is attached.
     */
    public static void spinWhileAttached(View progressBar) {
        final ObjectAnimator anim = ObjectAnimator.ofFloat(progressBar, "rotation", 0f, 360f);
        anim.setDuration(1500);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.start();
        progressBar.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // isStarted stops a second start on the first attach, because the animator is
                // already running from the start call above.
                if (!anim.isStarted()) {
                    anim.start();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Cancelling on detach keeps the endless animator from running on a view that is
                // no longer in a window.
                anim.cancel();
            }
        });
    }
}
