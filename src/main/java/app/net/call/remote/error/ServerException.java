package app.net.call.remote.error;

import org.json.JSONObject;

/**
 * An error answer of a block server, with the answer's JSON.
 */
public class ServerException extends RuntimeException {
    public final Response response;

    public ServerException(JSONObject json) {
        super(json == null ? null : json.optString("errmsg"));
        this.response = new Response(json);
    }

    public Response getResponse() {
        return response;
    }

    public static class Response {
        public final JSONObject json;

        public Response(JSONObject json) {
            this.json = json == null ? new JSONObject() : json;
        }

        public JSONObject getJson() {
            return json;
        }
    }
}
