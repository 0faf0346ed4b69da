/*
 * Check step that passes only when the account manager reports a privileged account, answering
 * synchronously.
 */
package action;

import app.cloud.client.feature.account.AccountManager;

/**
 * Passes only privileged accounts.
 */
public class LoginCheckStep extends VipCheckStep {

	@Override
	public void check(final BooleanCallback callback) {
		AccountManager accountManager = AccountManager.getInstance();

		if (accountManager.isPrivileged()) {
			callback.onResult(true);
		} else
			callback.onResult(false);
	}

	@Override
	public boolean accepts(int attempt) {
		// With false here, a failed check ends the chain at once instead of rerunning this step.
		return false;
	}
}
