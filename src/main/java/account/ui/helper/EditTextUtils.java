package account.ui.helper;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import accounts.ui.header.BaseInputView;
import sdk.account.core.ui.base.util.KeyboardUtils;

/**
 * Wiring of the input rows of the account pages: the enter key moves to the next row and on the
 * last row completes the form, a button is enabled only while every row is filled, a clear button
 * shows while its field has text.
 */
public class EditTextUtils {

    public interface CompletionCallback {
        void onComplete();
    }

    /** Enter (or the IME action) on each row focuses the next row; on the last it completes. */
    public static void chainEnterKeyFocus(Context context, final CompletionCallback callback, BaseInputView... inputs) {
        if (inputs == null) {
            return;
        }
        for (int i = 0; i < inputs.length; i++) {
            final EditText next = i + 1 < inputs.length ? inputs[i + 1].getEditText() : null;
            final EditText editText = inputs[i].getEditText();
            if (editText == null) {
                continue;
            }
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean enter = actionId != EditorInfo.IME_NULL
                            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                            && event.getAction() == KeyEvent.ACTION_DOWN);
                    if (!enter) {
                        return false;
                    }
                    if (next != null) {
                        requestFocusOn(next);
                    } else if (callback != null) {
                        callback.onComplete();
                    }
                    return true;
                }
            });
        }
    }

    public static void bindImeAction(Context context, CompletionCallback callback, BaseInputView... inputs) {
        chainEnterKeyFocus(context, callback, inputs);
    }

    /** The button is enabled exactly while every row holds text. */
    public static void enableWhenAllFilled(final View button, final BaseInputView... inputs) {
        if (button == null || inputs == null) {
            return;
        }
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                button.setEnabled(allFilled(inputs));
            }
        };
        for (BaseInputView input : inputs) {
            if (input.getEditText() != null) {
                input.getEditText().addTextChangedListener(watcher);
            }
        }
        button.setEnabled(allFilled(inputs));
    }

    public static void bindButtonState(View button, BaseInputView... inputs) {
        enableWhenAllFilled(button, inputs);
    }

    public static boolean allFilled(BaseInputView... inputs) {
        for (BaseInputView input : inputs) {
            EditText editText = input.getEditText();
            if (editText == null || TextUtils.isEmpty(editText.getText())) {
                return false;
            }
        }
        return true;
    }

    /** The clear button shows while the field has focus and text; tapping it empties the field. */
    public static void bindClearButtonVisibility(Context context, final EditText editText, final View clearButton) {
        if (editText == null || clearButton == null) {
            return;
        }
        final Runnable update = new Runnable() {
            @Override
            public void run() {
                boolean show = editText.hasFocus() && !TextUtils.isEmpty(editText.getText());
                clearButton.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        };
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                update.run();
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                update.run();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        update.run();
    }

    /** Calls back once the row's text reaches the given length (an SMS code typed in full). */
    public static void watchTextLength(final int length, final CompletionCallback callback, BaseInputView input) {
        if (input == null || input.getEditText() == null) {
            return;
        }
        input.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() == length && callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    public static void requestFocusOn(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.requestFocus();
        moveCursorToEnd(editText);
    }

    public static void moveCursorToEnd(EditText editText) {
        if (editText != null && editText.getText() != null) {
            editText.setSelection(editText.getText().length());
        }
    }

    public static void showKeyboardFor(Context context, EditText editText) {
        KeyboardUtils.showKeyboard(context, editText);
    }
}
