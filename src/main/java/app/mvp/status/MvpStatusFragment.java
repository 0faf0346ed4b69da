package app.mvp.status;

import android.view.View;

import com.qihoo.cloudisk.widget.MultiStatusView;

/**
 * Fragment base of an MVP screen with a MultiStatusView: loading, hidden (content) and error
 * states. A retry on the error page goes to the presenter when it is a RetryCallback.
 */
public abstract class MvpStatusFragment<P extends Lifecycle> extends MvpFragment<P> implements StatusContract<P> {

    public abstract MultiStatusView getMultiStatusView();

    public void showLoading() {
        MultiStatusView statusView = getMultiStatusView();
        if (statusView != null) {
            statusView.showLoading();
        }
    }

    public void hideStatus() {
        MultiStatusView statusView = getMultiStatusView();
        if (statusView != null) {
            statusView.showContent();
        }
    }

    public void showEmptyPage() {
        MultiStatusView statusView = getMultiStatusView();
        if (statusView != null) {
            statusView.showEmpty();
        }
    }

    public void hideLoading() {
        hideStatus();
    }

    public void showErrorCode(int iconId, int messageResId, boolean hasRetry) {
        showErrorMessage(iconId, getString(messageResId), hasRetry);
    }

    /** The error page's retry: the presenter loads again when it is a RetryCallback. */
    public void onRetryClick() {
        if (presenter instanceof RetryCallback) {
            ((RetryCallback) presenter).onRetry();
        }
    }

    public void showErrorPage(int messageResId) {
        showErrorMessage(-1, getString(messageResId), false);
    }

    @Override
    public void showErrorMessage(int iconId, String message, boolean hasRetry) {
        MultiStatusView statusView = getMultiStatusView();
        if (statusView == null) {
            return;
        }
        View.OnClickListener retry = null;
        if (hasRetry) {
            retry = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    onRetryClick();
                }
            };
        }
        statusView.showErrorWithListener(iconId, message, retry);
    }
}
