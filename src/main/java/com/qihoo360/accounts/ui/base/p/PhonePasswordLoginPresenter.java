/*
 * Runs the phone-number and password login page. onCreate picks the default country. It then
 * restores the last phone number when the last account option is set and the last method was
 * "PhonePwd". Otherwise it falls back to a stored country string. onResume wires the region button
 * to the country page with request code 17, and onActivityResult takes the chosen country back
 * from that page. After a token arrives, the phone number, country and "PhonePwd" marker are saved
 * for the next onCreate.
 */
package com.qihoo360.accounts.ui.base.p;

import d.k.a.f.q.presenter.Action10;


import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.model.Country;

import sdk.log.SdkFacade;
import app.net.model.TokenInfo;
import sdk.account.lib.ui.base.util.CaptchaLogger;
import sdk.account.core.ui.base.util.CountryCodeResolver;
import d.k.a.f.q.r.cache.AltStringStore;
import d.k.a.f.q.r.cache.CountryPrefStore;
import d.k.a.f.q.r.cache.PhoneCountry;
import d.k.a.f.q.r.cache.StringStore;
import lib.accounts.ui.base.core.view.RegisterViewCallbacks;

/**
 * 手机号-密码登录页
 *
 *
 */
public class PhonePasswordLoginPresenter extends BasePasswordLoginPresenter<RegisterViewCallbacks> {

    /**
     * Persists the phone number together with its country between logins; it is created in
     * onCreate.
     */
    public CountryPrefStore accountStore;

    public StringStore phoneInfoStore;

    /**
     * The current region; onCreate, the country page result and the saved login all replace it.
     */
    public Country country;

    @Override
    public void requestCaptcha() {
        // The captcha page gets the current country, phone and password, with an empty third
        // argument, plus this page's find-password settings.
        Bundle bundle = PwdCaptchaVerifyPresenter.buildArguments(country, view.getPhoneNumber(),
                "", view.getPassword());
        bundle.putBoolean("qihoo_account_be_cover", false);
        bundle.putBoolean("qihoo_account_find_password_enter_enable", findPasswordEnterEnable);
        bundle.putString("qihoo_accounts_account_find_pwd_first_way", findPwdFirstWay);
        view.showCaptchaVerify(bundle);
    }

    @Override
    public void onTokenInfo(TokenInfo token) {
        if (accountStore != null) {
            // Saved before super.onTokenInfo, so the number is stored even if the base class
            // leaves the page.
            accountStore.save(new PhoneCountry(view.getPhoneNumber(), country));
        }

        // This marker is what onCreate compares with "PhonePwd" before restoring the saved number.
        new AltStringStore(activity).save("PhonePwd");

        super.onTokenInfo(token);
        new CaptchaLogger(activity).logAccount("PhonePwd");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 17 is the request code of the country selection page
        if (requestCode == 17 && resultCode == Activity.RESULT_OK) {
            Country inputCountry = data.getParcelableExtra("data");
            country = inputCountry;
            // Updates the view's code and input pattern without clearing the typed number.
            view.onAccountChanged(inputCountry.getCountryCode(), inputCountry.getPattern());
        }
    }

    @Override
    public void onCreate(Bundle extras) {
        super.onCreate(extras);

        // Default used when neither the saved login nor the stored string supplies a country.
        country = CountryCodeResolver.getDefaultCountry(activity);

        accountStore = new CountryPrefStore(activity);
        PhoneCountry savedInfo = accountStore.load();
        phoneInfoStore = new StringStore(activity);

        // Restoring needs both the caller's flag and the last login having been made by phone and
        // password.
        boolean showLastAccount = extras.getBoolean("show_last_account")
                && "PhonePwd".equals(new AltStringStore(activity).load());

        if (showLastAccount && savedInfo != null) {
            country = savedInfo.getCountry();

            String number = savedInfo.getNumber();

            // A saved entry with no country or an empty number does not pre-fill the view, though
            // the country is still taken from it.
            if (country != null && !TextUtils.isEmpty(number)) {
                view.onLoginInfo(country.getCountryCode(), country.getPattern(), number);
            }

        } else {
            if (!TextUtils.isEmpty(phoneInfoStore.load())) {
                // The stored string becomes a country whose pattern accepts optional spaces then 5
                // to 15 digits, so "12345" matches and "1234" does not. The number field is left
                // empty.
                country = new Country("", phoneInfoStore.load(), "\\s*[0-9]{5,15}", "");
                view.onLoginInfo(country.getCountryCode(), country.getPattern(), "");
            }

        }
        SdkFacade.getInstance().sendClick("login_mobile_page");

    }

    @Override
    public void clearViews() {
        super.clearViews();
        SdkFacade.getInstance().sendEvent("login_mobile_page");

    }

    @Override
    public void onResume() {
        super.onResume();

        // Set on every resume, so the region button is rewired each time the page returns.
        view.setSubmitCallback(new Action10() {

            @Override
            public void call() {
                // Request code 17 is what onActivityResult checks before taking the selected
                // country.
                navigate("qihoo_account_select_country", null, 17);

                SdkFacade.getInstance().postWithSrc("mobileLogin_region_button");
            }
        });
    }

}
