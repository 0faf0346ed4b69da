/*
 * An unchecked upload error for when no album bucket can be found; ImageListPresenter shows an
 * empty-folder message without a reload option for it.
 */
package com.qihoo.cloudisk.upload.local.state.view.exception;

public class NoAlbumFoundException extends UploadException {
    public NoAlbumFoundException() {
    }

    public NoAlbumFoundException(String message) {
        super(message);
    }

    public NoAlbumFoundException(String message, Throwable e) {
        super(message, e);
    }

    public NoAlbumFoundException(Throwable e) {
        super(e);
    }
}
