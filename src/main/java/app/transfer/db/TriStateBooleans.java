/*
 * Maps a nullable Boolean to codes: null is 1, TRUE is 2, FALSE is 0; fromCode reads any other
 * code, e.g. 5, as FALSE.
 */
package app.transfer.db;

public final class TriStateBooleans {
    public static Boolean fromCode(int i) {
        if (i == 1) {
            return null;
        }
        if (i != 2) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    public static int toCode(Boolean bool) {
        if (bool == null) {
            return 1;
        }
        return bool.booleanValue() ? 2 : 0;
    }
}
