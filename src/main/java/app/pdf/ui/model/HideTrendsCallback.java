/*
 * Bridges the hide-trends network callback to an Rx emitter. A failure becomes a PdfException
 * carrying the server's code and message; success emits a new ArrayList of the action's result
 * collection, then completes.
 */
package app.pdf.ui.model;

import java.util.ArrayList;

import app.common.network.NetResponse;
import app.net.api.ResultCallback;
import app.pdf.ui.error.PdfException;

import rx.Emitter;

public class HideTrendsCallback implements ResultCallback<NetResponse> {
    public final HideTrendsAction action;
    public final Emitter emitter;

    public HideTrendsCallback(HideTrendsAction action, Emitter emitter) {
        this.action = action;
        this.emitter = emitter;
    }

    @Override
    public boolean onFailure(int errorCode, String errorMsg) {
        emitter.onError(new PdfException(errorCode, errorMsg));
        return true;
    }

    @Override
    public void onSuccess(NetResponse object) {
        emitter.onNext(new ArrayList(action.result));
        emitter.onCompleted();
    }
}
