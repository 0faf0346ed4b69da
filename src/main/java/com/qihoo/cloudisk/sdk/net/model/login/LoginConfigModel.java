/*
 * Holds the configuration returned by the first login step, which Gson fills through the
 * @SerializedName keys. isHttps stays the raw string from the response, and each address-mode list
 * is typed List<Object>, so Gson fills it with untyped values such as maps, strings and numbers
 * that callers must inspect themselves. toString prints every field on one line.
 */
package com.qihoo.cloudisk.sdk.net.model.login;

import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

import java.util.List;

/**
 * Desc:登录第一步返回的配置信息
 */
public class LoginConfigModel extends NetModel {

    /**
     * 测试地址
     */
    @SerializedName("test_addr")
    public String testAddress;

    @SerializedName("cip")
    public String cip;

    /**
     * 是否使用https访问
     */
    @SerializedName("is_https")
    public String isHttps;

    /**
     * 地址模式列表-Api
     */
    @SerializedName("api")
    public List<Object> addressModeListApi;

    /**
     * 地址模式列表-capi
     */
    @SerializedName("capi")
    public List<Object> addressModeListCapi;

    /**
     * 地址模式列表-Q
     */
    @SerializedName("q")
    public List<Object> addressModeListQ;

    /**
     * 地址模式列表-Wapi
     */
    @SerializedName("wapi")
    public List<Object> addressModeListWapi;

    /**
     * 地址模式列表-P
     */
    @SerializedName("p")
    public List<Object> addressModeListP;

    @Override
    public String toString() {
        // Null fields print as null, and the lists print through their own toString, so nested
        // maps appear in full.
        return "LoginConfigModel{" +
                "testAddress='" + testAddress + '\'' +
                ", cip='" + cip + '\'' +
                ", isHttps='" + isHttps + '\'' +
                ", addressModeListApi=" + addressModeListApi +
                ", addressModeListCapi=" + addressModeListCapi +
                ", addressModeListQ=" + addressModeListQ +
                ", addressModeListWapi=" + addressModeListWapi +
                ", addressModeListP=" + addressModeListP +
                '}';
    }
}
