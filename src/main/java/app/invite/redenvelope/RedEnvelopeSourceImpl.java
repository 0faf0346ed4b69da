/*
 * Fetches coupons from the shared RedPacketRepository for the account's qid, read on each call so
 * the request follows whichever account is current.
 */
package app.invite.redenvelope;

import app.cloud.client.feature.account.AccountManager;
import app.invite.model.RedPacketRepository;

import rx.Observable;
import app.invite.model.CouponList;

public final class RedEnvelopeSourceImpl implements RedEnvelopeSource {
    public RedEnvelopeSourceImpl() {
    }

    @Override
    public Observable<CouponList> fetchRedEnvelopes() {
        RedPacketRepository repository = RedPacketRepository.instance;
        String qid = AccountManager.getInstance().getQid();
        return repository.getCouponList(qid);
    }
}
