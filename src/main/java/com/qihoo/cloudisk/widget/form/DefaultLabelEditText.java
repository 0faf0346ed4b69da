/*
 * Builds one horizontal form row in code: a label, a single-line input that takes the remaining
 * width, and a clear button that shows only while the input has text. applyAttributes must run
 * first, because it creates every child view from the shared TypedArray and attaches the text
 * watcher. setData then fills the label, hint, text, key and validators from a FormItem.
 * collectData writes the input under key into the form map, and validate checks the current text
 * against the validators in list order. When the boolean at attribute index 1 is false, the input
 * is a plain TextView that cannot be edited, and the clear button never appears.
 */
package com.qihoo.cloudisk.widget.form;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.cloudisk.R;

import app.core2.DisplayUtils;

import java.util.ArrayList;
import java.util.Map;

public class DefaultLabelEditText extends LinearLayout implements FormItemView {

    public TextView labelView;
    public TextView editText;
    public ImageView clearButton;
    /**
     * Map key used by collectData; it stays empty until setData copies the item's key.
     */
    public String key = "";
    /**
     * Read from attribute index 1 in applyAttributes. It chooses between EditText and plain
     * TextView, and it gates both the clear button and validator binding.
     */
    public boolean clearEnabled = true;
    /**
     * Replaced on every setData with the item's list; null or empty means validate always passes.
     */
    public ArrayList<FormValidator> validators;

    public DefaultLabelEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DefaultLabelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultLabelEditText(Context context) {
        super(context);
    }

    @Override
    public void applyAttributes(TypedArray ta) {
        // Children are added in call order, so this sequence (label, input, clear button) is also
        // their left-to-right order in the row.
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        clearEnabled = ta.getBoolean(1, true);
        initLabel(ta);
        initEditText(ta, clearEnabled);
        initClearButton(ta);
        // Must follow initEditText and initClearButton, because the watcher touches both views.
        addTextWatcher();
    }

    @Override
    public void collectData(Map<String, String> forms) {
        // Uses key as set by setData; before that, the entry lands under the empty string.
        forms.put(key, editText.getText().toString());
    }

    public void initEditText(TypedArray ta, boolean enabled) {
        // A plain TextView cannot be edited, so a read-only row shows its value cut off with an
        // ellipsis at the end instead of scrolling.
        if (!enabled) {
            editText = new TextView(getContext());
        } else {
            editText = new EditText(getContext());
            editText.setEnabled(enabled);
        }

        editText.setMaxLines(1);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setSingleLine();
        if (!enabled) {
            editText.setEllipsize(TextUtils.TruncateAt.END);
        }
        editText.setPadding(0, 0, 0, 0);
        // Size is read in pixels from index 9, falling back to 14sp converted to pixels;
        // COMPLEX_UNIT_PX keeps that pixel value from being scaled a second time.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ta.getDimensionPixelSize(9,
                        DisplayUtils.spToPx(getContext(), 14)));
        editText.setTextColor(ta.getColor(8,
                getResources().getColor(R.color.form_edit_text_color)));
        editText.setHintTextColor(ta.getColor(2,
                getResources().getColor(R.color.form_edit_text_hit_color)));
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setCursorVisible(true);
        // Index 7 picks the face: 2 gives italic, 1 gives bold, and any other value, including the
        // default 0, gives the plain face.
        int style = ta.getInt(7, 0);
        if (style == 2) {
            Typeface tf = Typeface.defaultFromStyle(Typeface.ITALIC);
            editText.setTypeface(tf);
        } else if (style == 1) {
            editText.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            editText.setTypeface(Typeface.DEFAULT);
        }
        // Zero width with weight 1 lets the input take whatever width the other children leave.
        LinearLayout.LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        params.leftMargin = DisplayUtils.dpToPx(getContext(), 5);
        params.rightMargin = 0;
        addView(editText, params);
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public void setLabel(CharSequence label) {
        labelView.setText(label);
    }

    public void setLabel(int resId) {
        labelView.setText(resId);
    }

    public void setLabelVisibility(boolean visibility) {
        labelView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void initLabel(TypedArray ta) {
        labelView = new TextView(getContext());
        // Same 14sp fallback as the input, but read from index 4; the colour comes from index 3.
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ta.getDimensionPixelSize(4,
                        DisplayUtils.spToPx(getContext(), 14)));
        labelView.setTextColor(ta.getColor(3,
                getResources().getColor(R.color.form_label_color)));
        // A fixed label width from index 5 (default 60dp) lines inputs up across rows. The 13dp
        // left margin matches the indent FormLayout gives its inner split lines.
        LayoutParams params = new LayoutParams(ta.getDimensionPixelSize(5,
                DisplayUtils.dpToPx(getContext(), 60)), LayoutParams.WRAP_CONTENT);
        params.leftMargin = DisplayUtils.dpToPx(getContext(), 13);
        addView(labelView, params);
    }

    public void initClearButton(TypedArray ta) {
        clearButton = new ImageView(getContext());
        // Drawable resource id from index 0, with a built-in delete icon as the fallback.
        setViewBackground(clearButton, ta.getResourceId(0, R.drawable.qihoo_accounts_btn_delete));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = DisplayUtils.dpToPx(getContext(), 5);
        params.rightMargin = DisplayUtils.dpToPx(getContext(), 5);
        addView(clearButton, params);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which then hides this button again.
                editText.setText("");
            }
        });
        // Starts hidden; only the text watcher makes it visible.
        clearButton.setVisibility(GONE);
    }

    public String getKey() {
        return key;
    }

    public ValidationResult validate() {
        // The loop stops after the first failure. With A passing, B failing and C after them, A
        // and B are called but C is not, and the result is invalid with B's message. When all
        // pass, message still holds the last validator's text, so read it only when valid is
        // false.
        String text = editText.getText().toString();
        ValidationResult vr = new ValidationResult();
        vr.valid = true;
        vr.message = "";
        if (validators != null && validators.size() > 0) {
            for (int i = 0; i < validators.size() && vr.valid; i++) {
                FormValidator validator = validators.get(i);
                vr.valid = validator.validate(text);
                vr.message = validator.getErrorMessage();
            }
        }
        return vr;
    }

    public void addTextWatcher() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Visibility follows emptiness after each change: typing a first character shows
                // the button and deleting the last one hides it. Rows without clearEnabled never
                // show it.
                if (clearEnabled) {
                    String text = editText.getText().toString();
                    if (text.length() > 0) {
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        clearButton.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @SuppressLint("NewApi")
    public final void setViewBackground(ImageView imageView, int drawable) {
        // setBackground exists only from API 16 (JELLY_BEAN), and older versions take
        // setBackgroundDrawable; that split is why the NewApi lint check is suppressed.
        Drawable drawableRound = getContext().getResources().getDrawable(
                drawable);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            imageView.setBackground(drawableRound);
        else
            imageView.setBackgroundDrawable(drawableRound);
    }

    public void setShowHintText(boolean showHintText) {

    }

    @Override
    public void setData(FormItem item) {
        // Runs after applyAttributes, so the text watcher already exists and the setText below
        // also sets the clear button's first visibility.
        setHint(item.getHint());
        // An empty or null label hides the label view with GONE, so it takes no width in the row.
        if (TextUtils.isEmpty(item.getLabel())) {
            setLabelVisibility(false);
        } else {
            setLabel(item.getLabel());
            setLabelVisibility(true);
        }
        setText(item.getValue());
        key = item.getKey();
        validators = item.getValidators();
        // The cast to EditText holds because editText is an EditText only when it was built with
        // clearEnabled true; read-only rows get no validators bound.
        if (clearEnabled && editText.isEnabled() && validators != null && validators.size() > 0) {
            for (FormValidator validator : validators) {
                validator.bindTo((EditText) editText);
            }
        }
    }
}
