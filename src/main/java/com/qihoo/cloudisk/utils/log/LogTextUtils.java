/*
 * Static text helpers: null-safe emptiness and equality checks for any CharSequence, and
 * conversion of a stack trace to a string.
 */
package com.qihoo.cloudisk.utils.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

final class LogTextUtils {

    static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    static boolean equals(CharSequence a, CharSequence b) {
        // The same reference, including both null, is equal. Otherwise both must be non-null and
        // of equal length; Strings compare directly and other types char by char, so "ab" equals a
        // StringBuilder holding "ab".
        if (a == b) return true;
        int length;
        if (a != null && b != null && (length = a.length()) == b.length()) {
            if (a instanceof String && b instanceof String) {
                return a.equals(b);
            } else {
                for (int i = 0; i < length; i++) {
                    if (a.charAt(i) != b.charAt(i)) return false;
                }
                return true;
            }
        }
        return false;
    }

    static String stackTraceToString(Throwable tr) {
        if (tr == null) {
            return "";
        }

        // No stack trace when an UnknownHostException is anywhere in the cause chain.
        Throwable t = tr;
        while (t != null) {
            if (t instanceof UnknownHostException) {
                return "";
            }
            t = t.getCause();
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        // Flush so all printed text is in the StringWriter before it is read.
        pw.flush();
        return sw.toString();
    }

}
