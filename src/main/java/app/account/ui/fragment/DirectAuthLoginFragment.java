package app.account.ui.fragment;

import app.account.strings.PresenterBinding;
import com.qihoo360.accounts.ui.base.p.DirectAuthLoginPresenter;

/**
 * The third-party log-in started straight away (EmptyViewDialogAddAccountActivity's
 * "qihoo_account_direct_oauth_login"): the same empty page as the bind flow's, which starts the
 * log-in of the type in "qihoo_accounts_auth_login_type" when its presenter listens; the presenter
 * ends the host when the log-in ends, fails or is cancelled.
 */
@PresenterBinding(DirectAuthLoginPresenter.class)
public class DirectAuthLoginFragment extends AuthBindFragment {
}
