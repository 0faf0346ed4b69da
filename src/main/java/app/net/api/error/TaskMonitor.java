package app.net.api.error;

/**
 * Work run before an automatic sign-in retry (ErrorHandler.autoRelogin through
 * GlobalManager.flushPendingWork): the app fetches a fresh token and sets the user again. Runs off
 * the main thread; may throw (an ApiErrorException ends the session).
 */
public interface TaskMonitor {
    void flush();
}
