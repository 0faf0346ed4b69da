package app.res;

import com.qihoo.cloudisk.R;

/**
 * Attribute ids used by the shared widgets, pinned to R.attr.
 */
public final class Attrs {
    public static final int state_indeterminate = R.attr.state_indeterminate;

    private Attrs() {
    }
}
