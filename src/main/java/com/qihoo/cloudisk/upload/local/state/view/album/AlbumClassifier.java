/*
 * Hook that changes an album in place, run by AlbumLoader on each scanned album before filtering.
 */
package com.qihoo.cloudisk.upload.local.state.view.album;

import com.qihoo.cloudisk.sdk.core.backup.AlbumModel;

public interface AlbumClassifier {
    void classify(AlbumModel album);
}
