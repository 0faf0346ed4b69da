/*
 * Collects string parameters in an ArrayMap and silently skips any pair whose key or value is null
 * or empty.
 */
package com.qihoo.cloudisk.sdk.core.user;

import androidx.collection.ArrayMap;
import android.text.TextUtils;

public class UserParams {

    private ArrayMap<String, String> params;

    public UserParams() {
        params = new ArrayMap<String, String>();
    }

    public void put(String key, String value) {
        if ((!TextUtils.isEmpty(key)) && (!TextUtils.isEmpty(value))) {
            params.put(key, value);
        }
    }

    public void clear() {
        try {
            params.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live map, so callers' changes alter these parameters.
     */
    public ArrayMap<String, String> getParams() {
        return params;
    }
}
