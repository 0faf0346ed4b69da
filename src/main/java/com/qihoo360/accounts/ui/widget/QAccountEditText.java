package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.qihoo360.accounts.QihooAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * The account field of the account pages: a text field whose drop-down offers the accounts used
 * before on this device (newest first) and that can fill in the last one.
 */
public class QAccountEditText extends AutoCompleteTextView {

    private QihooAccount[] accounts = new QihooAccount[0];
    private boolean loginStat;

    public QAccountEditText(Context context) {
        super(context);
    }

    public QAccountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHintText(int resId) {
        setHint(resId);
    }

    /** True on the log-in page (its account choices count as log-in statistics). */
    public void setLoginStatBoolean(boolean loginStat) {
        this.loginStat = loginStat;
    }

    public boolean isLoginStat() {
        return loginStat;
    }

    public void setAccounts(QihooAccount[] list) {
        accounts = list == null ? new QihooAccount[0] : list;
        List<String> names = new ArrayList<>();
        for (QihooAccount account : accounts) {
            if (account != null && !TextUtils.isEmpty(account.getAccount())) {
                names.add(account.getAccount());
            }
        }
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, names));
    }

    /** With show set and the field empty, the last account used is filled in. */
    public void setShowLastAccount(boolean show) {
        if (show && TextUtils.isEmpty(getText()) && accounts.length > 0 && accounts[0] != null) {
            setText(accounts[0].getAccount());
        }
    }
}
