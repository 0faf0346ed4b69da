/*
 * Maps the StatusView calls onto a MultiStatusView that each subclass supplies through
 * getStatusView, switching it between loading, error, empty and content states. Retriable errors
 * and the empty state send taps to onRetryClick, which reloads the presenter only if it implements
 * Reloadable; otherwise a tap does nothing.
 */
package com.qihoo.cloudisk.mvp;

import android.view.View;

import com.qihoo.cloudisk.widget.MultiStatusView;

public abstract class BaseStatusFragment<T extends Presenter> extends BaseMvpFragment<T> implements StatusView<T>{

    @Override
    public void showLoading() {
        getStatusView().showLoading();
    }

    @Override
    public void showError(int errorCode, String errorMessage, boolean retriable) {
        // Only retriable errors get a click listener that calls onRetryClick.
        if(retriable) {
            getStatusView().showErrorWithListener(errorCode, errorMessage, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRetryClick();
                }
            });
        } else {
            getStatusView().showErrorWithIcon(errorCode, errorMessage);
        }
    }

    @Override
    public void showErrorResource(int errorCode, int messageRes, boolean retriable) {
        // Resolves the string resource here so both error paths share the display logic in
        // showError.
        showError(errorCode, getString(messageRes), retriable);
    }

    @Override
    public void showEmpty() {
        getStatusView().showEmpty();

        // The listener goes on the view exposed after showEmpty, so tapping the empty state
        // reloads the same way a retry does.
        getStatusView().getEmptyView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryClick();
            }
        });
    }

    public void showEmptyMessage(int res) {
        // Same as showEmpty but with a custom message; the empty view again gets the reload
        // listener.
        getStatusView().showEmptyMessage(getString(res));

        getStatusView().getEmptyView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryClick();
            }
        });
    }

    @Override
    public void showContent() {
        getStatusView().showContent();
    }

    protected abstract MultiStatusView getStatusView();

    protected void onRetryClick() {
        if(presenter instanceof Reloadable) {
            ((Reloadable) presenter).reload();
        }
    }
}
