/*
 * Holds where a track comes from, either a direct url or a NodeModel, and derives a display title
 * from whichever path is present.
 */
package app.music.ipc;

import android.text.TextUtils;

import app.common.dialog.MediaFiles;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

public class TrackSource {
    public NodeModel source;
    public String url;
    public int quality = 1;

    public String getTitle() {
        String title = "";
        try {
            String path = "";
            // A non-empty url wins over the node's filePath. Any exception leaves the title empty.
            if (!TextUtils.isEmpty(this.url)) {
                path = this.url;
            } else if (source != null) {
                path = source.filePath;

            }
            title = MediaFiles.removeExtension(MediaFiles.getFileName(path));
        } catch (Exception e) {
        }

        return title;
    }

}
