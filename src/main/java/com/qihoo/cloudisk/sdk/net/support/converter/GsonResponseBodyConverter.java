/*
 * Decodes a JSON response with Gson and adds extra handling for NetModel subclasses. For those
 * types, parse unwraps a "data" object when there is one and copies errno and errmsg from the
 * outer envelope. convert then throws TokenInvalidException or QTInvalidException, carrying the
 * model, for retryable or unavailable error codes. Other types are decoded from the whole body
 * unchanged.
 */
package com.qihoo.cloudisk.sdk.net.support.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.qihoo.cloudisk.sdk.core.ErrorHelper;
import com.qihoo.cloudisk.sdk.net.model.JsonModel;
import com.qihoo.cloudisk.sdk.net.model.NetModel;
import retrofit2.Converter;
import com.qihoo.cloudisk.sdk.net.support.token.exception.QTInvalidException;
import com.qihoo.cloudisk.sdk.net.support.token.exception.TokenInvalidException;
import com.qihoo.cloudisk.utils.log.LogUtil;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private final Gson gson;
    private final Type type;
    private final TypeAdapter<T> adapter;

    GsonResponseBodyConverter(Type type, Gson gson, TypeAdapter<T> adapter) {
        this.type = type;
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // Reads the full body as a string, which consumes it, so the same text is reused for
        // logging and parsing.
        String json = value.string();
        LogUtil.debug("BaseApi", "convert:" + json);
        T data;
        if(type instanceof Class && NetModel.class.isAssignableFrom((Class<?>)type)){
            NetModel netModel = (NetModel) parse(json);
            if(netModel != null){
                if(ErrorHelper.isRetryable(netModel.errno)){
                    throw new TokenInvalidException(netModel.errno, netModel.errmsg, netModel);
                }else if(ErrorHelper.isUnavailable(netModel.errno)){
                    throw new QTInvalidException(netModel.errno, netModel.errmsg, netModel);
                }
                return (T) netModel;
            }
            // Reached only if parse returned null; the whole body is then decoded directly.
            data = adapter.fromJson(json);
        }else{
            data = adapter.fromJson(json);
        }
        return data;
    }

    /**
     * Any parse failure, including a body that is not a JSON object, is rethrown as an IOException
     * with the cause's message.
     */
    private T parse(String json) throws IOException {
        if(type == JsonModel.class){
            try{
                return (T) parseJsonModel(json);
            }catch (Throwable throwable){
                throw new IOException("Parse error:" + throwable.getMessage());
            }
        }else{
            try{
                T t;
                JSONObject jsonObject = new JSONObject(json);
                // Example: {"errno":0,"errmsg":"","data":{...}} builds the model from the inner
                // object and sets errno to 0. If "data" is an array or a string, or is missing,
                // the adapter decodes the whole document instead.
                if(jsonObject.has("data")){
                    Object data = jsonObject.get("data");
                    if(data instanceof JSONObject){
                        // Model is read from the "data" object; errno/errmsg come from the envelope
                        t = adapter.fromJson(data.toString());
                        NetModel netModel = (NetModel) t;
                        netModel.errno = jsonObject.optInt("errno");
                        netModel.errmsg = jsonObject.optString("errmsg");
                    }else{
                        t = adapter.fromJson(json);
                    }
                }else{
                    t = adapter.fromJson(json);
                }
                return t;
            }catch (Throwable throwable){
                throw new IOException("Parse error:" + throwable.getMessage());
            }
        }
    }

    /**
     * optInt and optString give 0 and an empty string when errno or errmsg is missing. data is
     * null unless the "data" value is a JSON object.
     */
    private JsonModel parseJsonModel(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        JsonModel model = new JsonModel();
        model.errno = jsonObject.optInt("errno");
        model.errmsg = jsonObject.optString("errmsg");
        model.data = jsonObject.optJSONObject("data");
        return model;
    }
}
