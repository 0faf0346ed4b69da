package app.res;

import com.qihoo.cloudisk.R;

/**
 * Styleables used by the shared widgets, pinned to R.styleable.
 */
public final class ResStyleable {
    public static final int[] MultiStatusView = R.styleable.MultiStatusView;
    public static final int MultiStatusView_emptyViewLayout = R.styleable.MultiStatusView_emptyViewLayout;
    public static final int MultiStatusView_errorViewLayout = R.styleable.MultiStatusView_errorViewLayout;
    public static final int MultiStatusView_loadingViewLayout = R.styleable.MultiStatusView_loadingViewLayout;
    public static final int MultiStatusView_networkErrorViewLayout = R.styleable.MultiStatusView_networkErrorViewLayout;
    public static final int[] SquareView = R.styleable.SquareView;
    public static final int SquareView_baseEdge = R.styleable.SquareView_baseEdge;

    private ResStyleable() {
    }
}
