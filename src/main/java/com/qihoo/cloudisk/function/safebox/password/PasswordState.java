/*
 * Immutable pair of an enabled flag and a hint message, compared by value so two states with the
 * same flag and hint are equal.
 */
package com.qihoo.cloudisk.function.safebox.password;

public class PasswordState {

    /**
     * 是否可用
     */
    private boolean enabled;

    /**
     * 提示信息
     */
    private String hint;


    public PasswordState(boolean enabled, String hint) {
        this.enabled = enabled;
        this.hint = hint;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getHint() {
        return hint;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PasswordState state = (PasswordState) o;

        if (enabled != state.enabled) return false;
        // A null hint equals only another null hint.
        return hint != null ? hint.equals(state.hint) : state.hint == null;

    }

    @Override
    public int hashCode() {
        // Example: enabled true with a null hint hashes to 31 * 1 + 0 = 31; enabled false with a
        // null hint gives 0.
        int result = (enabled ? 1 : 0);
        result = 31 * result + (hint != null ? hint.hashCode() : 0);
        return result;
    }
}
