package app.common.network;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Envelope of every cloud API answer: {"errno":0,"errmsg":"","data":{...}}. errno 0 means success.
 * The converter (app.net.convert.GsonResponseBodyConverter) parses an object-valued "data" into the
 * subclass and copies errno/errmsg here; otherwise the whole body is parsed, which fills these
 * fields through their serialized names.
 */
public class NetResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("errno")
    public int errorCode;

    @SerializedName("errmsg")
    public String errorMessage;
}
