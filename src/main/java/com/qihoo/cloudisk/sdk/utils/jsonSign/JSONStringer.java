package com.qihoo.cloudisk.sdk.utils.jsonSign;

/**
 * Builds JSON text into out; Scope tracks nesting so separators are placed correctly.
 */
class JSONStringer {
    /**
     * The output data.
     */
    StringBuilder out;

    /**
     * Returns the encoded JSON string.
     *
     * <p><strong>Warning:</strong> although it contradicts the general contract
     * of {@link Object#toString}, this method returns null if the stringer
     * contains no data.
     */
    @Override
    public String toString() {
        // Throws NullPointerException if out has not been assigned.
        return out.length() == 0 ? null : out.toString();
    }

    /**
     * The innermost open scope decides whether a comma is needed before the next element, and
     * whether a value or a key comes next.
     */
    enum Scope {

        /**
         * An array with no elements requires no separators or newlines before
         * it is closed.
         */
        EMPTY_ARRAY,

        /**
         * A array with at least one value requires a comma and newline before
         * the next value.
         */
        NONEMPTY_ARRAY,

        /**
         * An object with no keys or values requires no separators or newlines
         * before it is closed.
         */
        EMPTY_OBJECT,

        /**
         * An object whose most recent element is a key. The next element must
         * be a value.
         */
        DANGLING_KEY,

        /**
         * An object with at least one name/value pair requires a comma and
         * newline before the next element.
         */
        NONEMPTY_OBJECT,

        NULL,
    }
}
