/*
 * Outcome of the safe-box check that SafeBoxPresenterImpl maps results and errors onto.
 */
package app.safebox.state;

public enum LockState {
    OPEN,
    NOT_OPEN,
    NEED_VERIFY
}
