package lib.accounts.ui.base.core.view;

import android.graphics.Bitmap;
import android.view.View;

import lib.accounts.ui.base.core.presenter.UiAction;

/**
 * Form combining country code, account, password, captcha, loading state and a switch listener.
 */
public interface ProfileViewActions {
    String getCountryCode();

    void setCountryCode(String countryCode);

    void setSwitchListener(View.OnClickListener listener);

    void clearPassword();

    void setSubmitAction(UiAction action);

    void reset();

    String getAccount();

    void showCaptcha(Bitmap bitmap, UiAction action);

    String getCaptcha();

    String getPassword();

    void fillCredentials(String account, String password);

    void setLoading(boolean z);

    void setLoginAction(UiAction action);

    /**
     * Takes a boxed Boolean, and this interface has no matching getter.
     */
    void setChecked(Boolean z);

    void setClickListener(View.OnClickListener listener);

    void setAccount(String account);
}
