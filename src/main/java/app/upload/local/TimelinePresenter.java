/*
 * Selection contract behind the timeline grid; it adds per-day group selection to the base file
 * selection, with groupKey being the day key of an adapter section.
 */
package app.upload.local;

import app.upload.select.FileSelectPresenter;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;
import com.qihoo.cloudisk.upload.local.state.view.image.preview.SelectAction;

import java.util.Collection;

public interface TimelinePresenter extends FileSelectPresenter {

    /**
     * The adapter compares this with the group size to decide the header checkbox.
     */
    int countSelected(Object groupKey);

    void selectGroup(int tabId, Object groupKey, Collection<LocalFile> files, boolean checked);

    void deselectGroup(int tabId, Object groupKey);

    void applyActions(int tabId, SelectAction[] selectActions);

    void showTitle(String title);

}
