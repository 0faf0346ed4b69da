package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;

import android.graphics.Bitmap;
import android.view.View;


/**
 * The change/bind-phone pages (ModifyMobileFragment and its two pages): the masked old phone or the new phone with its country code, captcha and code inputs, the loading state, and the actions of its buttons.
 */
public interface ProfileViewActions {
    void showMaskMobile(String mobile);

    void setLoadingVisible(boolean loading);

    void setCaptcha(Bitmap image, Action10 callback);

    void cancelVerify();


    void dismissCaptchaDialog();

    void setSubmitListener(Action10 callback);

    void setVerifyCallback(Action10 callback);

    String getPhone();

    String getCountryCode();

    String getVerifyCode();

    String getCaptchaCode();

    void setConfirmEnabled(Boolean status);

    void onCountrySelected(String countryName, String countryCode);

    void setTitleListener(View.OnClickListener listener);

    void setVerifyText(String text);

    void setNextListener(View.OnClickListener listener);

    void prepareBindNewMobile();

    void setPhoneText(String code, String phone);

    void setPhoneEnabled(boolean enabled);

    void setPhoneCallback(Action10 callable);
}
