package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;


/**
 * The complete-user-info entry page: complete by phone, complete by e-mail, and the skip link with its visibility.
 */
public interface CaptchaViewActions {
    void setPhoneClickListener(Action10 callback);

    void setEmailClickListener(Action10 callback);

    void setBindPhoneVisibility(int visibility);

    void setBindPhoneClickListener(Action10 callback);

    boolean isSkipAllowed();
}
