/*
 * Shared base for the form's input rows: each subclass names the ids of its EditText and enclosing
 * layout, and the constructor looks both up inside the given root view. Touches on the layout
 * focus the field and raise the keyboard, and the other methods read, set, show, hide and focus
 * that one field.
 */
package accounts.ui.header;

import sdk.account.core.ui.base.util.KeyboardUtils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.qihoo360.accounts.ui.base.BasePage;
import account.ui.helper.EditTextUtils;

public abstract class BaseInputView {
    
    public BasePage host;
    
    public EditText editText;
    
    public View layout;
    
    public View rootView;

    /**
     * initViews runs from here, before any subclass field initializer or constructor body, so
     * overrides must not rely on values those assign.
     */
    public BaseInputView(BasePage fragment, View view) {
        this.host = fragment;
        this.rootView = view;
        initViews();
    }
    
    public abstract int getEditTextId();
    
    public abstract int getLayoutId();
    
    public void initViews() {
        editText = rootView.findViewById(getEditTextId());
        layout = rootView.findViewById(getLayoutId());
        // Returning true for every event makes the layout consume all its touches, while only the
        // finger lifting or a cancelled gesture moves focus to the field.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || 
                    event.getAction() == MotionEvent.ACTION_CANCEL) {

                    EditTextUtils.requestFocusOn(editText);
                    KeyboardUtils.showKeyboard(host.getActivity(), editText);
                }
                return true;
            }
        });
    }
    
    public EditText getEditText() {
        return editText;
    }
    
    /**
     * Leading and trailing whitespace is dropped, so "  ab " becomes "ab".
     */
    public String getText() {
        return editText.getText().toString().trim();
    }
    
    public boolean isLayoutVisible() {
        return layout.getVisibility() == View.VISIBLE ;
    }
    
    public void setText(String text) {
        editText.setText(text);
    }
    
    public void setLayoutVisibility(int visibility) {
        layout.setVisibility(visibility);
    }
    
    public void moveCursorToEnd() {
        editText.setSelection(editText.getText().toString().length());
    }
    
    public void focusAndShowKeyboard() {
        focusView(editText);
        KeyboardUtils.showKeyboard(host.getActivity(), editText);
        moveCursorToEnd();
    }
    
    public static void focusView(View view) {
        if (view != null) {
            view.setFocusable(true); // 设置view可以被聚焦
            view.setFocusableInTouchMode(true); // 设置view可以被触摸聚焦
            view.requestFocus(); // 请求聚焦
            view.requestFocusFromTouch(); // 请求触摸聚焦
        }
    }
}
