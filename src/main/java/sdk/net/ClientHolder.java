/*
 * getInstance returns the static instance field as stored, without creating one, so it yields null
 * until something assigns it.
 */
package sdk.net;

import app.net.callback.MarkerCallback;

public class ClientHolder {

    public static ClientHolder instance;

    public static ClientHolder getInstance() {
        return instance;
    }

    public MarkerCallback getHttpClient() {
        throw null;
    }
}
