/*
 * Reuses the ModifyMobileFragment page to enter a new phone number, changing only which phone
 * views show and where phone input goes. After the parent's initViews, it hides the masked-number
 * row and shows the editable mobileInput. It also chains Enter-key focus across the mobile,
 * captcha and verify fields, ending with a click on confirmButton. The phone getters and setters
 * all read from or write to mobileInput.
 */
package app.account.ui.fragment;

import d.k.a.f.q.presenter.Action10;


import com.qihoo.cloudisk.R;

import android.os.Bundle;
import android.view.View;

import app.account.strings.PresenterBinding;
import account.ui.helper.EditTextUtils;

import com.qihoo360.accounts.ui.base.p.BindNewPhonePresenter;

@PresenterBinding(BindNewPhonePresenter.class)
public class BindNewPhoneFragment extends ModifyMobileFragment {

    @Override
    public String getPhone() {
        // Leading and trailing spaces are dropped, so " 123 " is returned as "123".
        return mobileInput.getText().trim();
    }

    @Override
    public void setNextListener(View.OnClickListener onClickListener) {
        confirmButton.setOnClickListener(onClickListener);
    }

    @Override
    public void initViews(Bundle bundle) {
        // The parent's setup runs first, and the lines below then change the views it prepared.
        super.initViews(bundle);
        rootView.findViewById(R.id.mask_mobile_layout).setVisibility(View.GONE);
        mobileInput.setLayoutVisibility(View.VISIBLE);

        EditTextUtils.chainEnterKeyFocus(activity, new EditTextUtils.CompletionCallback() {
            @Override
            public void onComplete() {
                // Enter on the last field, verifyHelper, clicks confirmButton, which runs the
                // listener given to setNextListener.
                confirmButton.performClick();
            }
        }, mobileInput, captchaHelper, verifyHelper);
    }

    @Override
    public String getCountryCode() {
        return mobileInput.getCountryCode();
    }

    @Override
    public void setPhoneText(String code, String phone) {
        mobileInput.setCountryCode(code);
    }

    @Override
    public void setPhoneEnabled(boolean enabled) {
        mobileInput.setCountryCodeVisible(enabled);
    }

    @Override
    public void setPhoneCallback(Action10 callable) {
        mobileInput.setCountryCodeListener(callable);
    }
}
