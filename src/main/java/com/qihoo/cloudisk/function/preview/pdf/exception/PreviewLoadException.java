/*
 * Preview failure raised while loading, carrying a caller-chosen error code; every constructor
 * hands code, message and cause straight to PreviewException, and subclasses fix their own codes.
 */
package com.qihoo.cloudisk.function.preview.pdf.exception;

/**
 * 下载preview文件异常
 */
public class PreviewLoadException extends PreviewException {
    public PreviewLoadException(int errorCode) {
        super(errorCode);
    }

    public PreviewLoadException(int errorCode, String message) {
        super(errorCode, message);
    }

    public PreviewLoadException(int errorCode,
                                String message, Throwable cause) {
        super(errorCode, message, cause);
    }

    public PreviewLoadException(int errorCode, Throwable cause) {
        super(errorCode, cause);
    }
}
