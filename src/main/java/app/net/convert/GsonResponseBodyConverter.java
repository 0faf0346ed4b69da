/*
 * Reads the whole body as a string, logs it and parses it with the Gson adapter, unwrapping an
 * errno/errmsg/data envelope for some types. For a Class assignable to NetModel or NetResponse,
 * parseResponse parses only an object-valued data field and copies errno and errmsg onto the
 * result, falling back to the whole body otherwise. NetResponse results are then checked: codes
 * matched by ErrorCodes raise ReloginRequiredException or ApiErrorException. Any other type goes
 * straight to the adapter.
 */
package app.net.convert;

import app.async2.ErrorCodes;
import app.common.network.JsonObjectResponse;
import app.common.network.NetResponse;
import com.qihoo.cloudisk.sdk.net.model.NetModel;
import app.log.LogHelper;
import retrofit2.Converter;
import app.net.api.error.detail.ApiErrorException;
import app.net.api.error.detail.ReloginRequiredException;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用 Gson 解析响应体，NetResponse 类型会拆开 errno/errmsg/data 外层
 *
 * @param <T> 解析结果类型
 */
public final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    public final TypeAdapter<T> adapter;
    public final Type type;

    public GsonResponseBodyConverter(Type type, Gson gson, TypeAdapter<T> adapter) {
        this.type = type;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // string() consumes the body, so every later step works on this String rather than on
        // value.
        String body = value.string();
        LogHelper.debugWithTag("BaseApi", "convert:" + body);
        if ((type instanceof Class)) {
            // The sdk models (NetModel, e.g. NodeModel) come in the same envelope: their object
            // "data" is unwrapped too, and an error body parses straight into their errno/errmsg.
            if (NetModel.class.isAssignableFrom((Class<? extends T>) type)) {
                T model = parseResponse(body);
                // A null model, for example from a body of JSON null, falls through to plain
                // parsing below.
                if (model != null) {
                    return model;
                }
            }
            if (NetResponse.class.isAssignableFrom((Class<? extends T>) type)) {
                // 目前支持包装一层的data的数据结构
                NetResponse response = (NetResponse) parseResponse(body);
                if (response != null) {
                    // 处理NetResponse中的错误码
                    if (ErrorCodes.isNetworkErrorCode(response.errorCode)) {
                        throw new ReloginRequiredException(response.errorCode, response.errorMessage, response);
                    }
                    if (ErrorCodes.isRetryableCode(response.errorCode)) {
                        throw new ApiErrorException(response.errorCode, response.errorMessage, response);
                    }
                    // Codes matched by neither test, including other nonzero ones, come back
                    // inside the response for the caller to inspect.
                    return (T) response;
                }

            }
            return adapter.fromJson(body);
        } else  {
            // Parameterized and other non-Class types get no envelope handling and no error-code
            // checks.
            return adapter.fromJson(body);
        }
    }

    public final T parseResponse(String body) throws IOException {
        // Compared by identity, so only JsonObjectResponse itself gets the raw JSONObject path;
        // subclasses take the adapter path.
        if (type == JsonObjectResponse.class) {
            try {
                return (T) parseBaseResponse(body);
            } catch (Throwable e) {
                throw new IOException("Parse error:" + e.getMessage());
            }
        } else {
            try {
                JSONObject json = new JSONObject(body);
                Object object = null;
                // Example: {"errno":5,"errmsg":"busy","data":{"id":1}} parses only {"id":1} and
                // then sets errno 5 and errmsg busy on it; with "data":[1], or with no data field,
                // the whole body goes to the adapter.
                if (json.has("data")) {
                    Object data = json.get("data");
                    if (data instanceof JSONObject) {
                        object = adapter.fromJson(data.toString());
                        if (object instanceof NetModel) {
                            ((NetModel) object).errno = json.optInt("errno");
                            ((NetModel) object).errmsg = json.optString("errmsg");
                        } else {
                            // A result that is neither NetModel nor NetResponse fails this cast,
                            // and the catch below turns the failure into IOException.
                            NetResponse response = ((NetResponse) object);
                            // optInt yields 0 when errno is missing or not numeric, so a body
                            // without errno reads as code 0.
                            response.errorCode = json.optInt("errno");
                            response.errorMessage = json.optString("errmsg");
                        }
                    } else {
                        object = adapter.fromJson(body);
                    }
                } else {
                    object = adapter.fromJson(body);
                }
                return (T) object;
            } catch (Throwable e) {
                // JSON syntax errors, cast failures and adapter errors all surface as IOException
                // that carries only the original message.
                throw new IOException("Parse error:" + e.getMessage());
            }
        }
    }

    public final JsonObjectResponse parseBaseResponse(String jsonString) throws JSONException {
        JSONObject obj = new JSONObject(jsonString);
        JsonObjectResponse response = new JsonObjectResponse();
        // The opt getters return defaults for missing fields instead of throwing, so only a body
        // that is not a JSON object raises JSONException.
        response.errno = obj.optInt("errno");
        response.errmsg = obj.optString("errmsg");
        response.data = obj.optJSONObject("data");
        return response;
    }
}
