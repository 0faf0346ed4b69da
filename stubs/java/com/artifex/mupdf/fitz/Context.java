// Stand-in for the MuPDF native renderer's context (not available): nothing native is loaded or set up.
package com.artifex.mupdf.fitz;

/**
 * Called once before a document is opened. The stand-in renders in Java and needs no native
 * library, so init only records that it ran.
 */
public class Context {
    private static boolean initialized;

    public static synchronized void init() {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
