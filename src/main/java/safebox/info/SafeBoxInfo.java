/*
 * Value holder for whether a password exists and the phone number; two instances are equal when
 * both fields match.
 */
package safebox.info;

public class SafeBoxInfo {
    public boolean hasPassword;
    public String  phone;

    public SafeBoxInfo(boolean hasPassword, String phone) {
        this.hasPassword = hasPassword;
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public boolean getHasPassword() {
        return hasPassword;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || SafeBoxInfo.class != o.getClass()) return false;

        SafeBoxInfo that = (SafeBoxInfo) o;

        if (hasPassword != that.hasPassword) return false;
        // A null phone equals only another null phone.
        return phone != null ? phone.equals(that.phone) : that.phone == null;

    }

    @Override
    public int hashCode() {
        // The hash combines both fields the same way equals compares them; for example, true with
        // a null phone gives 31 * 1 + 0 = 31.
        int result = (hasPassword ? 1 : 0);
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        return result;
    }
}
