/*
 * Load failure for MuPDF initialization, always using error code 1009, optionally wrapping a
 * cause.
 */
package com.qihoo.cloudisk.function.preview.pdf.exception;

/**
 * muPdf------- 初始化失败
 */
public class MuPDFInitializeException extends PreviewLoadException {
    public MuPDFInitializeException() {
        super(1009);
    }

    public MuPDFInitializeException(Throwable cause) {
        super(1009, cause);
    }
}
