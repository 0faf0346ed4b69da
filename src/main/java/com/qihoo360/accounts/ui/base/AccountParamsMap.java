/*
 * A string map seeded with an account's qValue under "Q" and token under "T". It also keeps the
 * params object and the account it was built from.
 */
package com.qihoo360.accounts.ui.base;

import com.qihoo360.accounts.QihooAccount;

import java.util.HashMap;

class AccountParamsMap extends HashMap<String, String> {

    final AccountParams accountParams;
    final QihooAccount account;

    AccountParamsMap(AccountParams accountParams, QihooAccount account) {
        super();
        this.accountParams = accountParams;
        this.account = account;
        // The account must be non-null, or this line throws.
        put("Q", account.qValue);
        put("T", account.token);
    }
}
