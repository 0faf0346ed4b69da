/*
 * Load exception with fixed error code 1008 and no message or cause.
 */
package com.qihoo.cloudisk.function.preview.pdf.exception;

public class PreviewPageDestroyedException extends PreviewLoadException {
    public PreviewPageDestroyedException() {
        super(1008);
    }

}
