/*
 * Preview contract: tracks per-file selection during preview and reports the tab id and selection
 * changes for the result.
 */
package app.upload.timeline.preview;

import app.mvp.status.Lifecycle;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;
import com.qihoo.cloudisk.upload.local.state.view.image.preview.SelectAction;

public interface PreviewPresenter extends Lifecycle {

    SelectAction[] getSelectActions();

    int getTabId();

    void setSelected(LocalFile file, boolean isChecked);

    boolean isSelected(LocalFile localFile);
}
