/*
 * A serializable holder for the three strings an invite share needs: mCompayName, the manager name
 * and the share URL. All three are set by the constructor and can be replaced later through the
 * setters.
 */
package com.qihoo.cloudisk.function.member.invite.share;

import java.io.Serializable;

public class ShareContentModel implements Serializable {
    private String mCompayName;
    private String mManagerName;
    private String mShareUrl;

    /**
     * No argument is checked, so any of the three may be null, and its getter then returns null.
     */
    public ShareContentModel(String compayName, String managerName, String shareUrl) {
        this.mCompayName = compayName;
        this.mManagerName = managerName;
        this.mShareUrl = shareUrl;
    }

    public String getCompayName() {
        return mCompayName;
    }

    public void setCompayName(String mCompayName) {
        this.mCompayName = mCompayName;
    }

    public String getManagerName() {
        return mManagerName;
    }

    public void setManagerName(String mManagerName) {
        this.mManagerName = mManagerName;
    }

    public String getShareUrl() {
        return mShareUrl;
    }

    public void setShareUrl(String mShareUrl) {
        this.mShareUrl = mShareUrl;
    }
}
