/*
 * Serializable holder for one share link's details, all set through the constructor; only the
 * password can be replaced later, through setPwd.
 */
package com.qihoo.cloudisk.function.thirdshare;

import com.qihoo.cloudisk.function.thirdshare.network.model.ExpireInfo;

import java.io.Serializable;
import java.util.List;

public class ShareItem implements Serializable {

    /**
     * Fixed so serialized instances stay readable while the class changes only in compatible ways.
     */
    private static final long serialVersionUID = 3648023616858638234L;

    private String name;
    private String expire;
    private String linkType;
    private String targetUrl;
    private String thumb;
    private String pwd;
    private String shortUrl;
    private boolean isNewCreated;
    private String renewTips;
    /**
     * The list reference is stored and returned as given, so the caller and any reader share one
     * mutable list.
     */
    private List<ExpireInfo> expireDayCountArray;

    /**
     * The argument order differs from the field order: expire is followed by the expire list and
     * renewTips, then linkType.
     */
    public ShareItem(String name, String expire,List<ExpireInfo> expireDayCountArray,  String renewTips, String linkType, String targetUrl, String thumb, String pwd, String shortUrl, boolean isNewCreated) {
        this.name = name;
        this.expire = expire;
        this.expireDayCountArray = expireDayCountArray;
        this.renewTips = renewTips;
        this.linkType = linkType;
        this.targetUrl = targetUrl;
        this.thumb = thumb;
        this.pwd = pwd;
        this.shortUrl = shortUrl;
        this.isNewCreated = isNewCreated;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getName() {
        return name;
    }

    public String getExpire() {
        return expire;
    }

    public String getLinkType() {
        return linkType;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getThumb() {
        return thumb;
    }

    public String getPwd() {
        return pwd;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public boolean isNewCreated() {
        return isNewCreated;
    }

    public List<ExpireInfo> getExpireDayCountArray() {
        return expireDayCountArray;
    }

    public String getRenewTips() {
        return renewTips;
    }
}
