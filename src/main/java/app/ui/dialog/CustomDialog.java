/*
 * Builds a dialog from a fixed layout: a title, a FrameLayout for custom views or a scrollable
 * message, and two text buttons that stay hidden until configured. The constructor runs initViews,
 * which inflates the layout and sets the root width to a fraction of the screen's shorter side.
 * One shared click listener sends button clicks to the stored DialogInterface listeners. The
 * negative button can default to dismissListener. The static openKeys set, together with tag, lets
 * callers track which dialogs are open, and dismiss removes the dialog's tag.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.cloudisk.R;

import app.core2.DisplayUtils;

import java.util.HashSet;

public class CustomDialog extends Dialog {
    public TextView titleView;
    public FrameLayout contentContainer;

    public TextView positiveButton;

    public TextView negativeButton;

    public TextView messageView;

    public DialogInterface.OnClickListener positiveListener;

    public DialogInterface.OnClickListener negativeListener;

    /**
     * initViews reads this during construction, while it is still 0, so the ratio used there is
     * 0.8. Any value outside (0, 1) falls back to 0.8.
     */
    public float widthRatio = 0f;

    public Context context;

    public String tag;

    // Keys of open dialogs; a dialog's key is removed when it is dismissed
    public static HashSet<String> openKeys = new HashSet<String>();

    public CustomDialog(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public void addView(View v) {
        addView(v, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void addView(View v, FrameLayout.LayoutParams params) {
        contentContainer.addView(v, params);
    }

    @Override
    public void dismiss() {
        // A null or empty tag leaves openKeys untouched.
        if (!TextUtils.isEmpty(tag) && openKeys.contains(tag)) {
            openKeys.remove(tag);
        }
        super.dismiss();
    }

    public TextView getPositiveButton() {
        return positiveButton;
    }

    public void hideTitle() {
        titleView.setVisibility(View.GONE);
    }

    public final void initViews() {
        // The theme is set before setContentView so the inflated layout picks it up.
        getContext().setTheme(R.style.dialog);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.custom_dialog);
        View root = findViewById(R.id.dialog_root);
        int[] screen = DisplayUtils.getScreenSize(context);
        if(widthRatio<=0||widthRatio>=1){
            widthRatio = 0.8f;
        }

        // Example: on a 1080x1920 screen the shorter side is 1080, giving a width of 1080 * 0.8 =
        // 864 px in either orientation.
        root.getLayoutParams().width = (int) (Math.min(screen[0],screen[1]) * widthRatio);

        titleView = (TextView) findViewById(R.id.title);
        contentContainer = (FrameLayout) findViewById(R.id.custom);
        positiveButton = (TextView) findViewById(R.id.btn_ok);
        // buttonClickListener is a field initializer, which runs before the constructor body calls
        // initViews, so it is not null here.
        positiveButton.setOnClickListener(buttonClickListener);
        positiveButton.setVisibility(View.GONE);
        negativeButton = (TextView) findViewById(R.id.btn_cancel);
        negativeButton.setOnClickListener(buttonClickListener);
        negativeButton.setVisibility(View.GONE);
        setCanceledOnTouchOutside(true);
    }

    public void setMessage(int id) {
        setMessage(getContext().getResources().getString(id));
    }

    public void setMessage(int id, Object... args) {
        setMessage(getContext().getResources().getString(id, args));
    }

    public void setMessage(CharSequence message) {
        // The ScrollView and TextView are created on the first call only; later calls just replace
        // the text.
        if (messageView == null) {
            ScrollView scrollView = new ScrollView(getContext());
            scrollView.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            messageView = new TextView(getContext());
            messageView.setTextColor(Color.parseColor("#10182E"));
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            messageView.setGravity(Gravity.CENTER);
            scrollView.addView(messageView);
            contentContainer.addView(scrollView);
        }
        messageView.setText(message);
    }

    /**
     * Requires an earlier setMessage call, because messageView is created there.
     */
    public void setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
    }

    /**
     * Without a listener, the negative button just closes the dialog through dismissListener.
     */
    public void setNegativeButton(int id) {
        setNegativeButton(id, dismissListener);
    }

    public void setNegativeButton(int id, DialogInterface.OnClickListener listener) {
        this.setNegativeButton(context.getResources()
                .getString(id), listener);
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setVisibility(View.VISIBLE);
        negativeListener = listener;
    }

    public void setNegativeButtonTextColor(int color) {
        negativeButton.setTextColor(color);
    }

    public void setPositiveButton(int id, DialogInterface.OnClickListener listener) {
        this.setPositiveButton(context.getResources()
                .getString(id), listener);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setVisibility(View.VISIBLE);
        positiveListener = listener;
    }

    public void setPositiveButtonText(CharSequence text) {
        positiveButton.setText(text);
    }

    public void setPositiveButtonTextColor(int color) {
        positiveButton.setTextColor(color);
    }

    @Override
    public void setTitle(int id) {
        titleView.setText(id);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void show() {
        // Does nothing when the context is an Activity that is finishing.
        if (context instanceof Activity && ((Activity) context).isFinishing())
            return;
        super.show();
    }


    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When the matching listener is null, a click does nothing, and the dialog stays open.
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
    /**
     * Dismisses whichever dialog the click was delivered for.
     */
    public DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };
}
