package weltatro.account.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Token part of a user. tokenDeadTime is kept as the raw string from the server. WeltatroUser.getEid
 * reads enterpriseId from here.
 */
public class TokenInfo implements Serializable {

    private static final long serialVersionUID = 8595799534372319356L;
    /**
     * 用户qid
     */
    @SerializedName("qid")
    public String qid;

    /**
     * 企业id
     */
    @SerializedName("eid")
    public String enterpriseId;

    /**
     * 用户token
     */
    @SerializedName("token")
    public String token;

    /**
     * token过期时间
     */
    @SerializedName("token_dead_time")
    public String tokenDeadTime;
}
