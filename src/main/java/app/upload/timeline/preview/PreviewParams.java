/*
 * Preview launch data: tab id, starting page, files and which files start selected.
 */
package app.upload.timeline.preview;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

import java.util.List;
import java.util.Set;

public interface PreviewParams{

    int getTabId();

    int getInitialPosition();

    Set<LocalFile> getSelectedFiles();

    List<LocalFile> getFiles();

}
