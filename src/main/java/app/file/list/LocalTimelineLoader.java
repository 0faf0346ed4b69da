/*
 * Timeline loader that shares the selected items. A single item with fileCategory 1 opens the
 * share dialog for that node; any other selection shares links to all items. The selection is
 * cleared afterwards.
 */
package app.file.list;

import android.content.Context;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.manager.GlobalManager;
import app.share.dialog.ShareHelper;
import app.sync.cache.TaskFileChecker;
import app.ui.calendar.CalendarDay;

import java.util.List;
import java.util.Map;

public class LocalTimelineLoader extends TimelineLoader {

    public LocalTimelineLoader(Context context, Map<CalendarDay, List<NodeModel>> dataMap,
                               SelectionStore manager) {
        super(context, dataMap, manager);
    }

    @Override
    protected void deliver(List<NodeModel> items) {
        if (items.size() == 1 && items.get(0).fileCategory == 1)
            ShareHelper.showShareDialog(getContext(), null, 1,
                    new TaskFileChecker(GlobalManager.getSession()), items.get(0));
        else
            ShareHelper.shareFileLink(getContext(), null, items);
        // Runs after either branch, so every share leaves the store empty.
        selectionManager.clearSelections();
    }
}
