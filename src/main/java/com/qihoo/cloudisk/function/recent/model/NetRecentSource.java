/*
 * Fetches, hides and lists recent items through RecentApi, turning each callback request into an
 * Observable. Each subscription sends one request with the current account's qid and eid. It then
 * emits one list and completes, or fails with a ResponseException carrying the server's code and
 * message. Nothing is held here, so clear has nothing to reset.
 */
package com.qihoo.cloudisk.function.recent.model;

import com.qihoo.cloudisk.function.account.AccountManager;
import com.qihoo.cloudisk.function.recent.api.RecentApi;
import com.qihoo.cloudisk.function.recent.exception.ResponseException;
import com.qihoo.cloudisk.sdk.net.ResultCallback;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

public class NetRecentSource implements RecentSource {

    @Override
    public Observable<List<RecentItem>> loadItems(final int accessLevel) {
        // Observable.create defers the request until subscription, so every subscriber triggers
        // its own call. BackpressureMode.NONE buffers nothing, and at most one list is ever
        // emitted.
        return Observable.create(new Action1<Emitter<List<RecentItem>>>() {
            @Override
            public void call(final Emitter<List<RecentItem>> emitter) {
                RecentApi.getInstance()
                        .loadTrendsList(new ResultCallback<RecentItemList>() {
                            @Override
                            public void onSuccess(RecentItemList response) {
                                // The parsed data list is passed on as it is, without copying.
                                emitter.onNext(response.getData());
                                emitter.onCompleted();
                            }

                            @Override
                            public boolean onFailure(int code, String errMsg) {
                                emitter.onError(new ResponseException(code, errMsg));
                                return true;
                            }
                        }, AccountManager.getInstance().getQid(), AccountManager.getInstance().getEid(), accessLevel);
            }
        }, Emitter.BackpressureMode.NONE);
    }

    @Override
    public Observable<List<RecentItem>> removeItems(final Collection<RecentItem> items) {
        // Builds the nid string eagerly, when removeItems is called rather than on subscription.
        // Only NodeRecentItems contribute, joined by "|": nids "a" and "b" give "a|b".
        StringBuilder nidsBuilder = new StringBuilder();
        boolean first = true;
        for (RecentItem item : items) {
            if (item instanceof NodeRecentItem) {
                if (!first) {
                    nidsBuilder.append("|");
                }
                first = false;
                nidsBuilder.append(((NodeRecentItem) item).getNodeModel().nid);
            }
        }
        final String nids = nidsBuilder.toString();
        return Observable.create(new Action1<Emitter<List<RecentItem>>>() {
            @Override
            public void call(final Emitter<List<RecentItem>> emitter) {
                RecentApi.getInstance()
                        .hideTrends(new ResultCallback<NetModel>() {

                            @Override
                            public void onSuccess(NetModel response) {
                                // On success it emits a copy of the whole input collection,
                                // non-node items included, rather than anything from the server
                                // reply.
                                emitter.onNext(new ArrayList<>(items));
                                emitter.onCompleted();
                            }

                            @Override
                            public boolean onFailure(int code, String errMsg) {
                                emitter.onError(new ResponseException(code, errMsg));
                                return true;
                            }
                        }, AccountManager.getInstance().getQid(),
                                AccountManager.getInstance().getEid(), nids);
            }
        }, Emitter.BackpressureMode.NONE);
    }

    @Override
    public Observable<List<RecentItem>> loadNodeItems(final String parentNid, final int accessLevel) {
        // Same request pattern as loadItems, passing parentNid and accessLevel to loadGroupList.
        return Observable.create(new Action1<Emitter<List<RecentItem>>>() {
            @Override
            public void call(final Emitter<List<RecentItem>> emitter) {
                RecentApi.getInstance()
                        .loadGroupList(new ResultCallback<RecentItemList>() {

                            @Override
                            public void onSuccess(RecentItemList response) {
                                emitter.onNext(response.getData());
                                emitter.onCompleted();
                            }

                            @Override
                            public boolean onFailure(int code, String errMsg) {
                                emitter.onError(new ResponseException(code, errMsg));
                                return true;
                            }
                        }, AccountManager.getInstance().getQid(), AccountManager.getInstance().getEid(),
                                parentNid, accessLevel);
            }
        }, Emitter.BackpressureMode.NONE);
    }

    /**
     * Holds no state, so there is nothing to clear.
     */
    @Override
    public void clear() {
    }
}
