/*
 * Hostname verifier whose wildcard names cover exactly one label: "*.example.com" matches
 * "a.example.com" but not "a.b.example.com". toString reports "STRICT".
 */
package com.qihoo.cloudisk.sdk.net.support.verifier;

import javax.net.ssl.SSLException;

public class StrictHostnameVerifier2 extends AbstractHostnameVerifier {
    public StrictHostnameVerifier2() {
    }

    @Override
    public final void verifyHostname(String host, String[] cns, String[] subjectAlts) throws SSLException {
        this.checkHostname(host, cns, subjectAlts, true);
    }

    @Override
    public final String toString() {
        return "STRICT";
    }
}
