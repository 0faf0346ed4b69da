package com.qihoo.cloudisk.accountlib.model;

import com.google.gson.annotations.SerializedName;

/**
 * 基础返回报文
 */

public class BaseResponse {
    //基础错误码
    @SerializedName("errno")
    public int errorCode;
    //基础错误信息
    @SerializedName("errmsg")
    public String errorMessage;
}
