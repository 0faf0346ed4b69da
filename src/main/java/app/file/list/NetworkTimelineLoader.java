package app.file.list;

import android.content.Context;

import app.common.network.NetResponse;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.manager.GlobalManager;
import app.net.api.ResultCallback;
import app.ui.calendar.CalendarDay;
import app.ui.dialog.CurrentDialog;

import java.util.List;
import java.util.Map;

/**
 * Deletes the items from store type 1 before reporting them.
 */
public class NetworkTimelineLoader extends TimelineLoader {

    private final TimelineLoader.ItemsCallback listener;

    public NetworkTimelineLoader(Context context, Map<CalendarDay, List<NodeModel>> dataMap,
                                 SelectionStore manager, TimelineLoader.ItemsCallback listener) {
        super(context, dataMap, manager);
        this.listener = listener;
    }

    @Override
    protected void deliver(final List<NodeModel> items) {
        // The listener hears of the items only after a successful delete. A failure just
        // dismisses the current dialog.
        GlobalManager.getInstance().getStoreForType(1).deleteFiles(new ResultCallback<NetResponse>() {
            @Override
            public boolean onFailure(int code, String msg) {
                CurrentDialog.dismissCurrent();
                return false;
            }

            @Override
            public void onSuccess(NetResponse data) {
                if (listener != null)
                    listener.onItemsReady(items);
            }
        }, null, items);
    }
}
