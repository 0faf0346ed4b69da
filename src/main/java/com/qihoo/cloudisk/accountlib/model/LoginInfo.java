package com.qihoo.cloudisk.accountlib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 用户通过同步接口获得的 登录票据信息
 */
public class LoginInfo implements Serializable {
    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 8595799534372319356L;

    /**
     * Public fields are filled directly by Gson. token is what WeltatroUser.getToken returns.
     */
    @SerializedName("token")
    public String token;  //登录用户所用的 token

    /**
     * Kept as a string; nothing here parses or checks the expiry.
     */
    @SerializedName("token_dead_time")
    public String tokenDeadTime;  // token 过期时间

    @SerializedName("qid")
    public String qid;

    /**
     * WeltatroUser.getEid reads this eid, not the one in BaseLoginInfo.
     */
    @SerializedName("eid")
    public String eid;

}
