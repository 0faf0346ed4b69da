package app.cloud.client.feature.account;

import app.common.dialog.StringDecryptor;

public class DecodedStrings {
    /**
     * Decoded once when the class loads, then reused.
     */
    public static final String value = StringDecryptor.decode("NaTLQIlCduSkvvW4(sGv>t::");

    static {
        // Decoded at class load; the result is not kept.
        StringDecryptor.decode("5c11JKPEMv5naafp6puBON::");
    }
}
