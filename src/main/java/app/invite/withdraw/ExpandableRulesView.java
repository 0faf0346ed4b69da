/*
 * Supplies a rules view for a load-more footer slot. RulesViewFactory inflates the view lazily on
 * first access, load-more is always disabled, and the loading, complete and error states are
 * ignored.
 */
package app.invite.withdraw;

import android.content.Context;
import android.view.View;

import app.common.recycler.LoadMoreContract;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * 可展开/折叠的提现规则视图
 */
public final class ExpandableRulesView implements LoadMoreContract {
    public final Lazy mRootView;

    @Override
    public final boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    public final void showComplete() {
        // ignored
    }

    @Override
    public final void showLoading() {
        // ignored
    }

    @Override
    public final void showError() {
        // ignored
    }

    @Override
    public final void hide() {
        // INVISIBLE hides the view but keeps its layout space, unlike GONE.
        getRootView().setVisibility(View.INVISIBLE);
    }

    @Override
    public final View getView() {
        return getRootView();
    }

    public final View getRootView() {
        return (View) mRootView.getValue();
    }

    // 折叠时规则文本显示的最大行数
    public final int mMaxLines;

    public ExpandableRulesView(final Context context) {
        super();
        // Set before the lazy is created. The factory reads it only when the view is first
        // inflated, as the line cap while collapsed.
        mMaxLines = 6;
        mRootView = LazyKt.lazy(new RulesViewFactory(context, this));
    }
}
