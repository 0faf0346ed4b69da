/*
 * Subscription action for the hide-trends request: on subscribe it sends the pipe-joined node ids
 * with the current account's email and user id. The emitter goes to a HideTrendsCallback that
 * finishes the stream.
 */
package app.pdf.ui.model;

import java.util.Collection;
import java.util.List;

import app.cloud.client.feature.account.AccountManager;
import cloud.telterix.net.TrendsApiClient;

import rx.Emitter;
import rx.functions.Action1;

 public class HideTrendsAction implements Action1<Emitter<List<BaseItem>>> {
    public final StringBuilder nids;
    /**
     * Echoed back unchanged to subscribers once the server call succeeds.
     */
    public final Collection result;

    public HideTrendsAction(TrendsRemoteSource trendsRemoteSource, Collection result, StringBuilder nids) {
        this.nids = nids;
        this.result = result;
    }

    @Override
    public void call(final Emitter<List<BaseItem>> emitter) {
        TrendsApiClient.getInstance().hideTrends(new HideTrendsCallback(this,emitter),
                AccountManager.getInstance().getEmail(), AccountManager.getInstance().getUserId(),
                nids.toString());
    }
}
