/*
 * Serializable holder for an account's login email, security email, and a security mobile split
 * into zone and number.
 */
package com.qihoo360.accounts.ui.base.model;

import java.io.Serializable;

public class SecWaysModel implements Serializable {
    public String mLoginEmail;
    public String mSecEmail;
    public SecMobile mSecMobile;

    public static class SecMobile implements Serializable {
        public String mZone;
        public String mNumber;
    }
}
