/*
 * Callback that receives each loaded album and may change its fields in place.
 */
package app.upload.select.album;

import app.backup.media.MediaItemInfo;

public interface AlbumSelectListener {
	void onAlbumSelected(MediaItemInfo album);
}
