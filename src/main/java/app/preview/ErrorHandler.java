package app.preview;

import app.manager.GlobalManager;
import app.common.dialog.ApiException;
import app.net.api.error.detail.ApiErrorException;

/**
 * Sends API errors to GlobalManager; any other throwable is searched down its cause chain.
 */
public class ErrorHandler {
    /**
     * @param throwable tries to handle throwable
     * @return true if this throwable was handled by {@link ErrorHandler#handle(Throwable)}.
     * Unrecognized errors is returned as false.
     * This method will try to search the cause in the hierarchy if {@link Throwable#getCause()} is called
     * on the root {@code throwable}.
     */
    public boolean handle(final Throwable throwable) {
        if (throwable == null) {
            return false;
        } else if (throwable instanceof ApiException) {
            // ApiException is rewrapped as ApiErrorException 2008 so it reaches the same global
            // handler.
            final String errorMessage = ((ApiException) throwable).errorMessage;
            return handle(new ApiErrorException(2008, errorMessage));
        } else if (throwable instanceof ApiErrorException) {
            final GlobalManager globalManager = GlobalManager.getInstance();
            globalManager.handleThrowable(throwable);
            return true;
        } else {
            // Unrecognized types are never handled themselves; only their causes are checked, and
            // a null cause ends with false.
            return handleCause(throwable.getCause());
        }
    }

    /**
     * Same handling as {@link ErrorHandler#handle(Throwable)}, applied down the cause chain.
     */
    public final boolean handleCause(final Throwable throwable) {
        if (throwable == null) {
            return false;
        } else if (throwable instanceof ApiException) {
            final String errorMessage = ((ApiException) throwable).errorMessage;
            return handleCause(new ApiErrorException(2008, errorMessage));
        } else if (throwable instanceof ApiErrorException) {
            final GlobalManager globalManager = GlobalManager.getInstance();
            globalManager.handleThrowable(throwable);
            return true;
        } else {
            return handleCause(throwable.getCause());
        }
    }
}
