package sdk.net;

/** How an account answer is read: as plain text, a JSON object, a boolean or an int. */
public enum ResponseType {
    RESPONSE_STRING,
    RESPONSE_JSONOBJECT,
    RESPONSE_BOOL,
    RESPONSE_INT
}
