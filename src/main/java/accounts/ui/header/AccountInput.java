package accounts.ui.header;

import android.view.View;
import android.widget.ImageView;

import app.res2.IdRes;
import app.account.sdk.ui.base.BaseFragment;
import account.ui.helper.EditTextUtils;

/**
 * Account name row whose clear button follows the field's text.
 */
public class AccountInput extends BaseInputView {

    public View clearButton;

    public AccountInput(BaseFragment fragment, View view) {
        super(fragment, view);
    }

    public int getEditTextId() {
        return IdRes.qihoo_accounts_auto_complete_input;
    }

    public int getLayoutId() {
        return IdRes.qihoo_accounts_input_view_layout;
    }

    public void initViews() {
        super.initViews();
        clearButton = rootView.findViewById(IdRes.qihoo_accounts_auto_complete_delete);
        EditTextUtils.bindClearButtonVisibility(host.getHostContext(), editText, clearButton);
    }

    /**
     * Looks up the label on every call and sets the icon as its background, not its image.
     */
    public void setIconResource(int resId) {
        ImageView imageView = rootView.findViewById(IdRes.qihoo_accounts_zhang_hao_label);
        imageView.setBackgroundResource(resId);
    }
}
