/*
 * Builds a dialog from a fixed layout with a title, a frame for content, and OK and cancel text
 * buttons that stay hidden until a setter gives them text. initView sizes the root to a fraction
 * of the shorter screen side and wires both buttons to one shared click listener. That listener
 * routes each tap to the stored positive or negative DialogInterface listener. setMessage lazily
 * puts a scrolling TextView into the content frame, and addContent appends more views to the same
 * frame. show does nothing while the owning Activity is finishing; show and dismiss keep a static
 * reference to the current dialog, and dismiss also drops this dialog's tag from a static set
 * shared by every instance.
 */
package com.qihoo.cloudisk.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.cloudisk.DisplayUtils;
import com.qihoo.cloudisk.R;

import java.util.HashSet;

public class CustomDialog extends Dialog {
    /**
     * Shared by every instance; dismiss removes this dialog's tag from it only when the tag is
     * non-empty and present.
     */
    private static HashSet<String> activeTags = new HashSet<String>();
    
    private TextView titleView;
    
    private FrameLayout contentLayout;
    
    private TextView messageView;
    
    private TextView okButton;
    
    private TextView cancelButton;
    
    private DialogInterface.OnClickListener negativeListener;
    
    private DialogInterface.OnClickListener positiveListener;
    
    private Context context;

    private String tag;

    /**
     * initView replaces any value outside the open range (0, 1) with 0.80. Because initView runs
     * from the constructor, it sees this initial 0, so the width fraction there is 0.80.
     */
    private float widthRatio = 0;

    public CustomDialog(Context context) {
        super(context);
        // Stored before initView because initView reads it to get the screen size.
        this.context = context;
        initView();
    }
    
    private final void initView() {
        // Set before setContentView so the layout is inflated with this theme's attributes.
        getContext().setTheme(R.style.dialog);
        // The window pans rather than resizes when the soft keyboard opens, which keeps the
        // focused field in view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.custom_dialog);
        View dialogRoot = findViewById(R.id.dialog_root);
        int[] screenSize = DisplayUtils.getScreenSize(context);
        if (widthRatio <= 0 || widthRatio >= 1) {
            widthRatio = 0.80f;
        }
        // The shorter side keeps the width the same in portrait and landscape. For example, with
        // sides 1080 and 1920 the width is 1080 * 0.80 = 864 px.
        int width = Math.min(screenSize[0], screenSize[1]);
        dialogRoot.getLayoutParams().width = (int)(width * widthRatio);
        titleView 
            = (TextView)findViewById(R.id.title);
        contentLayout
            = (FrameLayout)findViewById(R.id.custom);
        // Both buttons start hidden and share one listener; setPositiveButton or setNegativeButton
        // make them visible, so a dialog given neither shows no buttons.
        okButton = (TextView)findViewById(R.id.btn_ok);
        okButton.setOnClickListener(buttonClickListener);
        okButton.setVisibility(View.GONE);
        cancelButton = (TextView)findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(buttonClickListener);
        cancelButton.setVisibility(View.GONE);
        // A tap outside cancels the dialog; some factory methods turn this off again.
        setCanceledOnTouchOutside(true);
    }

    public TextView getOkButton() {
        return okButton;
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }
    
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
    
    public void hideTitle() {
        titleView.setVisibility(View.GONE);
    }

    /**
     * The args are substituted into the format string by Resources.getString(int, Object...). For
     * example, "%1$d files" with 3 becomes "3 files".
     */
    public void setMessageFormat(int resId, Object ...args) {
        setMessage(getContext().getResources().getString(resId, args));
    }
    
    public void setMessage(int messageId) {
        setMessage(getContext().getResources().getString(messageId));
    }
    
    /**
     * Only takes effect after a setMessage call, because messageView is created there.
     */
    public void setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
    }

    public void setMessage(CharSequence message) {
        // The views are built only on the first call; later calls just replace the text, so
        // repeated calls never stack views. A long message scrolls inside the frame.
        if (messageView == null) {
            ScrollView scrollView = new ScrollView(getContext());
            scrollView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            messageView = new TextView(getContext());
            messageView.setTextColor(Color.parseColor("#10182E"));
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            messageView.setGravity(Gravity.CENTER);
            scrollView.addView(messageView);
            contentLayout.addView(scrollView);
        }
        messageView.setText(message);
    }
    
    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        String text = context.getResources().getString(textId);
        setPositiveButton(text, listener);
    }
    
    /**
     * Changes only the label; it neither shows the button nor changes its listener.
     */
    public void setPositiveText(CharSequence text) {
        okButton.setText(text);
    }
    
    /**
     * Replaces any earlier listener. With a null listener the button is still shown, but a tap
     * does nothing.
     */
    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        okButton.setText(text);
        okButton.setVisibility(View.VISIBLE);
        positiveListener = listener;
    }

    public void setPositiveTextColor( int color ) {
        okButton.setTextColor(color);
    }
    
    public void setNegativeTextColor( int color ) {
        cancelButton.setTextColor(color);
    }
    
    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        String text = context.getResources().getString(textId);
        setNegativeButton(text, listener);
    }

    /**
     * Closes with dismiss rather than cancel, so an OnCancelListener set on the dialog does not
     * run when this button is tapped.
     */
    private DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };
    
    public void setNegativeDismissButton(int textId) {
        setNegativeButton(textId, dismissListener);
    }
    
    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        cancelButton.setText(text);
        cancelButton.setVisibility(View.VISIBLE);
        negativeListener = listener;
    }
    
    /**
     * Routes by view id; neither branch closes the dialog, so it stays open unless the stored
     * listener dismisses or cancels it.
     */
    private View.OnClickListener buttonClickListener 
        = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_ok 
                    && positiveListener != null) {
                positiveListener.onClick(CustomDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
            if (v.getId() == R.id.btn_cancel 
                    && negativeListener != null) {
                negativeListener.onClick(CustomDialog.this, DialogInterface.BUTTON_NEGATIVE);
            }
        }
    };
    
    public void addContent(View view){
        // Views added here accumulate in the frame.
        addContent(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Views are appended after anything already in the frame, including the message ScrollView if
     * setMessage ran first.
     */
    public void addContent(View view, FrameLayout.LayoutParams lp){
        contentLayout.addView(view, lp);
    }
    
    /**
     * Static, so it holds one slot: set by each show and cleared by dismiss.
     */
    private static CustomDialog currentDialog = null;

    @Override
    public void show() {
        // Skips showing when the Activity is finishing, because attaching a window to it can fail.
        // Non-Activity contexts skip this check, and an early return leaves currentDialog
        // unchanged.
        if ((context instanceof Activity) && ((Activity)context).isFinishing()) {
            return;
        }
        currentDialog = this;
        super.show();
    }

    @Override
    public void dismiss() {
        if (!TextUtils.isEmpty(tag) && activeTags.contains(tag)) {
            activeTags.remove(tag);
        }
        super.dismiss();
        currentDialog = null;
    }
}
