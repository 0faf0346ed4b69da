/*
 * Adds loading, error, empty and content states; showErrorResource takes a string resource id as
 * its message.
 */
package com.qihoo.cloudisk.mvp;

public interface StatusView<T extends Presenter> extends MvpView<T>{
    void showLoading();
    void showError(int ecode, String emsg, boolean retriable);
    void showErrorResource(int ecode, int emsg, boolean retriable);
    void showEmpty();
    void showContent();
}
