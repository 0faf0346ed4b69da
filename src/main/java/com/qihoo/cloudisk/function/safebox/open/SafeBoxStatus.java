/*
 * Holds two flags set at construction, whether a safe box password is set and whether a phone is
 * bound, read by the presenter's status stage.
 */
package com.qihoo.cloudisk.function.safebox.open;

public class SafeBoxStatus {
    private boolean pwdSet, phoneBound;

    public SafeBoxStatus(boolean pwdSet, boolean phoneBound) {
        this.pwdSet = pwdSet;
        this.phoneBound = phoneBound;
    }

    public boolean getPwdSet() {
        return pwdSet;
    }

    public boolean getPhoneBound() {
        return phoneBound;
    }
}
