// Stand-in for the account SDK core's password encoder (its RSA/key handling is missing from the tree and its keys are hidden): no encryption and no decoding; values pass as they are to the account server stand-in.
package sdk.account.base.common.util;

/**
 * The SDK's password steps encode a password (or code) with the session key the account server
 * gave (UserSession's token) before sending it. This stand-in holds no key: encode sends the value
 * as it is, decode (a key the code hides) decodes nothing, loadKey accepts any key that is there.
 */
public final class PasswordEncoder {

    private PasswordEncoder() {
    }

    /** The value as the account server stand-in takes it (no encryption). */
    public static String encode(String value, String key) {
        return value;
    }

    /** Decodes nothing: the stand-in holds no key, so no value comes out. */
    public static String decode(String data, String key) {
        return "";
    }

    /** Accepts a key that is there; a missing key is refused as the real loader refuses it. */
    public static void loadKey(String algorithm, String key) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("no " + algorithm + " key");
        }
    }
}
