/*
 * Generic response envelope: Gson fills data with the typed payload next to errno and errmsg
 * inherited from BaseResponse.
 */
package weltatro.account.model;

import com.google.gson.annotations.SerializedName;

/**
 * 公共response数据类型
 */
public class ApiResponse<T> extends BaseResponse{

    @SerializedName("data")
    public T data;

    @Override
    public String toString() {
        return "NetModel{" +
                "errno=" + errorCode +
                ", errmsg='" + errorMessage + '\'' +
                ", data=" + data +
                '}';
    }
}
