/*
 * Checks a text input against a rule, with a Context available.
 */
package lib.accounts.ui.base.core.view;

import android.content.Context;

public interface InputValidator {
    boolean validate(Context context, CharSequence charSequence);
}
