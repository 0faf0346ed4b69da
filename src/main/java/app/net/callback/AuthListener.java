package app.net.callback;

import app.net.model.RawResponse;

public interface AuthListener {
    /**
     * 响应回来的数据
     *
     * @param rawResponse 回应数据
     */
    void handleResponse(RawResponse rawResponse);


    /**
     * 返回异常状态
     *
     * @param statuscode 返回异常时的状态码
     */
    void onStatusCode(int statuscode);

}
