/*
 * HostnameVerifier that also checks a host against given common names and DNS alternative names,
 * throwing SSLException on a mismatch.
 */
package com.qihoo.cloudisk.sdk.net.support.verifier;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;

public interface SslHostnameVerifier extends HostnameVerifier {
    void verifyHostname(String host, String[] cns, String[] subjectAlts) throws SSLException;
}
