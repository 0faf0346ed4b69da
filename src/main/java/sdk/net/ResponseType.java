package sdk.net;

/** How the data part of an account answer is read: a JSON object, text, a boolean or a number. */
public enum ResponseType {
    RESPONSE_JSONOBJECT,
    RESPONSE_STRING,
    RESPONSE_BOOL,
    RESPONSE_INT
}
