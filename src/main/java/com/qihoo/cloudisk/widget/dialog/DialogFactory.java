/*
 * Static helpers that build the app's dialogs. Most wrap CustomDialog: they fill its content frame
 * with a message or an inflated layout, attach button listeners, and either call show before
 * returning or leave showing to the caller. The others build a plain Dialog from a style and
 * layout: upgrade, progress, loading, and the vertical and triple-button sheets. The apply*Style
 * methods give a window full width, a gravity and a window animation. Some methods wrap the
 * caller's listeners so that the dialog is dismissed or cancelled before the caller's code runs.
 */
package com.qihoo.cloudisk.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import androidx.core.util.Pair;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.widget.TextWithDrawable;

import app.ui.dialog.DialogUtils;

public class DialogFactory {
    /**
     * A close-only listener: pass it as a button listener when the button should just dismiss the
     * dialog.
     */
    public static final DialogInterface.OnClickListener DISMISS_LISTENER = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    public static void applyScaleStyle(Dialog dialog) {
        // The window's attribute object is changed and then written back with setAttributes so
        // that the full-width setting takes effect.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        Window window = dialog.getWindow();
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialog_scale);
    }

    public static void applyBottomStyle(Dialog dialog) {
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        Window window = dialog.getWindow();
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.animFromBottom);
    }

    /**
     * Centers the window like applyScaleStyle, but uses the same slide-from-bottom animation as
     * applyBottomStyle.
     */
    public static void applyCenterStyle(Dialog dialog) {
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        Window window = dialog.getWindow();
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.animFromBottom);
    }
    
    /**
     * 创建普通AlertDialog
     * param title 标题
     * param msgText 文字内容
     * param okMsgStrId 确定按钮的文字ID
     * param lOk 确定按钮的点击事件
     * param cancelMsgStrId 取消按钮的文字ID
     * param lCancel 取消按钮的点击事件
     */
    public static Dialog createAlertDialog(final Context context,
            final String title,
            final String msgText,
            int okMsgStrId, 
            DialogInterface.OnClickListener lOk,
            int cancelMsgStrId, 
            DialogInterface.OnClickListener lCancel) {

        // Built but not shown; the caller must call show.
        CustomDialog alertDialog = new CustomDialog(context);
        // A null or empty title hides the title row.
        if (TextUtils.isEmpty(title)) {
            alertDialog.hideTitle();
        } else {
            alertDialog.setTitle(title);
        }
        alertDialog.setMessage(msgText);

        // The OK button is always shown. It does not close the dialog by itself, so lOk must
        // dismiss if needed.
        alertDialog.setPositiveButton(okMsgStrId, lOk);

        // With 0 or a negative id the cancel button stays hidden; for example, passing 0 gives a
        // one-button dialog.
        if (cancelMsgStrId > 0) {
            alertDialog.setNegativeButton(cancelMsgStrId, lCancel);
        }

        return alertDialog;
    }

    /////////////
    // 创建普通AlertDialog
    /////////////
    public static Dialog createViewDialog(final Context context,
    	    final View view,
    	    DialogInterface.OnClickListener lOk,
    	    final DialogInterface.OnCancelListener cancelListener) {

    	CustomDialog alertDialog = newCustomDialog(context);

    	alertDialog.addContent(view);

    	// Tapping the cancel button calls cancelListener directly without closing the dialog, so
    	// it must not be null. The same listener is also set as the OnCancelListener, so it runs
    	// on the back key or an outside tap, which do close the dialog.
    	alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                cancelListener.onCancel(dialogInterface);
            }
        });
    	
    	alertDialog.setOnCancelListener(cancelListener);
    	
    	alertDialog.setPositiveButton(R.string.ok, lOk);
        alertDialog.show();
    	return alertDialog;
    }

    public static Dialog createConfirmDialog(
            final Context context, 
            final String title, 
            final String message, final DialogInterface.OnClickListener cancel,
            final DialogInterface.OnClickListener ok) {

        final CustomDialog customDialog =newCustomDialog(context);
        // Inflated with a null parent, so the layout root's own layout params are ignored;
        // addContent supplies full-width, wrap-height params instead.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.delete_confirm_dlg, null);

        customDialog.addContent(dialogView);

        TextView topTv = (TextView)dialogView.findViewById(R.id.tv_big);
        TextView smallTv = (TextView)dialogView.findViewById(R.id.tv_small);
        // A null title keeps the text that the layout gives tv_big.
        if (title != null) {
            topTv.setText(title);
        }
        if (message == null || message.length() == 0) {
            smallTv.setVisibility(View.GONE);
        } else {
            smallTv.setVisibility(View.VISIBLE);
            smallTv.setText(message);
        }
        // Outside taps cannot close this dialog; only the buttons or the back key can.
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel() closes the dialog (and would run an OnCancelListener if one were set),
                // and then the caller's listener runs. cancel must not be null.
                dialog.cancel();
                cancel.onClick(dialog, which);
            }
        });
        customDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses first, then calls ok; dismiss does not run any cancel listener.
                dialog.dismiss();
                ok.onClick(dialog, which);
            }
        });
        customDialog.show();

        return customDialog;
    }

    /**
     * 创建只有一个确定按钮的dialog
     * param context 上下文
     * param message 内容Message
     * param buttonText 确定的文本
     */
    public static Dialog createSingleButtonDialog(final Context context, CharSequence message, String buttonText,
            DialogInterface.OnClickListener confirmClick) {

        final CustomDialog customDialog =newCustomDialog(context);
        // The listener does not close the dialog on its own, so confirmClick must dismiss it.
        customDialog.setPositiveButton(buttonText, confirmClick);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_one_btn, null);
        TextView topTv = (TextView)dialogView.findViewById(R.id.tv_top);

        topTv.setText(message);

        customDialog.addContent(dialogView);

        customDialog.show();

        // Applied after show to the OK button, the only visible button since no negative button is
        // set.
        customDialog.getOkButton().setBackgroundResource(R.drawable.dialog_button_single);
        return customDialog;

    }



    public static Dialog createFingerprintDialog(final Context context,final DialogInterface.OnDismissListener onDismissListener){

        final CustomDialog customDialog =newCustomDialog(context);
        // The one visible button is the positive slot, labelled with the cancel string, and it
        // only dismisses.
        customDialog.setPositiveButton(R.string.cancel,new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialog, int which) {
                                               dialog.dismiss();
                                           }
                                       });
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_fingerprint_verify, null);

        customDialog.addContent(dialogView);
        customDialog.show();

        // Attached after show, but it still fires on the later close. Both the button's dismiss
        // and an outside tap's cancel end in a dismissal.
        customDialog.setOnDismissListener(onDismissListener);

        return  customDialog;

    }


    public static Dialog createUpgradeDialog(final Context context,View contentView,String title){
        // A plain Dialog using the menuUploadDialog style; it is not shown here.
        Dialog dialog = new Dialog(context,R.style.menuUploadDialog);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.upgrade_dlg, null);
        ViewGroup root = (ViewGroup) dialogView.findViewById(R.id.content);
        // contentView must not already have a parent; otherwise addView throws
        // IllegalStateException.
        root.addView(contentView); 
        TextView titleTv = (TextView) dialogView.findViewById(R.id.title);
        titleTv.setText(title);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        applyCenterStyle(dialog);
        return dialog;
    }


    public static Dialog createProgressDialog(final Context context, final boolean cancelable) {
        Dialog progressDialog = new Dialog(context,R.style.progress_dialog);

        View dialogView = LayoutInflater.from(context).inflate(R.layout.pay_progress_dialog, null);
        View progressBar = dialogView.findViewById(R.id.progressBar);
        // The cast requires the progressBar background in the layout to be an AnimationDrawable,
        // or it throws ClassCastException. The animation starts before the dialog is shown.
        AnimationDrawable progressDrawable = (AnimationDrawable)progressBar.getBackground();
        progressDrawable.start();

        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                 // The search key is consumed and ignored. The back key dismisses only when
                 // cancelable is true, which skips any cancel listener. Otherwise back returns
                 // false and falls through to the Dialog's own key handling.
                 if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                 } else if (cancelable && keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                 }
                 return false;
            }
        });

        progressDialog.setContentView(dialogView);
        return progressDialog;
    }

    /**
     * Returns the dialog together with its progress TextView so the caller can update the text
     * while it shows. The dialog is not shown here.
     */
    public static Pair<Dialog,TextView>  createProgressDialogWithText(final Context context, final boolean cancelable) {
        Dialog progressDialog = new Dialog(context,R.style.contact_progress_dialog);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.contact_progress_dialog, null);
        View progressBar = dialogView.findViewById(R.id.progressBar);
        TextView textView=(TextView)dialogView.findViewById(R.id.tv_progress);

        DialogUtils.spinWhileAttached(progressBar);

        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else if (cancelable && keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        progressDialog.setContentView(dialogView);

        return Pair.create(progressDialog,textView);
    }

    public static CustomDialog createRenameDialog(final Context context,
            final String title,
            final String hint,
            final String name,
            final String okText,
            final String cancelText,
            DialogInterface.OnClickListener okListener,
            DialogInterface.OnClickListener cancelListener) {

        // Built but not shown. Outside taps are turned off, and neither button closes the dialog
        // unless its listener does.
        CustomDialog customDialog = newCustomDialog(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.file_rename_dialog, null);
        TextView titleTv = (TextView)dialogView.findViewById(R.id.tv_title);
        EditText nameEt = (EditText)dialogView.findViewById(R.id.et_name);
        if (TextUtils.isEmpty(title)) {
            // An empty title leaves a blank title text; the title view stays in place.
            titleTv.setText("");
        } else {
            titleTv.setText(title);
        }
        if (!TextUtils.isEmpty(hint)) {
            nameEt.setHint(hint);
        }
        // A non-empty name is prefilled and fully selected, so typing replaces it at once.
        if (!TextUtils.isEmpty(name)) {
            nameEt.setText(name);
            nameEt.selectAll();
        }
        customDialog.setPositiveButton(okText, okListener);
        customDialog.setNegativeButton(cancelText, cancelListener);
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.addContent(dialogView);
        return customDialog;
    }
    
    public static Dialog createLoadingDialog(final Context context, int resId) {
        String text = context.getString(resId);
        return createLoadingDialog(context, text);
    }
    
    /**
     * Not shown here, and no key listener is set, so back uses the Dialog's normal cancel.
     */
    public static Dialog createLoadingDialog(final Context context, String text) {
        Dialog progressDialog = new Dialog(context,R.style.progress_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);
        TextView textView = (TextView)view.findViewById(R.id.message);
        textView.setText(text);
        View progressBar = view.findViewById(R.id.progressBar);
        AnimationDrawable progressDrawable = (AnimationDrawable)progressBar.getBackground();
        progressDrawable.start();
        progressDialog.setContentView(view);
        progressDialog.setCancelable(true);
        return progressDialog;
    }

    public static Dialog createOkCancelDialog(final Context context,
                                           final String message,
                                           DialogInterface.OnClickListener l,
                                           final DialogInterface.OnCancelListener cancelListener) {

      CustomDialog dlg = newCustomDialog(context);
      dlg.setMessage(message);
      dlg.setPositiveButton( R.string.ok, l );
      // The cancel button closes with dismiss, so cancelListener does not run when it is tapped;
      // it runs only on the back key or an outside tap.
      dlg.setNegativeDismissButton(R.string.cancel);
      dlg.setOnCancelListener(cancelListener);
      dlg.show();
      return dlg;
    }
    
    public static Dialog createOkDialog(final Context context,
            final String message,
            DialogInterface.OnClickListener l,
            final DialogInterface.OnCancelListener cancelListener) {

          CustomDialog dlg = newCustomDialog(context);
          dlg.setMessage(message);
          dlg.setPositiveButton( R.string.ok, l );
          // There is only an OK button, so cancelListener is reached through the back key or an
          // outside tap.
          dlg.setOnCancelListener(cancelListener);
          dlg.show();
          return dlg;
    }

    /**
     * Every dialog built through this helper has its title row hidden.
     */
    private static CustomDialog newCustomDialog(final Context context) {
      CustomDialog dlg = new CustomDialog(context);
      dlg.hideTitle();
      return dlg;
    }
    
    public static CustomDialog createTitledDialog(final Context context,
                                       CharSequence title,
                                       CharSequence message, 
                                       DialogInterface.OnClickListener positiveListener, 
                                       DialogInterface.OnClickListener negativeListener) {
          CustomDialog customDialog = newDialog(context);
              // Sets the title even when it is empty, unlike createTitledDialogWithText, which
              // hides an empty title.
              customDialog.setTitle(title);
              customDialog.setMessage(message);
              customDialog.setPositiveButton(R.string.ok, positiveListener);
              customDialog.setNegativeButton(R.string.cancel, negativeListener);
          customDialog.show();
          return customDialog;
      }
    
    
    public static CustomDialog createTitledDialogWithText(final Context context,
            CharSequence title,
            CharSequence message, 
            String okStr,
            DialogInterface.OnClickListener positiveListener, 
            String cancelStr,
            DialogInterface.OnClickListener negativeListener) {
        
          CustomDialog customDialog = newDialog(context);

          if (TextUtils.isEmpty(title)) {
              customDialog.hideTitle();
          } else {
              customDialog.setTitle(title);
          }

          customDialog.setMessage(message);
          customDialog.setPositiveButton(okStr, positiveListener);
          customDialog.setNegativeButton(cancelStr, negativeListener);
          customDialog.show();
          return customDialog;
      }


    /**
     * Unlike newCustomDialog, this keeps the title row visible.
     */
    private static CustomDialog newDialog(final Context context) {
        return new CustomDialog( context );
    }
    
    public static Dialog createDeleteDialog(final Context context, 
            DialogInterface.OnClickListener confirmListener, DialogInterface.OnCancelListener cancelListener) {
        // Shows the shared delete layout with its text unchanged.
        CustomDialog dialog = createDeleteAllDialog( context, confirmListener, cancelListener );
        dialog.show();
        return dialog;
    }
    
    public static Dialog createSafeBoxDeleteDialog(final Context context, 
            DialogInterface.OnClickListener confirmListener, DialogInterface.OnCancelListener cancelListener) {
        // Must run after createDeleteAllDialog has added the layout to the frame, because tv_warn
        // is found through the dialog's view tree.
        CustomDialog dialog = createDeleteAllDialog( context, confirmListener, cancelListener );
        ((TextView)dialog.findViewById(R.id.tv_warn)).setText(R.string.file_delete_title_safebox);
        dialog.show();
        return dialog;
    }
    
    public static CustomDialog createSyncDeleteDialog(final Context context, 
            DialogInterface.OnClickListener confirmListener, DialogInterface.OnCancelListener cancelListener) {
        CustomDialog dialog = createDeleteAllDialog( context, confirmListener, cancelListener );
        ((TextView)dialog.findViewById(R.id.tv_warn)).setText(R.string.sync_file_delete);
        dialog.show();
        return dialog;
    }
    
    public static CustomDialog createDeleteAllDialog(final Context context,
            DialogInterface.OnClickListener confirmListener, DialogInterface.OnCancelListener cancelListener) {
        CustomDialog dialog = newCustomDialog(context);
        // Set before the button is made visible; setPositiveButton leaves the text color
        // unchanged.
        dialog.setPositiveTextColor(Color.parseColor("#FF2700"));
        dialog.setPositiveButton( R.string.confirm_del_all_file, confirmListener );
        // This button uses cancel(), so cancelListener runs and the dialog closes. In
        // createOkCancelDialog, by contrast, the cancel button only dismisses.
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener( cancelListener );
        // Not shown here. confirmListener must close the dialog itself, since CustomDialog buttons
        // never dismiss on their own.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.file_delete_dialog, null);
        dialog.addContent(dialogView);
        return dialog;
    }

    /**
     * 取消模式：/面板方式/上下分布
     * param context     上下文
     * param title       标题
     * param msg         弹窗内容
     * param okText      确定按钮文字
     * param lOk         确定点击调用事件
     * param cancelText  取消按钮文字
     * param lCancel     取消点击调用事件
     * param isShowTitle 是否显示标题
     * param greyTips    灰色小字
     */
    public static Dialog createVerticalDialog(final Context context,
                                              final String title,
                                              final String msg,
                                              final String okText, 
                                              final DialogInterface.OnClickListener lOk,
                                              final String cancelText,
                                              final DialogInterface.OnClickListener lCancel,
                                              final boolean isShowTitle,
                                              final String greyTips,
                                              final int iconId) {
        // A plain bottom-styled Dialog that the caller must show. The title row appears only when
        // isShowTitle is true.
        final Dialog dialog = new Dialog(context, R.style.menuUploadDialog);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_double_vertical_blue, null);

        if (isShowTitle) {
            View titleView = dialogView.findViewById(R.id.titleLayout);
            titleView.setVisibility(View.VISIBLE);
            TextView titleTView = (TextView)dialogView.findViewById(R.id.title);
            titleTView.setText(title);
        }
        
        TextView title1 = (TextView) dialogView.findViewById(R.id.txt);
        title1.setText(msg);

        // An empty greyTips hides the detail line.
        if (!TextUtils.isEmpty(greyTips)){
            TextView tipsText = (TextView) dialogView.findViewById(R.id.detail);
            tipsText.setText(greyTips);
        } else {
            dialogView.findViewById(R.id.detail).setVisibility(View.GONE);
        }

        ImageView icon = (ImageView) dialogView.findViewById(R.id.icon);
        // An iconId of 0 leaves the icon as the layout defines it.
        if (iconId != 0) {
        	icon.setImageResource(iconId);
        	icon.setVisibility(View.VISIBLE);
        }

        TextWithDrawable sureText = (TextWithDrawable) dialogView.findViewById(R.id.btn_ok);
        sureText.setText(okText);
        sureText.setFocusable(true);
        // Both buttons call their listeners directly without dismissing, so lOk and lCancel must
        // be non-null and close the dialog themselves.
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lOk.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
        TextWithDrawable cancel = (TextWithDrawable)dialogView.findViewById(R.id.btn_cancel);
        cancel.setText(cancelText);
        cancel.setFocusable(true);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lCancel.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
        });

        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        applyBottomStyle(dialog);

        return dialog;

    }

    /**
     * 取消模式：/面板方式/上下分布
     * param context     上下文
     * param title       标题
     * param msg         弹窗内容
     * param okText      确定按钮文字
     * param lOk         确定点击调用事件
     * param cancelText  取消按钮文字
     * param lCancel     取消点击调用事件
     * param isShowTitle 是否显示标题
     * param greyTips    灰色小字
     */
    public static Dialog createSimpleDialog(final Context context,
                                              final String title,
                                              final String msg,
                                              final int okText,
                                              final View.OnClickListener lOk,
                                              final int cancelText,
                                              final View.OnClickListener lCancel,
                                              final boolean isShowTitle,
                                              final String greyTips) {
        // Passes 0 as the neutral text, so bindButton hides the middle button and only two remain.
        // The dialog comes back already shown.
        return createTripleButtonDialog(context, title, msg, okText, lOk, 0, null, cancelText, lCancel,
                isShowTitle, greyTips);
    }


    /**
     * 通用三按钮扩展框
     */
    public static Dialog createTripleButtonDialog(final Context context,
                                                  final CharSequence title,
                                                  final CharSequence msg,
                                                  final int okText,
                                                  final View.OnClickListener lOk,
                                                  final int neutralText,
                                                  final View.OnClickListener lNeutral,
                                                  final int  cancelText,
                                                  final View.OnClickListener lCancel,
                                                  final boolean isShowTitle,
                                                  final CharSequence greyTips) {
        // Unlike createVerticalDialog, this shows the dialog before returning it.
        final Dialog dialog = new Dialog(context, R.style.menuUploadDialog);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_triple_vertical, null);


        if (isShowTitle) {
            View titleView = dialogView.findViewById(R.id.titleLayout);
            titleView.setVisibility(View.VISIBLE);
            TextView titleTView = (TextView)dialogView.findViewById(R.id.title);
            titleTView.setText(title);
        }

        TextView title1 = (TextView) dialogView.findViewById(R.id.message);
        title1.setText(msg);

        if (!TextUtils.isEmpty(greyTips)){
            TextView tipsText = (TextView) dialogView.findViewById(R.id.message_extra);
            tipsText.setText(greyTips);
        } else {
            dialogView.findViewById(R.id.message_extra).setVisibility(View.GONE);
        }

        TextWithDrawable sureText = (TextWithDrawable) dialogView.findViewById(R.id.btn_ok);
        bindButton(dialog, sureText, okText, lOk);

        TextWithDrawable btnNeutral = (TextWithDrawable)dialogView.findViewById(R.id.btn_neutral);
        bindButton(dialog, btnNeutral, neutralText, lNeutral);

        TextWithDrawable cancel = (TextWithDrawable)dialogView.findViewById(R.id.btn_cancel);
        bindButton(dialog, cancel, cancelText, lCancel);

        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        applyBottomStyle(dialog);

        dialog.show();
        return dialog;

    }

    /**
     * A text id of 0 hides the button and clears its text, listener and focus. Any other id sets
     * the text, and each click dismisses the dialog first and then calls lClick with the clicked
     * view if lClick is non-null. For example, okText set to a string id with neutralText 0 gives
     * OK and cancel buttons only.
     */
    private static void bindButton(final Dialog dialog,
                                   final TextWithDrawable dialogBtn,
                                   int btnText,
                                   final View.OnClickListener lClick) {
        if (btnText == 0) {
            dialogBtn.setVisibility(View.GONE);
            dialogBtn.setText("");
            dialogBtn.setOnClickListener(null);
            dialogBtn.setFocusable(false);
        } else {
            dialogBtn.setVisibility(View.VISIBLE);
            dialogBtn.setText(btnText);

            dialogBtn.setFocusable(true);
            dialogBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (lClick != null) {
                        lClick.onClick(view);
                    }
                }
            });
        }
    }

}
