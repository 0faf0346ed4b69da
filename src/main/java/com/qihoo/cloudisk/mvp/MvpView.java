/*
 * View side of the contract: presenter wiring, resource toasts, liveness check.
 */
package com.qihoo.cloudisk.mvp;

public interface MvpView<T extends Presenter> {
    void setPresenter(T presenter);
    void showToast(int res, int duration);
    boolean isActive();
}
