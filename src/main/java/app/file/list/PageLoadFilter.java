/*
 * Decides, on the io thread of loadPage's stream, whether a day's server response reaches the
 * fragment's merge code. A response it drops is passed to PageLoadUpdater on the main thread.
 */
package app.file.list;

import android.os.Handler;
import android.os.Looper;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.ui.calendar.CalendarDay;

import java.util.List;

import rx.functions.Func1;

public class PageLoadFilter implements Func1<TimelineDateResponse, Boolean> {

    public final ImageTimelineFragment owner;
    public final String updateKey;
    public final CalendarDay day;

    public PageLoadFilter(ImageTimelineFragment owner, String updateKey, CalendarDay day) {
        this.owner = owner;
        this.updateKey = updateKey;
        this.day = day;
    }

    @Override
    public Boolean call(TimelineDateResponse response) {
        if(updateKey != null && !response.updateKey.equals(updateKey)) {
            // local data is stale
            return true;
        }
        if(updateKey == null) {
            List<NodeModel> nodes = response.nodes;
            if(nodes != null && !nodes.isEmpty()) {
                return true;
            }
        }
        // The dropped cases are a matching key, or no key and no nodes. The handler moves their
        // cleanup to the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new PageLoadUpdater(this, response));
        return false;
    }
}
