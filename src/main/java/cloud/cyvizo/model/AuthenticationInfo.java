/*
 * Holds the Gson model for the getAuthentication response. The top level maps the ERRNO, REV,
 * ENCODING, CONSUME and DATA keys, and DATA is parsed into the nested account security class.
 * Callers reach the values only through getData and then getSecMobileHide; every other field is
 * private and has no accessor.
 */
package cloud.cyvizo.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.common.network.NetResponse;

public class AuthenticationInfo extends NetResponse {
    @Expose
    @SerializedName("ERRNO")
    private Integer errno;

    @SerializedName("REV")
    @Expose
    private String rev;

    @Expose
    @SerializedName("ENCODING")
    private String encoding;

    @Expose
    @SerializedName("CONSUME")
    private Integer consume;

    @Expose
    @SerializedName("DATA")
    private AccountSecurityInfo data;

    /**
     * This and the next two fields are typed Object, so Gson accepts any JSON value under these
     * top-level keys without a type error.
     */
    @Expose
    @SerializedName("loginEmail")
    private Object loginEmailRaw;

    @SerializedName("secMobile")
    @Expose
    private Object secMobileRaw;

    @SerializedName("secEmail")
    @Expose
    private Object secEmailRaw;

    public AccountSecurityInfo getData() {
        return data;
    }

    /**
     * Each of login email, security email and security mobile appears three ways: as a value, as
     * the matching Hide string, and as an ActivedStatus flag.
     */
    public static class AccountSecurityInfo {
        @Expose
        @SerializedName("loginEmail")
        private String loginEmail;

        @SerializedName("loginEmailHide")
        @Expose
        private String loginEmailHide;

        @SerializedName("loginEmailActivedStatus")
        @Expose
        private Boolean loginEmailActivedStatus;

        @Expose
        @SerializedName("secEmail")
        private String secEmail;

        @Expose
        @SerializedName("secEmailHide")
        private String secEmailHide;

        @Expose
        @SerializedName("secEmailActivedStatus")
        private Boolean secEmailActivedStatus;

        @Expose
        @SerializedName("secMobile")
        private String secMobile;

        @Expose
        @SerializedName("secMobileHide")
        private String secMobileHide;

        @Expose
        @SerializedName("secMobileActivedStatus")
        private Boolean secMobileActivedStatus;

        public String getSecMobileHide() {
            return secMobileHide;
        }
    }
}
