// Stand-in for the fingerprint-identify library's listener: told when a fingerprint was verified.
package app.fingerprint.lib.identify.core.base.listener;

public interface FingerprintListener {
    void onVerified(int type);
}
