/*
 * Screen calls the safe-box presenter makes: loading flag, three lock states, errors, closing.
 */
package app.safebox.state;

import app.mvp.status.PresenterContract;

public interface SafeBoxView extends PresenterContract<SafeBoxPresenter> {
    void setLoading(boolean b);

    void showNeedVerify();

    void showOpen();

    void showNotOpen();

    void finish();

    void showError(String message, int type);
}
