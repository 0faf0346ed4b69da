/*
 * Loads the country list for a picker page and returns the chosen country to the previous page.
 * Once the message queue is idle, the lists are first filled from the cached list or a
 * language-specific asset, then a fresh list is requested from the server; a successful response
 * is parsed into the same lists and then cached. parseCountries clears and refills countries with
 * each group's title entry followed by its countries, and countryNames with the section labels,
 * then asks the view to refresh. onResume hands both lists to the view and sets the selection
 * listener.
 */
package com.qihoo360.accounts.ui.base.p;

import sdk.account.core.ui.base.util.RequestManager;

import sdk.account.core.ui.base.util.ErrorDialogManager;

import sdk.account.core.ui.base.util.ErrorMessages;

import sdk.account.core.ui.base.util.DialogUtil;

import sdk.account.core.ui.base.util.CountryCodeResolver;

import sdk.account.core.ui.base.util.ResourceUtils;

import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.model.Country;

import account.api.ParamRequest;
import app.net.callback.DataCallback;
import app.net.request.AppConfig;
import app.net.request.response.DataResponse;
import sdk.net.ResponseType;
import app.account.strings.AccountStrings;
import d.k.a.f.q.presenter.BasePresenter;
import sdk.account.core.ui.base.util.AssetReader;
import sdk.account.core.ui.kit.country.CountryGroup;
import lib.accounts.ui.base.core.view.CountryListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountrySelectPresenter extends BasePresenter<CountryListView> implements
        DataCallback {
    /**
     * Created once in onCreate and afterwards only cleared and refilled in place.
     */
    public List<Country> countries;
    public List<String> countryNames;
    public TimeoutDialog loadingDialog;

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        countryNames = new ArrayList<String>();
        countries = new ArrayList<Country>();

        // Loading waits until the queue is idle; returning false removes the handler after its
        // single run.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

            @Override
            public boolean queueIdle() {
                loadCountries();
                requestCountryList();
                return false;
            }
        });
    }

    @Override
    public void clearViews() {
        DialogUtil.dismiss(activity, loadingDialog);
        super.clearViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        view.showSections(countryNames);
        view.setCountries(countries);
        view.setCountryClickListener(new CountryListView.CountrySelectListener() {
            @Override
            public void onCountrySelected(Country country) {
                finishWithCountry(country);
            }
        });
    }

    public final void finishWithCountry(Country country) {
        if (country == null) {
            return;
        }
        // Group title rows are not real countries and cannot be picked; nothing is returned while
        // the page is detached.
        if (country.isTitle()) {
            return;
        }
        if (activity == null || view == null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("data", country);
        // The chosen Country goes back under the "data" extra with RESULT_OK.
        activity.popPageWithResult(Activity.RESULT_OK, data);
    }

    public final void loadCountries() {
        try {
            String country = CountryCodeResolver.getCachedCountryList(activity);
            if (TextUtils.isEmpty(country)) {
                //如果没有缓存的国家列表，从asset文件中读取
                String language = ResourceUtils.getString(activity, AccountStrings.language);
                // Exactly "zh-rCN" selects the cn asset, any other language containing "zh" the tw
                // asset, and all others the us asset.
                if (language.equals("zh-rCN")) {
                    country = AssetReader.readAsset(activity, "countryinfo_cn");
                } else if (language.contains("zh")) {
                    country = AssetReader.readAsset(activity, "countryinfo_tw");
                } else {
                    country = AssetReader.readAsset(activity, "countryinfo_us");
                }
            }
            parseCountries(country);
        } catch (JSONException e) {
            // ignore error
        }
    }

    public final void parseCountries(String country) throws JSONException {
        JSONArray array = new JSONArray(country);
        List<CountryGroup> groups = new ArrayList<CountryGroup>();
        countryNames.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            CountryGroup group = new CountryGroup();
            group.parse(json);
            countryNames.add(group.getName());
            groups.add(group);
        }
        // The first group's name is dropped from the sections while its title row stays in
        // countries; for groups A, B, C the sections are B, C.
        countryNames.remove(0);

        //更新下拉列表数据
        countries.clear();
        for (CountryGroup group : groups) {
            Country title = new Country(group.getName());
            countries.add(title);
            countries.addAll(group.getCountries());
        }
        view.resetSidebar();
        view.refreshCountries();
    }

    public void requestCountryList() {
        // The loading dialog shows only when the cache and the asset produced no countries.
        if (countries == null || countries.size() <= 0) {
            loadingDialog = RequestManager.getInstance().createDialog(activity, 8, null);
            loadingDialog.show();
        }
        ParamRequest request = new ParamRequest(activity, AppConfig.getInstance(), this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("language", ResourceUtils.getString(activity, AccountStrings.language));
        request.buildAndRequest("CommonAccount.getSortStateList", params, null, null, ResponseType.RESPONSE_STRING, "data");
    }

    @Override
    public void onDataReceived(DataResponse data) {
        DialogUtil.dismiss(activity, loadingDialog);
        String jsonString = data.getString();
        try {
            parseCountries(jsonString);
            // The response is cached only after it parses, so a malformed response never replaces
            // the stored list.
            CountryCodeResolver.saveCountryList(activity, jsonString);
        } catch (Exception e) {
            // ignore error
        }
    }

    @Override
    public void onDataReceivedWithCode(int code, int errno, String error, DataResponse data) {
        DialogUtil.dismiss(activity, loadingDialog);
        // On a failed request an error message is shown and the lists keep their earlier contents.
        ErrorDialogManager.getInstance().show(activity, ErrorMessages.getErrorMessage(activity, code, errno, error));
    }
}
