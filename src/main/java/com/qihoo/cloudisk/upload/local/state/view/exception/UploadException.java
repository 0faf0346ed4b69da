/*
 * An unchecked base exception for upload-view errors; its four constructors only pass message and
 * cause on to RuntimeException, and NoAlbumFoundException extends it.
 */
package com.qihoo.cloudisk.upload.local.state.view.exception;

public class UploadException extends RuntimeException {
    public UploadException() {
    }

    public UploadException(String detailMessage) {
        super(detailMessage);
    }

    public UploadException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public UploadException(Throwable throwable) {
        super(throwable);
    }
}
