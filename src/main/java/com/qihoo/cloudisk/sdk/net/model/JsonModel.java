package com.qihoo.cloudisk.sdk.net.model;

import org.json.JSONObject;

/**
 * Answer kept as raw JSON; data is the "data" object or null.
 */
public class JsonModel extends NetModel {
    public transient JSONObject data;
}
