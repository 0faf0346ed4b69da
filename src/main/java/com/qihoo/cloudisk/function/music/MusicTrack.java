/*
 * Describes a track that is either a local file or a cloud node. getPlayPath uses localPath when
 * it is non-empty, otherwise the node's filePath, and returns the file name with the extension
 * removed. Any exception along the way yields an empty string.
 */
package com.qihoo.cloudisk.function.music;

import android.text.TextUtils;

import app.common.dialog.MediaFiles;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

public class MusicTrack {
    public String localPath;
    public NodeModel nodeModel;
    public int sourceType = 1;

    public String getPlayPath() {
        String path = "";
        try {
            String corresponding = "";
            if (!TextUtils.isEmpty(localPath)) {
                corresponding = localPath;
            } else if (nodeModel != null) {
                corresponding = nodeModel.filePath;
            }

            path = MediaFiles.removeExtension(MediaFiles.getFileName(corresponding));
        } catch (Exception e) {
            // ignore
        }
        return path;
    }
}
