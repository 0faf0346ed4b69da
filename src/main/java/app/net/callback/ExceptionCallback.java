package app.net.callback;

/**
 * 异常回调接口
 */
public interface ExceptionCallback {

    /**
     * 出现异常时会回调此接口
     */
    void onException(int requestType, String message, Throwable t);
}
