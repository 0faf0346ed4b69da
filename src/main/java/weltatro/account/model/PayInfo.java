/*
 * Payment and VIP data nested in EnterpriseInfo and filled by Gson; WeltatroUser.getVipStatus
 * reads isVip, then isFreeTrial, then getCanExpand.
 */
package weltatro.account.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PayInfo implements Serializable{

    private static final long serialVersionUID = 3735297035978137529L;

    /**
     * A string flag. WeltatroUser.getVipStatus treats only "1" as expandable.
     */
    @SerializedName("can_expand")
    private String canExpand;

    @SerializedName("total_size")
    private String totalSize;

    @SerializedName("total_user")
    private String totalUser;

    @SerializedName("buy_size")
    private String buySize;

    @SerializedName("buy_user")
    private String buyUser;

    @SerializedName("is_vip")
    private boolean vip;

    /**
     * A long; a missing key leaves it 0.
     */
    @SerializedName("expire")
    private long expire;

    @SerializedName("headimage")
    private String headImage;

    @SerializedName("vip_desc")
    private String vipDesc;

    @SerializedName("mtime")
    private String mtime;

    @SerializedName("ctime")
    private String ctime;

    @SerializedName("eid")
    private String enterpriseId;

    @SerializedName("package_id")
    private String packageId;

    @SerializedName("vip_state")
    private int vipState;

    /**
     * 0认购vip，1体验
     */
    @SerializedName("free_trial")
    private int freeTrial;

    public String getCanExpand() {
        return canExpand;
    }

    public long getExpire() {
        return expire;
    }

    public int getFreeTrial() {
        return freeTrial;
    }

    public String getPackageId() {
        return packageId;
    }

    public int getVipState() {
        return vipState;
    }

    /**
     * Only 1 counts as a trial, so a VIP with free_trial 2 falls through to the expand check in
     * getVipStatus.
     */
    public boolean isFreeTrial() {
        return 1 == getFreeTrial();
    }

    public boolean isVip() {
        return vip;
    }

    /**
     * Changing this changes getVipStatus for a VIP enterprise; for example setting 1 turns
     * VALID_NORMAL into VALID_FREE_TRIAL.
     */
    public void setFreeTrial(int freeTrial) {
        this.freeTrial = freeTrial;
    }
}
