/*
 * Holds the two flags from the status check; the constructor takes phoneBound first, then pwdSet.
 */
package safebox.open;

public class SafeBoxStatus {

    public boolean phoneBound;
    public boolean pwdSet;

    public SafeBoxStatus(boolean bound, boolean set) {
        phoneBound = bound;
        pwdSet = set;
    }

    public boolean getPwdSet() {
        return pwdSet;
    }

    public boolean getPhoneBound() {
        return phoneBound;
    }
}
