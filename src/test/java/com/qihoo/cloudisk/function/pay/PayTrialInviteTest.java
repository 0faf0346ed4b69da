package com.qihoo.cloudisk.function.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.account4.SignedIn;
import app.invite.model.RedPacketRepository;
import app.invite.model.WithdrawHistory;
import cloudserver.CloudServer;

/** Against the server stand-in: a withdrawal above the balance is refused. */
@RunWith(RobolectricTestRunner.class)
public class PayTrialInviteTest {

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
