// Stand-in for the fingerprint-identify library: uses the platform fingerprint API through androidx
// FingerprintManagerCompat; on a device without enrolled fingerprints it reports no hardware.
package app.fingerprint.lib.identify.core;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import app.fingerprint.lib.identify.core.base.listener.FingerprintCallback;
import app.fingerprint.lib.identify.core.base.listener.FingerprintListener;

public class FingerprintManager {
    /** Type passed to the listener for the platform sensor. */
    public static final int TYPE_SYSTEM = 1;

    private final FingerprintManagerCompat compat;
    private FingerprintListener listener;
    private CancellationSignal signal;

    public FingerprintManager(Context context) {
        compat = FingerprintManagerCompat.from(context);
    }

    public void setListener(FingerprintListener listener) {
        this.listener = listener;
    }

    /** A sensor exists and at least one fingerprint is enrolled. */
    public boolean isHardwareAvailable() {
        try {
            return compat.isHardwareDetected() && compat.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }

    /** Listens until a match, maxAttempts failures, or cancel(). */
    public void authenticate(final int maxAttempts, final FingerprintCallback callback) {
        if (!isHardwareAvailable()) {
            return;
        }
        cancel();
        signal = new CancellationSignal();
        compat.authenticate(null, 0, signal, new FingerprintManagerCompat.AuthenticationCallback() {
            private int failures;

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                if (callback != null) {
                    callback.onChallengeSuccess();
                }
                if (listener != null) {
                    listener.onVerified(TYPE_SYSTEM);
                }
            }

            @Override
            public void onAuthenticationFailed() {
                if (++failures >= maxAttempts) {
                    cancel();
                }
            }
        }, null);
    }

    public void cancel() {
        if (signal != null) {
            signal.cancel();
            signal = null;
        }
    }
}
