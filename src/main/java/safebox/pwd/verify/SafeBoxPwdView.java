/*
 * Screen operations the presenter calls: navigation to files or phone binding, avatar, submit
 * button state, loading dialog, toasts and closing.
 */
package safebox.pwd.verify;

import app.mvp.status.PresenterContract;

public interface SafeBoxPwdView extends PresenterContract<SafeBoxPwdPresenter> {

    void gotoSafeBoxFiles();

    void showAvatar(String avatarUrl);

    void setSubmitEnabled(boolean enabled);

    void showLoading(boolean loading);

    void showToast(String msg);

    void gotoBindPhone();

    void finish();
}
