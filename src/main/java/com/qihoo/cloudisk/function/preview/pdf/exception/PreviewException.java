/*
 * Base runtime exception for preview failures that carries an integer error code along with an
 * optional message and cause; subclasses fix the code in their constructors.
 */
package com.qihoo.cloudisk.function.preview.pdf.exception;

/**
 * 文件预览异常
 */
public class PreviewException extends RuntimeException {
    /**
     * Every constructor sets this once, and handlers read it through getErrorCode to branch on the
     * failure.
     */
    private int errorCode;

    public PreviewException(int errorCode) {
        this.errorCode = errorCode;
    }

    public PreviewException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public PreviewException(int errorCode,
                            String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public PreviewException(int errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
