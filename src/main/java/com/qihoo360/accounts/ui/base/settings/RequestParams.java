/*
 * Builds small string maps of request parameters. One holds a bind app and uid under the keys
 * "bindapp" and "binduid", and the other holds the Q and T values. Each call returns a new
 * anonymous HashMap subclass.
 */
package com.qihoo360.accounts.ui.base.settings;

import java.util.HashMap;
import java.util.Map;

public class RequestParams {

    public Map<String, String> bindParams(final String bindApp, final String bindUid) {
        return new HashMap<String, String>() {
            {
                put("bindapp", bindApp);
                put("binduid", bindUid);
            }
        };
    }

    public Map<String, String> qtParams(final String q, final String t) {
        return new HashMap<String, String>() {
            {
                put("Q", q);
                put("T", t);
            }
        };
    }

}
