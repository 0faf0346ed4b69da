/*
 * Masks digits four to seven of an 11-digit string that starts with 1, so "12345678901" becomes
 * "123****8901"; any other input is returned unchanged.
 */
package com.qihoo.cloudisk.accountlib.util;

public class PhoneNumberMasker {

    public static String maskPhone(String phone) {
        if ( phone.length() != 11 ) {
            return phone;
        }

        if ( !phone.startsWith("1") ) {
            return phone;
        }

        if ( !phone.matches("[0-9]{11}") ) {
            return phone;
        }

        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
