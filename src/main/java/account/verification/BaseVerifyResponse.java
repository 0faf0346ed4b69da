/*
 * Abstract AsyncStringRequestTask subclass whose constructor passes null for both superclass
 * arguments.
 */
package account.verification;

import net.jalvovia.async.AsyncStringRequestTask;

public abstract class BaseVerifyResponse extends AsyncStringRequestTask {

    protected BaseVerifyResponse() {
        super(null, null);
    }
}
