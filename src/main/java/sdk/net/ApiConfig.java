/*
 * Holds static network settings. getResponseType returns -1 until responseType is assigned, and
 * CaptchaRequester then sends no type parameter.
 */
package sdk.net;

public class ApiConfig {

    public static int responseType = -1;
    public static int retryCount = 0;
    public static String sessionKey;

    public static int getResponseType() {
        return responseType;
    }

    public enum ResponseType {
        RESPONSE_INT, RESPONSE_BOOL, RESPONSE_STRING, RESPONSE_JSONOBJECT,
    }
}
