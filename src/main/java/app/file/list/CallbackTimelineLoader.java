/*
 * Timeline loader whose delivery step forwards the selected items to a callback given at
 * construction. It leaves the selection in the store as it is.
 */
package app.file.list;

import android.content.Context;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.ui.calendar.CalendarDay;

import java.util.List;
import java.util.Map;

public class CallbackTimelineLoader extends TimelineLoader {

    private final TimelineLoader.ItemsCallback listener;

    public CallbackTimelineLoader(Context context, Map<CalendarDay, List<NodeModel>> dataMap,
                                  SelectionStore manager, TimelineLoader.ItemsCallback listener) {
        super(context, dataMap, manager);
        this.listener = listener;
    }

    @Override
    protected void deliver(List<NodeModel> items) {
        // A null callback turns delivery into a no-op.
        if (listener != null)
            listener.onItemsReady(items);
    }
}
