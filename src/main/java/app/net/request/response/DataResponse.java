/*
 * Parses the common error fields, then one payload entry named by dataKey, whose expected shape is
 * chosen by responseType. The no-argument constructor expects a JSON object; the other constructor
 * takes the type. Example: with the defaults, {"errno":0,"data":{"a":1}} gives errorCode 0 and
 * jsonData {"a":1}.
 */
package app.net.request.response;

import java.util.Map;

import org.json.JSONObject;

import sdk.net.ResponseType;

/**
 * 用于返回特定字段的response
 * 例如返回的是{"errno":0, "data":{}}, 这里的data是{}
 */
public class DataResponse extends BaseResponse {
    public String dataKey = "data";

    public ResponseType responseType;
    //返回类型是json字符串时，这个就是{}
    public JSONObject jsonData;
    //返回类型是普通字符串时，这个就是字符串
    public String stringData;
    //返回类型是map类型时 这个对象包含相应数据
    public Map<String, String> mapData;



    public DataResponse() {
        super();
        this.responseType = ResponseType.RESPONSE_JSONOBJECT;
    }

    @Override
    public void parseJson(JSONObject response) {
        super.parseJson(response);
        if (response == null) {
            return;
        }

        response.optInt("consume");

        // A missing key leaves jsonData null in the object case and sets stringData to an empty
        // string in the string case.
        switch (responseType) {
            case RESPONSE_JSONOBJECT:
                jsonData = response.optJSONObject(dataKey);
                break;
            case RESPONSE_STRING:
                stringData = response.optString(dataKey);
                break;
            case RESPONSE_BOOL:
                response.optBoolean(dataKey);
                break;
            case RESPONSE_INT:
                response.optInt(dataKey);
                break;
        }
        ;
    }

     public void processMap(final Map<String, String> map) {

     }

    public Map<String, String> getMap() {
        return mapData;
    }

    public JSONObject getJson() {
        return jsonData;
    }

    public String getString() {
        return stringData;
    }

    /**
     * parseJson does not set mapData; it holds only what setMap gives.
     */
    public void setMap(Map<String, String> map){
        this.mapData = map;
    }

    /**
     * A null key is ignored and the previous key is kept; set the key before parsing, since
     * parseJson reads it.
     */
    public void setDataKey(String key) {
        if (key != null) {
            dataKey = key;
        }
    }

    public DataResponse(ResponseType type) {
        super();
        this.responseType = type;
    }
}
