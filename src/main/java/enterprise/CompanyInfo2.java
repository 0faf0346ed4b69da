/*
 * Immutable Gson model with six string fields mapped by their JSON names. The mask constructor
 * follows the Kotlin default-argument pattern, and the no-argument constructor uses it to make
 * every field an empty string. equals compares each field with Objects.equals, so null fields are
 * matched safely, and two objects are equal only when all six fields match. hashCode folds the six
 * field hashes in declaration order with multiplier 31, and toString labels the output as
 * CompanyInfo.
 */
package enterprise;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import java.util.Objects;

public final class CompanyInfo2 {

    @SerializedName("captcha")
    private final String captcha;
    @SerializedName("zone")
    private final String zone;
    @SerializedName("uname")
    private final String uname;
    @SerializedName("ename")
    private final String ename;
    @SerializedName("uphone")
    private final String uphone;
    @SerializedName("uemail")
    private final String uemail;

    public CompanyInfo2(String captcha, String zone, String uname, String ename, String uphone, String uemail) {
        this.captcha = captcha;
        this.zone = zone;
        this.uname = uname;
        this.ename = ename;
        this.uphone = uphone;
        this.uemail = uemail;
    }

    // Each set bit of the mask replaces the matching argument with an empty string.
    public CompanyInfo2(String captcha, String zone, String uname, String ename, String uphone, String uemail,
                        int mask, DefaultConstructorMarker marker) {
        // Bits map in argument order, 1 for captcha through 0x20 for uemail. For example, mask 5
        // sets bits 1 and 4, so captcha and uname become empty while the other four arguments are
        // kept.
        this((mask & 1) != 0 ? "" : captcha, (mask & 2) != 0 ? "" : zone, (mask & 4) != 0 ? "" : uname,
                (mask & 8) != 0 ? "" : ename, (mask & 0x10) != 0 ? "" : uphone, (mask & 0x20) != 0 ? "" : uemail);
    }

    public CompanyInfo2() {
        // 63 is 0x3F, setting all six bits, so every field becomes an empty string and the null
        // arguments are never used.
        this(null, null, null, null, null, null, 63, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CompanyInfo2)) {
            return false;
        }
        CompanyInfo2 that = (CompanyInfo2) other;
        if (!Objects.equals(captcha, that.captcha)) {
            return false;
        }
        if (!Objects.equals(zone, that.zone)) {
            return false;
        }
        if (!Objects.equals(uname, that.uname)) {
            return false;
        }
        if (!Objects.equals(ename, that.ename)) {
            return false;
        }
        if (!Objects.equals(uphone, that.uphone)) {
            return false;
        }
        if (!Objects.equals(uemail, that.uemail)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return (((((((((captcha.hashCode() * 31) + zone.hashCode()) * 31) + uname.hashCode()) * 31) + ename.hashCode()) * 31) + uphone.hashCode()) * 31) + uemail.hashCode();
    }

    @Override
    public String toString() {
        return "CompanyInfo(captcha=" + captcha + ", zone=" + zone + ", uname=" + uname + ", ename=" + ename + ", uphone=" + uphone + ", uemail=" + uemail + ")";
    }
}
