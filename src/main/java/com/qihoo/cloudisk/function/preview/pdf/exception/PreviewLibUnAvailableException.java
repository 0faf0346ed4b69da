/*
 * Preview exception with fixed error code 2001 and no message or cause.
 */
package com.qihoo.cloudisk.function.preview.pdf.exception;

/**
 * 渲染库文件读取异常
 */
public class PreviewLibUnAvailableException extends PreviewException {
    public PreviewLibUnAvailableException() {
        super(2001);
    }
}
