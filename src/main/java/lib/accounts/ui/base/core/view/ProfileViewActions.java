package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;

import android.graphics.Bitmap;
import android.view.View;


/**
 * Form combining country code, account, password, captcha, loading state and a switch listener.
 */
public interface ProfileViewActions {
    String getCountryCode();

    void setCountryCode(String countryCode);

    void setSwitchListener(View.OnClickListener listener);

    void clearPassword();

    void setSubmitAction(Action10 action);

    void reset();

    String getAccount();

    void showCaptcha(Bitmap bitmap, Action10 action);

    String getCaptcha();

    String getPassword();

    void fillCredentials(String account, String password);

    void setLoading(boolean z);

    void setLoginAction(Action10 action);

    /**
     * Takes a boxed Boolean, and this interface has no matching getter.
     */
    void setChecked(Boolean z);

    void setClickListener(View.OnClickListener listener);

    void setAccount(String account);
}
