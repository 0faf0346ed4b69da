package app.search.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import app.cloud.disk.sdk.net.bean.node.NodePageResponse;
import app.cloud.disk.sdk.net.request.ApiRequester;
import app.net.api.ResultCallback;
import cloud.valvovik.api.FileApiClient;
import cloudserver.CloudServer;
import cloudserver.GshjMethods;

/**
 * The searches SearchFragment (file names in my space or the shared space) and SearchFragment2 (full text, VIP only)
 * send, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchFlowsTest {
    CloudServer server;
    CloudServer.Account me;

    static class Page implements ResultCallback<NodePageResponse> {
        volatile NodePageResponse data;
        volatile int code = -1;

        @Override public void onSuccess(NodePageResponse data) { this.data = data; code = 0; }
        @Override public boolean onFailure(int code, String msg) { this.code = code; return true; }

        Page await() throws InterruptedException {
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
        server.putFile(me, "/docs/budget-2026.txt", "plan for the new office".getBytes("UTF-8"));
        server.putFile(me, "/pics/budget.jpg", "jpeg".getBytes("UTF-8"));
        server.putFile(me, "/docs/notes.txt", "nothing here".getBytes("UTF-8"));
        server.putSharedFile(me, "/team/budget-team.txt", "shared".getBytes("UTF-8"));
        SDKUser user = new SDKUser();
        user.qid = me.qid;
        user.eid = me.eid;
        user.token = me.token;
        ApiRequester.setUser(user);
    }

    @After
    public void tearDown() {
        ApiRequester.setUser(null);
        FileApiClient.instance = null;
        server.close();
    }

    @Test
    public void fileNamesInMySpaceAndTheSharedSpace() throws Exception {
        Page mine = new Page();
        FileApiClient.getInstance().searchByKey(mine, "budget", 0, 50, me.qid, me.eid);
        assertEquals("2", mine.await().data.total);
        assertEquals(2, mine.data.nodes.size());
        assertFalse(mine.data.hasNextPage);

        Page shared = new Page();
        FileApiClient.getInstance().searchShareFiles(shared, "budget", 0, 50, me.qid, me.eid);
        assertEquals(1, shared.await().data.nodes.size());
        assertEquals("/team/budget-team.txt", shared.data.nodes.get(0).filePath);
    }

    @Test
    public void fullTextSearchIsForVipOnly() throws Exception {
        Page refused = new Page();
        FileApiClient.getInstance().searchFullText(refused, "office", 0, 50, me.qid, me.eid);
        assertTrue(refused.await().code != 0);

        GshjMethods.allowFullText(server, me);
        Page found = new Page();
        FileApiClient.getInstance().searchFullText(found, "office", 0, 50, me.qid, me.eid);
        assertEquals(1, found.await().data.nodes.size());
        assertEquals("/docs/budget-2026.txt", found.data.nodes.get(0).filePath);
    }
}
