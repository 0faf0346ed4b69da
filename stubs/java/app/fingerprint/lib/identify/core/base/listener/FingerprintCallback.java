// Stand-in for the fingerprint-identify library's per-attempt callback.
package app.fingerprint.lib.identify.core.base.listener;

public interface FingerprintCallback {
    void onChallengeSuccess();
}
