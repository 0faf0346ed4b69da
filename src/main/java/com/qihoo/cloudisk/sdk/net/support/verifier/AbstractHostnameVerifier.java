/*
 * Checks that a TLS peer's certificate names the host being connected to. verify takes the first
 * peer certificate, extracts its subject common names and DNS alternative names, and passes them
 * to verifyHostname. In StrictHostnameVerifier2, verifyHostname calls checkHostname. checkHostname
 * compares the host against the first common name and each alternative name and throws
 * SSLException when none match, which verify turns into false.
 */
package com.qihoo.cloudisk.sdk.net.support.verifier;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

public abstract class AbstractHostnameVerifier implements SslHostnameVerifier {
    private static final String[] publicSuffixes = {"ac", "co", "com", "ed", "edu", "go", "gouv", "gov", "info", "lg", "ne", "net", "or", "org"};

    static {
        // binarySearch needs a sorted array, so the list is sorted once here and stays correct
        // even if it is edited out of order.
        Arrays.sort(publicSuffixes);
    }

    public AbstractHostnameVerifier() {
    }

    /**
     * Returns false only for a pattern of 7 to 9 characters whose third-last character is '.' and
     * whose text from index 2 up to that dot is listed. For example, "*.co.uk" gives "co", which
     * is found, so the result is false; "*.example.com" is too long, so the result is true.
     */
    public static boolean isNotPublicSuffix(String patternDomainName) {
        return patternDomainName.length() < 7 || patternDomainName.length() > 9 || patternDomainName.charAt(patternDomainName.length() - 3) != 46 || Arrays.binarySearch(publicSuffixes, patternDomainName.substring(2, patternDomainName.length() - 3)) < 0;
    }

    public static String[] getCommonNames(X509Certificate cert) {
        LinkedList commonNames = new LinkedList();
        String subjectPrincipal = cert.getSubjectX500Principal().toString();
        // Splits the subject name on commas and keeps, in order, the text after "CN=" in each
        // piece; returns null rather than an empty array when none is found.
        StringTokenizer st = new StringTokenizer(subjectPrincipal, ",");

        while (st.hasMoreTokens()) {
            String tok = st.nextToken();
            int x = tok.indexOf("CN=");
            if (x >= 0) {
                commonNames.add(tok.substring(x + 3));
            }
        }

        if (!commonNames.isEmpty()) {
            String[] cns = new String[commonNames.size()];
            commonNames.toArray(cns);
            return cns;
        } else {
            return null;
        }
    }

    public static String[] getSubjectAltNames(X509Certificate cert) {
        LinkedList subjectAlts = new LinkedList();

        Collection c = null;
        try {
            c = cert.getSubjectAlternativeNames();
        } catch (CertificateParsingException e) {
            // A certificate whose alternative names can't be parsed is logged and treated as
            // having none.
            Logger.getLogger(AbstractHostnameVerifier.class.getName()).log(Level.FINE, "Error parsing certificate.", e);
        }

        if (c != null) {
            Iterator it = c.iterator();

            while (it.hasNext()) {
                List list = (List) it.next();
                int type = ((Integer) list.get(0)).intValue();
                // 2 is the dNSName entry type
                if (type == 2) {
                    String s = (String) list.get(1);
                    subjectAlts.add(s);
                }
            }
        }

        if (!subjectAlts.isEmpty()) {
            String[] subjectAltNames = new String[subjectAlts.size()];
            subjectAlts.toArray(subjectAltNames);
            return subjectAltNames;
        } else {
            return null;
        }
    }

    /**
     * 46 is the '.' character, so "a.example.com" counts 2.
     */
    public static int countDots(String s) {
        int count = 0;

        for (int i = 0; i < s.length(); ++i) {
            if (s.charAt(i) == 46) {
                ++count;
            }
        }

        return count;
    }

    @Override
    public final boolean verify(String host, SSLSession session) {
        try {
            // Only the first certificate, the peer's own, is checked. getPeerCertificates throws
            // SSLPeerUnverifiedException, an SSLException, for an unverified peer, and that also
            // yields false.
            X509Certificate certificate = (X509Certificate) session.getPeerCertificates()[0];
            this.verifyCertificate(host, certificate);
            return true;
        } catch (SSLException e) {
            return false;
        }
    }

    public final void verifyCertificate(String hostname, X509Certificate certificate) throws SSLException {
        String[] CNs = getCommonNames(certificate);
        String[] subjectAlts = getSubjectAltNames(certificate);
        this.verifyHostname(hostname, CNs, subjectAlts);
    }

    public final void checkHostname(String hostname, String[] cns, String[] subjectAlts, boolean wildcardMatchesOneLevel) throws SSLException {
        LinkedList names = new LinkedList();
        // Only the first common name is considered, and it is tried before the alternative names;
        // null alternative entries are skipped.
        if (cns != null && cns.length > 0 && cns[0] != null) {
            names.add(cns[0]);
        }

        if (subjectAlts != null) {
            String[] altNames = subjectAlts;
            int altCount = subjectAlts.length;

            for (int i = 0; i < altCount; ++i) {
                String alt = altNames[i];
                if (alt != null) {
                    names.add(alt);
                }
            }
        }

        if (names.isEmpty()) {
            String message = "Certificate for <" + hostname + "> doesn\'t contain CN or DNS subjectAlt";
            throw new SSLException(message);
        } else {
            StringBuffer buffer = new StringBuffer();
            // The host and each name are lower-cased with a fixed locale, so the match ignores
            // case and the device's default locale.
            String normalizedHost = hostname.trim().toLowerCase(Locale.ENGLISH);
            boolean match = false;
            Iterator nameIterator = names.iterator();

            while (nameIterator.hasNext()) {
                String cn = (String) nameIterator.next();
                cn = cn.toLowerCase(Locale.ENGLISH);
                // Collects every name tried, for example " <a.com> OR <b.com>", for the mismatch
                // message.
                buffer.append(" <");
                buffer.append(cn);
                buffer.append('>');
                if (nameIterator.hasNext()) {
                    buffer.append(" OR");
                }

                // Wildcards are not applied to public suffix patterns or to IP address hosts
                boolean doWildcard = cn.startsWith("*.") && cn.lastIndexOf(46) >= 0 && isNotPublicSuffix(cn) && !okhttp3.internal.Util.verifyAsIpAddress(hostname);

                if (doWildcard) {
                    // substring(1) keeps the leading dot, so "*.example.com" matches
                    // "a.example.com" but not "example.com". With one-level matching, the dot
                    // counts must also be equal, which rejects "a.b.example.com" (3 dots against
                    // 2).
                    match = normalizedHost.endsWith(cn.substring(1));
                    if (wildcardMatchesOneLevel) {
                        match = match && countDots(normalizedHost) == countDots(cn);
                    }
                } else {
                    match = normalizedHost.equals(cn);
                }

                if (match) {
                    break;
                }
            }

            if (!match) {
                throw new SSLException("hostname in certificate didn\'t match: <" + hostname + "> !=" + buffer);
            }
        }
    }
}
