/*
 * Account-name field built on BaseInputView: it supplies the ids of its text field and container,
 * ties a clear button to the typed text, and lets callers swap the label icon.
 */
package accounts.ui.header;

import com.qihoo.cloudisk.R;

import android.view.View;
import android.widget.ImageView;

import com.qihoo360.accounts.ui.base.BasePage;
import account.ui.helper.EditTextUtils;

public class AccountInput extends BaseInputView {

    public View clearButton;

    public AccountInput(BasePage fragment, View view) {
        super(fragment, view);
    }

    public int getEditTextId() {
        return R.id.qihoo_accounts_auto_complete_input;
    }

    public int getLayoutId() {
        return R.id.qihoo_accounts_input_view_layout;
    }

    public void initViews() {
        super.initViews();
        clearButton = rootView.findViewById(R.id.qihoo_accounts_auto_complete_delete);
        EditTextUtils.bindClearButtonVisibility(host.getActivity(), editText, clearButton);
    }

    /**
     * Sets the icon as the label view's background, not its image source, so it is stretched to
     * the view's bounds.
     */
    public void setIconResource(int resId) {
        ImageView imageView = rootView.findViewById(R.id.qihoo_accounts_zhang_hao_label);
        imageView.setBackgroundResource(resId);
    }
}
