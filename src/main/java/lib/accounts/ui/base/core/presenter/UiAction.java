package lib.accounts.ui.base.core.presenter;

/**
 * A user action a presenter hands to its view (submit, log in, resend, ...); the view calls it when
 * the matching control is used.
 */
public interface UiAction {
    void call();
}
