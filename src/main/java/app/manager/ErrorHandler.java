/*
 * Turns failures into resolve codes for the logged-in session, and as a static helper maps I/O
 * failures to ApiException codes. handleError sends a relogin exception to autoRelogin and other
 * ApiErrorExceptions to handleCallbackError, which hands them to the callback; everything else
 * goes to a code check. autoRelogin runs under a lock shared by all instances and tries at most
 * once every five minutes, returning the last outcome in between. Once markDestroyed has been
 * called, handleError returns USER_DESTROYED for every input.
 */
package app.manager;

import android.text.TextUtils;

import app.async2.ErrorCodes;
import app.async2.Lifecycle;
import app.backup.UserSession;
import app.common.dialog.ApiException;
import app.log.LogHelper;
import app.net.api.error.detail.ApiErrorException;
import app.net.api.error.detail.ReloginRequiredException;

import java.io.FileNotFoundException;
import java.io.IOError;
import java.io.IOException;

/**
 * 2006 自动登陆
 * 2008 回调
 * 其他 传递
 */
public class ErrorHandler implements Lifecycle {

    /**
     * Receives API errors that cannot be resolved here. GlobalManager's implementation logs the
     * user out.
     */
    public interface ErrorCallback {
        void onError(final ApiErrorException e);
    }

    /**
     * Static, so relogin attempts from all handler instances are serialised, not just those of one
     * handler.
     */
    public static final Object lock = new Object();

    /**
     * Time of the last successful relogin. -1 means none, so the first attempt always passes the
     * five-minute check.
     */
    public long lastLoginTime = -1;

    /**
     * Outcome of the last relogin attempt, returned while attempts are being skipped. It stays -1
     * until an attempt succeeds or fails outside the callback path.
     */
    public int errorCode = -1;

    public ErrorCallback callback;

    public UserSession session;

    public boolean stopped = false;

    public ErrorHandler(UserSession session, ErrorCallback callback) {
        this.callback = callback;
        this.session = session;
    }


    /**
     * Maps e to an ApiException code and throws it. FileNotFoundException is tested before
     * IOException because it is a subclass. If no code applies, e is rethrown unchanged when
     * autoThrow is true; otherwise the method returns quietly.
     */
    public static void handleException(Throwable e, boolean autoThrow) {
        if (e == null) {
            return;
        }
        int errorCode = 0;
        if (e instanceof IOError) {
            errorCode = 130;
        } else if (e instanceof FileNotFoundException) {
            errorCode = 120;
        } else if (e instanceof IOException) {
            // Reads the global session, so its settings must have been set at login before an
            // IOException reaches here.
            if (!GlobalManager.getInstance().getSession().settings.hasSaveSdPath()) {
                //尚未配置任何路径。
                errorCode = 115;
            } else {
                String msg = e.getMessage();
                // ENOSPC is the POSIX error name for no space left on device. It is detected only
                // by its text in the message.
                if (!TextUtils.isEmpty(msg) && msg.contains("ENOSPC")) {
                    errorCode = 110;
                } else {
                    errorCode = 130;
                }
            }
        }

        if (errorCode != 0) {
            throw new ApiException(errorCode, "", e);
        }

        if (autoThrow) {
            sneakyThrow(e);
        }
    }



    public int handleError(Throwable e) {
        if (isDestroyed()) {
            return ResolveCode.USER_DESTROYED;
        }

        // This test order decides which branch runs when a throwable matches more than one type.
        if (e instanceof ReloginRequiredException) {
            return autoRelogin(e);
        } else if (e instanceof ApiErrorException) {
            return handleCallbackError(e);
        } else {
            // Any code other than 9999 gives RETURN; 9999 is treated like a destroyed user.
            int code = ErrorCodes.getErrorCode(e);
            if (code != 9999) {
                return ResolveCode.RETURN;
            } else {
                return ResolveCode.USER_DESTROYED;
            }
        }
    }


    public final int autoRelogin(Throwable e) {
        synchronized (lock) {
            LogHelper.debugWithTag ("event", "## 处理2006");
            // Five minutes is 300000 ms. If the last relogin was 120000 ms ago, the attempt is
            // skipped and the stored errorCode is returned.
            if (System.currentTimeMillis() - lastLoginTime > 5 * 60 * 1000) {

                try {
                    // Throws IllegalStateException on the main thread. That lands in the catch
                    // below and yields RETURN.
                    GlobalManager.getInstance().flushPendingWork();
                    session.settings.getOrSetLastLoginTime(System.currentTimeMillis());
                    // The time is stored only after the work above succeeds, so a failed attempt
                    // leaves the window open and the next call tries again.
                    lastLoginTime = System.currentTimeMillis();
                    errorCode = ResolveCode.DONE_AND_CONTINUE;

                    LogHelper.logFormatted ("event", "处理2006成功，自动登录。: " + session.user.qid);
                    return errorCode;

                } catch (Throwable e1) {
                    if (e1 instanceof ApiErrorException) {
                        // This path leaves errorCode and lastLoginTime unchanged and returns
                        // DONE_AND_BREAK after the callback.
                        return handleCallbackError(e1);
                    }

                    errorCode = ResolveCode.RETURN;

                    LogHelper.logFormatted ("event", "处理2006出错，无法自动登录: " + session.user.qid);

                    return errorCode;
                }
            } else {
                LogHelper.logFormatted ("event", "自动跳过2006， " +
                        "上次登录 " + (System.currentTimeMillis() - lastLoginTime) + "ms 前, 处理结果 " + errorCode);
            }
            return errorCode;

        }
    }

    /**
     * Calls the callback only for an ApiErrorException, but returns DONE_AND_BREAK for any input.
     * callback must be non-null at that point.
     */
    public final int handleCallbackError(Throwable e) {
        // 2008 回调告知
        LogHelper.debugWithTag ("event", "## 处理2008");
        if (e instanceof ApiErrorException) {
            ApiErrorException exception = (ApiErrorException) e;
            callback.onError(exception);
        }
        return ResolveCode.DONE_AND_BREAK;
    }

    /**
     * Results of handleError and its helpers, which callers compare against.
     */
    static class ResolveCode {

        static final int USER_DESTROYED = 1000;
        static final int RETURN = 1002;
        static final int DONE_AND_CONTINUE = 1001;
        static final int DONE_AND_BREAK = 1004;

    }

    @Override
    public void release() {

    }

    /**
     * After this, handleError returns USER_DESTROYED without inspecting the error.
     */
    @Override
    public void markDestroyed() {
        this.stopped = true;
    }

    @Override
    public boolean isDestroyed() {
        return stopped;
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable e) throws T {
        // Generic erasure makes the cast unchecked, so no ClassCastException occurs and the
        // original throwable propagates unwrapped.
        throw (T) e;
    }

}
