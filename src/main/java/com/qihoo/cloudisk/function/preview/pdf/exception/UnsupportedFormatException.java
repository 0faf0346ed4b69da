/*
 * Preview exception with fixed code 3003, which loadDocument passes to onError when preview is
 * disabled.
 */
package com.qihoo.cloudisk.function.preview.pdf.exception;

/**
 * 当前文件不可预览android
 */
public class UnsupportedFormatException extends PreviewException {
	public UnsupportedFormatException() {
		super(3003);
	}
}
