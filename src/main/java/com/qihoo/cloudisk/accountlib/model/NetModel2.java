/*
 * Generic response envelope that adds a Gson-filled payload of type T to the inherited errno and
 * errmsg fields.
 */
package com.qihoo.cloudisk.accountlib.model;

import com.google.gson.annotations.SerializedName;

/**
 * 带数据的网络返回报文
 */

public class NetModel2<T> extends BaseResponse {

    @SerializedName("data")
    public T data;

    @Override
    public String toString() {
        return "NetModel{" + "errno=" + errorCode + ", errmsg='" + errorMessage + '\'' + ", data=" + data + '}';
    }
}
