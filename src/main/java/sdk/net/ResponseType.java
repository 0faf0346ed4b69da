package sdk.net;

/** How an account answer is read: as plain text or as a JSON object. */
public enum ResponseType {
    RESPONSE_STRING,
    RESPONSE_JSONOBJECT
}
