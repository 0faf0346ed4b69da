package app.res;

import com.qihoo.cloudisk.R;

/**
 * Layout ids used by the shared widgets, pinned to R.layout.
 */
public final class ResLayout {
    public static final int locationbar = R.layout.locationbar;
    public static final int locationbar_item = R.layout.locationbar_item;
    public static final int multi_status_empty_view = R.layout.multi_status_empty_view;
    public static final int multi_status_error_view = R.layout.multi_status_error_view;
    public static final int multi_status_loading_view = R.layout.multi_status_loading_view;
    public static final int multi_status_network_error_view = R.layout.multi_status_network_error_view;
    public static final int recycler_view_default_loadmore_footer = R.layout.recycler_view_default_loadmore_footer;

    private ResLayout() {
    }
}
