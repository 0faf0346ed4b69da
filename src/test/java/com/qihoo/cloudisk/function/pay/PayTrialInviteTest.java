package com.qihoo.cloudisk.function.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.qihoo.cloudisk.function.pay.network.PayApiClient;
import com.qihoo.cloudisk.function.pay.network.model.PaiedVipInfo;
import com.qihoo.cloudisk.function.pay.network.model.PayOrderInfoZFBModel;
import com.qihoo.cloudisk.function.pay.network.model.PayRecordModel;
import com.qihoo.cloudisk.function.trial.net.CanFreeTrialModel;
import com.qihoo.cloudisk.function.trial.net.FreeTrialClient;
import com.qihoo.cloudisk.function.trial.net.FreeTrialModel;
import com.qihoo.cloudisk.sdk.net.ResultCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import app.account4.SignedIn;
import app.invite.model.RedPacketRepository;
import app.invite.model.WithdrawHistory;
import cloudserver.CloudServer;
import cloudserver.MeMethods;

/**
 * Part M against the server stand-in: an order stays unpaid (no record, no VIP detail) until it is
 * paid; the free trial is granted once; a withdrawal above the balance is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTrialInviteTest {

    static final class Answer<T> implements ResultCallback<T> {
        volatile boolean done;
        T data;
        int code;

        @Override
        public void onSuccess(T result) {
            data = result;
            done = true;
        }

        @Override
        public boolean onFailure(int code, String message) {
            this.code = code;
            done = true;
            return true;
        }

        Answer<T> await() {
            SignedIn.waitFor(() -> done);
            return this;
        }
    }

    SignedIn session;
    CloudServer.Account account;

    @Before
    public void setUp() throws Exception {
        session = SignedIn.start("3001");
        account = session.account;
    }

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void anOrderIsAPurchaseRecordOnlyOncePaid() throws Exception {
        Map<String, String> order = new HashMap<>();
        order.put("bank_code", "MOBILE_ZFB");
        Answer<PayOrderInfoZFBModel> created = new Answer<>();
        PayApiClient.getInstance().payByAlipay(created, account.qid, "127.0.0.1", order);
        String orderId = created.await().data.getOrderId();
        assertNotNull(orderId);

        Answer<PayRecordModel> before = new Answer<>();
        PayApiClient.getInstance().getPayRecord(before, account.qid, account.eid);
        assertTrue(before.await().data.getItems().isEmpty());
        Answer<PaiedVipInfo> unpaid = new Answer<>();
        PayApiClient.getInstance().getVipInfo(unpaid, account.qid, account.eid, orderId);
        assertEquals(3101, unpaid.await().code);

        MeMethods.markOrderPaidForTest(account.qid, orderId);
        Answer<PayRecordModel> after = new Answer<>();
        PayApiClient.getInstance().getPayRecord(after, account.qid, account.eid);
        assertEquals(orderId, after.await().data.getItems().get(0).getOrderId());
        Answer<PaiedVipInfo> vip = new Answer<>();
        PayApiClient.getInstance().getVipInfo(vip, account.qid, account.eid, orderId);
        assertEquals("VIP package", vip.await().data.getVipDesc());
    }

    @Test
    public void theFreeTrialIsGrantedOnlyOnce() throws Exception {
        Answer<CanFreeTrialModel> can = new Answer<>();
        FreeTrialClient.getInstance().checkCanFreeTrial(account.qid, can);
        assertTrue(can.await().data.freeTrial);
        Answer<FreeTrialModel> first = new Answer<>();
        FreeTrialClient.getInstance().sendFreeTrial(account.qid, account.eid, "", first);
        assertNotNull(first.await().data);
        assertEquals(0, first.code);

        Answer<FreeTrialModel> again = new Answer<>();
        FreeTrialClient.getInstance().sendFreeTrial(account.qid, account.eid, "", again);
        assertEquals(3201, again.await().code);
        Answer<CanFreeTrialModel> later = new Answer<>();
        FreeTrialClient.getInstance().checkCanFreeTrial(account.qid, later);
        assertFalse(later.await().data.freeTrial);
    }

    @Test
    public void aWithdrawalAboveTheBalanceIsRefused() throws Exception {
        Throwable[] refused = new Throwable[1];
        RedPacketRepository.instance.withdraw(account.qid, account.eid, "acct", "Name", 100000)
                .subscribe(r -> { }, e -> refused[0] = e);
        SignedIn.waitFor(() -> refused[0] != null);
        assertTrue(String.valueOf(refused[0]), refused[0] instanceof app.net.api.ServerResponseException);
        assertEquals(3302, ((app.net.api.ServerResponseException) refused[0]).getCode());

        WithdrawHistory[] history = new WithdrawHistory[1];
        RedPacketRepository.instance.withdraw(account.qid, account.eid, "acct", "Name", 500)
                .flatMap(r -> RedPacketRepository.instance.getWithdrawHistory(account.qid))
                .subscribe(h -> history[0] = h, Throwable::printStackTrace);
        SignedIn.waitFor(() -> history[0] != null);
        assertEquals(1, history[0].getList().size());
    }
}
