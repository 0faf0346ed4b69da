/*
 * Adapts the inherited mobile-change page for binding a new number: initViews runs the parent
 * setup, then shows the masked number text and hides the number input. The bundle captured there
 * is forwarded by prepareBindNewMobile to the bind-new-mobile view. Enter on the last of the
 * captcha and verify fields clicks the confirm button, the same button that setNextListener wires.
 */
package app.account.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.qihoo360.accounts.ui.base.p.BaseChangeBindPhonePresenter;
import app.account.strings.PresenterBinding;
import account.ui.helper.EditTextUtils;

@PresenterBinding(BaseChangeBindPhonePresenter.class)
public class BindNewMobileFragment extends ModifyMobileFragment {

    public Bundle savedBundle;

    @Override
    public void setNextListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    @Override
    public void prepareBindNewMobile() {
        navigate("qihoo_account_bind_new_mobile_view", savedBundle);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        this.savedBundle = savedInstanceState;
        maskMobileText.setVisibility(View.VISIBLE);
        mobileInput.setLayoutVisibility(View.GONE);

        EditTextUtils.chainEnterKeyFocus(this.activity, new EditTextUtils.CompletionCallback() {
            @Override
            public void onComplete() {
                confirmButton.performClick();
            }
        }, captchaHelper, verifyHelper);
    }
}
