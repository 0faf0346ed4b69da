// Stand-in for the account SDK's account server (sign-in service; missing from the tree): the QR-code log-in of a web page, confirmed on the phone by the signed-in account.
package cloudserver;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A web page shows a QR code (newQrCode) and waits on its token. The phone's confirm screen scans
 * it (CommonAccount.scanQrcodeOK: the token is now scanned by that account) and confirms it
 * (CommonAccount.upLoginQrcodeInfo: the web page is signed in as that account); leaving the screen
 * tells the server nothing, so the web page keeps waiting and is not signed in. The phone must send
 * the account's qid with its stored log-in (cookies Q and T); a token is good for one scan and one
 * confirm within its lifetime. Errors in the SDK's envelope: 1042 not signed in, 1020201 unknown
 * token, 1020202 expired, 1020203 already used, 1020204 confirm without a scan.
 */
public final class AccountQrMethods {
    public static final int ERROR_NOT_SIGNED_IN = 1042;
    public static final int ERROR_UNKNOWN_CODE = 1020201;
    public static final int ERROR_EXPIRED = 1020202;
    public static final int ERROR_USED = 1020203;
    public static final int ERROR_NOT_SCANNED = 1020204;
    static final long LIFETIME_MS = 120_000;

    /** A token's state as the web page sees it: "waiting", "scanned:QID", "confirmed:QID". */
    private static final Map<String, String> states = new HashMap<>();
    private static final Map<String, Long> shownAt = new HashMap<>();

    private AccountQrMethods() {
    }

    /** The web page shows a new QR code: its text (the token under "data"). */
    public static synchronized String newQrCode() {
        String token = UUID.randomUUID().toString().replace("-", "");
        states.put(token, "waiting");
        shownAt.put(token, System.currentTimeMillis());
        return "qrlogin://confirm?data=" + token;
    }

    /** What the web page waiting on this QR code knows, or null for a code it never showed. */
    public static synchronized String stateOf(String qrCode) {
        return states.get(qrCode.substring(qrCode.indexOf("data=") + 5));
    }

    static synchronized Object call(Store store, String method, Request r) {
        switch (method) {
            case "CommonAccount.scanQrcodeOK":
                return step(store, r, true, "scanned:");
            case "CommonAccount.upLoginQrcodeInfo":
                return step(store, r, false, "confirmed:");
            default:
                return AccountMethods.NONE;
        }
    }

    /**
     * The token must be alive and scanned by the signed-in account (a scan: or still waiting, and
     * a scan again after its screen was left is let through); it moves to to + qid.
     */
    private static String step(Store store, Request r, boolean scan, String to) {
        String qid = r.get("qid");
        if (qid == null || store.usersByQid.get(qid) == null
                || !("q-" + qid).equals(r.cookies.get("Q")) || !("t-" + qid).equals(r.cookies.get("T"))) {
            return AccountMethods.error(ERROR_NOT_SIGNED_IN, "not signed in");
        }
        String token = r.get("code");
        String state = token == null ? null : states.get(token);
        if (state == null) {
            return AccountMethods.error(ERROR_UNKNOWN_CODE, "unknown QR code");
        }
        if (state.startsWith("confirmed:")) {
            return AccountMethods.error(ERROR_USED, "QR code already used");
        }
        if (System.currentTimeMillis() - shownAt.get(token) > LIFETIME_MS) {
            return AccountMethods.error(ERROR_EXPIRED, "QR code expired");
        }
        if (state.startsWith("scanned:") && !state.equals("scanned:" + qid)) {
            return AccountMethods.error(ERROR_USED, "QR code scanned by another account");
        }
        if (!scan && state.equals("waiting")) {
            return AccountMethods.error(ERROR_NOT_SCANNED, "QR code not scanned");
        }
        states.put(token, to + qid);
        return AccountMethods.ok("data", new JsonObject());
    }
}
