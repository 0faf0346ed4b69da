/*
 * Masks digits four to seven of an 11-digit number starting with 1, e.g. 12345678901 becomes
 * 123****8901; other input comes back unchanged.
 */
package app.util;

public class PhoneMasker {

    public static String mask(String phone) {
        if (phone.length() != 11 || !phone.startsWith("1")
                || !phone.matches("[0-9]{11}")) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
