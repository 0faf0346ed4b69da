/*
 * Argument checks that throw NullPointerException for a null reference and
 * IllegalArgumentException, carrying the message as text, for a false condition.
 */
package app.common.dialog;

public final class Preconditions {
    public static <T> T checkNotNull(T reference) {
        if (reference != null) {
            return reference;
        }
        throw new NullPointerException();
    }

    public static void checkArgument(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }
}
