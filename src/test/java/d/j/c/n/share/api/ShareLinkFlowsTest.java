package d.j.c.n.share.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.qihoo.cloudisk.sdk.core.user.SDKUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.cloud.disk.sdk.net.request.ApiRequester;
import app.cloud.share.model.ExpireInfo;
import app.cloud.share.model.PasswordInfo;
import app.cloud.share.model.ShareListResponse;
import app.cloud.share.model.ShareResponse;
import app.common.network.NetResponse;
import app.net.api.ResultCallback;
import cloudserver.CloudServer;

/**
 * Share links through ShareApi against the server stand-in: pre-check, create, password, expiry, the list of my
 * shares, cancelling one, and a refused call on an unknown link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareLinkFlowsTest {
    CloudServer server;
    CloudServer.Account me;

    static class Answer<T> implements ResultCallback<T> {
        volatile T data;
        volatile int code = -1;

        @Override public void onSuccess(T data) { this.data = data; code = 0; }
        @Override public boolean onFailure(int code, String msg) { this.code = code; return true; }

        Answer<T> await() throws InterruptedException {
            long deadline = System.currentTimeMillis() + 10000;
            while (code == -1 && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        me = server.addUser("10001", "20001", "alice");
        server.putFile(me, "/docs/report.txt", "quarterly report".getBytes("UTF-8"));
        SDKUser user = new SDKUser();
        user.qid = me.qid;
        user.eid = me.eid;
        user.token = me.token;
        ApiRequester.setUser(user);
    }

    @After
    public void tearDown() {
        ApiRequester.setUser(null);
        server.close();
    }

    @Test
    public void shareAFileAsALinkThenCancelIt() throws Exception {
        ShareApi api = ShareApi.getInstance();
        Answer<ShareStatusResponse> pre = new Answer<>();
        api.preShare(pre, me.qid, me.eid, "/docs/report.txt");
        ShareStatusResponse status = pre.await().data;
        assertEquals(Integer.valueOf(0), status.getIsLink());

        // createShare takes what the pre-check answered, as ShareHelper does
        Answer<ShareResponse> created = new Answer<>();
        api.createShare(created, me.qid, me.eid, status.getInfo().getOrderId(),
                String.valueOf(status.getInfo().getPayType()));
        ShareResponse.ShareDetail link = created.await().data.getShare();
        assertEquals("report.txt", link.getDescription());
        assertNotNull(link.getShortUrl());
        assertEquals(3, link.getExpireDayCounts().size());

        Answer<PasswordInfo> pwd = new Answer<>();
        api.setPassword(pwd, me.qid, me.eid, link.getShortUrl(), "1");
        assertEquals(4, pwd.await().data.password.length());
        Answer<ExpireInfo> expire = new Answer<>();
        api.setExpire(expire, me.qid, me.eid, link.getShortUrl(), "30");
        assertEquals("30", expire.await().data.expireDayCount);

        // the same file asked again: the existing link comes back
        Answer<ShareStatusResponse> again = new Answer<>();
        api.preShare(again, me.qid, me.eid, "/docs/report.txt");
        assertEquals(Integer.valueOf(1), again.await().data.getIsLink());
        assertEquals(link.getShortUrl(), again.data.getShare().getShortUrl());

        Answer<ShareListResponse> list = new Answer<>();
        api.getShareList(list, me.qid, me.eid, "0", "20", "80_80");
        assertEquals(1, list.await().data.getLinkList().size());
        assertFalse(list.data.getHasNextPage());

        Answer<NetResponse> cancel = new Answer<>();
        api.cancelShare(cancel, me.qid, me.eid, link.getShortUrl());
        assertEquals(0, cancel.await().code);
        Answer<ShareListResponse> after = new Answer<>();
        api.getShareList(after, me.qid, me.eid, "0", "20", "80_80");
        assertTrue(after.await().data.getLinkList().isEmpty());

        // a cancelled link can no longer be changed
        Answer<PasswordInfo> refused = new Answer<>();
        api.setPassword(refused, me.qid, me.eid, link.getShortUrl(), "0");
        assertEquals(3001, refused.await().code);
    }
}
