package lib.accounts.ui.base.core.view;

import android.os.Bundle;

import d.k.a.f.q.presenter.Action10;


/**
 * The complete-user-info page (phone input): the country code and the number typed, the send,
 * country and second button actions, that button's visibility, the country code shown for
 * overseas numbers, and the captcha and SMS code pages it opens.
 */
public interface CountryPickerView {
    void saveState(Bundle bundle);

    void saveCompleteInfoState(Bundle bundle);

    void setOnCountryClick(Action10 callback);

    void onAccountChanged(String countryCode, String countryName);

    String getCountryPrefix();

    String getPhone();

    void setOverseaSupport(boolean supported);

    void setLoginClickListener(Action10 action);

    void setBindPhoneVisibility(int visibility);

    void setBindPhoneClickListener(Action10 action);
}
