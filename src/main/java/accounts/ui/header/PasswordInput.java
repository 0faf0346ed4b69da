/*
 * Password row: it hides or reveals the typed text through the field's transformation method,
 * swaps the toggle icon to match, and posts a tracking event when the user taps the toggle. A
 * clear button is tied to the field as in the other rows.
 */
package accounts.ui.header;

import sdk.account.core.ui.base.util.ResourceUtils;

import com.qihoo.cloudisk.R;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageView;

import sdk.log.SdkFacade;
import app.res2.Drawable2;
import com.qihoo360.accounts.ui.base.BasePage;
import account.ui.helper.EditTextUtils;

public class PasswordInput extends BaseInputView {

    public ImageView toggleImage;

    public View clearButton;

    /**
     * This initializer runs after the base constructor has already called initViews; the value
     * read there is the default false, so both give the masked state.
     */
    public boolean passwordVisible = false;

    public PasswordInput(BasePage fragment, View view) {
        super(fragment, view);
    }
    
    @Override
    public int getEditTextId() {
        return R.id.qihoo_accounts_password;
    }

    @Override
    public int getLayoutId() {
        return R.id.qihoo_accounts_layout_password;
    }

    /**
     * Unlike the base version this does not trim, so leading or trailing spaces stay part of the
     * password.
     */
    public String getText() {
        return editText.getText().toString();
    }

    public void initViews() {
        super.initViews();
        clearButton = rootView.findViewById(R.id.qihoo_accounts_password_del);
        toggleImage = rootView.findViewById(R.id.qihoo_accounts_password_img);
        applyVisibility();
        EditTextUtils.bindClearButtonVisibility(host.getActivity(), editText, clearButton);
        toggleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordVisible = !passwordVisible;
                applyVisibility();
                trackToggleEvent();
            }
        });
    }
    
    /**
     * Called at setup, on every tap and from setPasswordShown, so icon and masking never disagree.
     * It ends by placing the cursor after the last character.
     */
    public final void applyVisibility() {
        if (passwordVisible) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            int resId = ResourceUtils.getIconResId(host.getActivity(), Drawable2.qihoo_accounts_password_show);
            toggleImage.setImageResource(resId);
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            int resId = ResourceUtils.getIconResId(host.getActivity(), Drawable2.qihoo_accounts_password_hide);
            toggleImage.setImageResource(resId);
        }
        editText.setSelection(editText.getText().length());
    }
    
    public void setPasswordShown(boolean shown) {
        passwordVisible = shown;
        applyVisibility();
    }
    
    /**
     * Posts an event name picked by the host page's key; an empty key, or any page other than the
     * two listed, posts nothing.
     */
    public final void trackToggleEvent() {
        if (TextUtils.isEmpty(host.getKey2())) {
            return;
        }
        
        switch (host.getKey2()) {
            case "qihoo_account_login_view":
                SdkFacade.getInstance().postWithSrc("accountLogin_showPwd_button");
                break;
            case "qihoo_account_phone_pwd_login_view":
                SdkFacade.getInstance().postWithSrc("mobieLogin_showPwd_button");
                break;
            default:
                break;
        }
    }
}
