/*
 * Remote PdfDataSource backed by TrendsApiClient: search loads a group's trend page, loadCache
 * loads the main trend page, and filter sends a hide request for the given items. Each method
 * wraps one asynchronous API call in an Observable that, per subscription, emits one list and
 * completes, or errors with a PdfException. clear does nothing because this source keeps no state.
 */
package app.pdf.ui.model;

import java.util.Collection;
import java.util.List;

import app.cloud.client.feature.account.AccountManager;
import app.net.api.ResultCallback;
import app.pdf.ui.error.PdfException;
import cloud.telterix.net.TrendsApiClient;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

/**
 * 脉动远程数据源
 */
public class TrendsRemoteSource implements PdfDataSource {
    @Override
    public Observable<List<BaseItem>> search(final String groupID, final int offset) {
        // The request is issued on each subscription, so resubscribing repeats it; no backpressure
        // is applied and at most one list is emitted.
        return Observable.create(new Action1<Emitter<List<BaseItem>>>() {
            @Override
            public void call(final Emitter<List<BaseItem>> emitter) {
                TrendsApiClient.getInstance().loadGroupList(new ResultCallback<ItemList>() {
                    @Override
                    public boolean onFailure(int errorCode, String errorMsg) {
                        emitter.onError(new PdfException(errorCode, errorMsg));
                        return true;
                    }

                    @Override
                    public void onSuccess(ItemList object) {
                        emitter.onNext(object.getItems());
                        emitter.onCompleted();
                    }
                }, AccountManager.getInstance().getEmail(), AccountManager.getInstance().getUserId(),
                        groupID, offset);
            }
        }, Emitter.BackpressureMode.NONE);
    }

    @Override
    public void clear() {
        // do nothing
    }

    @Override
    public Observable<List<BaseItem>> filter(Collection<BaseItem> result) {
        // Joins nids of NodeItem entries with "|", skipping other item types such as headers.
        // Example: nodes with nids a and b plus a TimeHeaderItem give "a|b". With no NodeItem the
        // string stays empty and the request is still sent.
        StringBuilder nids = new StringBuilder();
        boolean first = true;
        for (BaseItem item : result) {
            if (item instanceof NodeItem) {
                if (!first) {
                    nids.append("|");
                }
                first = false;
                nids.append(((NodeItem) item).getNode().nid);
            }
        }
        // On success subscribers receive the full result collection, non-node items included.
        return Observable.create(new HideTrendsAction(this, result, nids), Emitter.BackpressureMode.NONE);
    }

    @Override
    public Observable<List<BaseItem>> loadCache(final int offset) {
        return Observable.create(new Action1<Emitter<List<BaseItem>>>() {
            @Override
            public void call(final Emitter<List<BaseItem>> emitter) {
                TrendsApiClient.getInstance().loadTrendsList(new ResultCallback<ItemList>() {
                    @Override
                    public boolean onFailure(int errorCode, String errorMsg) {
                        emitter.onError(new PdfException(errorCode, errorMsg));
                        return true;
                    }

                    @Override
                    public void onSuccess(ItemList object) {
                        emitter.onNext(object.getItems());
                        emitter.onCompleted();
                    }
                }, AccountManager.getInstance().getEmail(), AccountManager.getInstance().getUserId(),
                        offset);
            }
        }, Emitter.BackpressureMode.NONE);
    }
}
